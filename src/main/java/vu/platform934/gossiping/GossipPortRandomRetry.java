/*
 * A variant of the random port that, after a failed send, draws a new sample and partner from the
 * cache and sends once more.
 */
package vu.platform934.gossiping;

import java.io.Serializable;

public class GossipPortRandomRetry extends GossipPortRandom implements Serializable{
	private static final long serialVersionUID = 7546515542613584391L;
	
	static String name = "RandomRetry";
	
	public GossipPortRandomRetry(int numSwaps) {
		super(numSwaps);
		useRetry = true;
	}
	
	public String getName(){
		return name;
	}
}
