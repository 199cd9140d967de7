/*
 * A variant of the random port that, after a failed send, resends the same items to a random
 * recent partner.
 */
package vu.platform934.gossiping;

import java.io.Serializable;

public class GossipPortRandomFallback extends GossipPortRandom implements Serializable{
	private static final long serialVersionUID = -1503763416001794976L;
	
	static String name = "RandomFallback";
	public GossipPortRandomFallback(int numSwaps) {
		super(numSwaps);
		useFallback = true;
	}
	public String getName(){
		return name;
	}
}
