package vu.platform934.gossiping;

import java.io.Serializable;

/**
 * Random's swap, but entries age by one each round, and overflow drops the oldest entries
 * instead of random ones.
 */
public class GossipPortVersion2 extends GossipPortRandom implements Serializable {
	private static final long serialVersionUID = -2953617270358166528L;

	static String name = "Version2";

	public GossipPortVersion2(int numSwaps) {
		super(numSwaps);
		ageItems = true;
		dropOldest = true;
	}

	public String getName() {
		return name;
	}
}
