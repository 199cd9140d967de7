package vu.platform934.gossiping;

import java.io.Serializable;

/**
 * Random's swap, but the partner is the oldest entry, and it leaves the cache. Entries age by one
 * each round.
 */
public class GossipPortEddy extends GossipPortRandom implements Serializable {
	private static final long serialVersionUID = -6128743050998132470L;

	static String name = "Eddy";

	public GossipPortEddy(int numSwaps) {
		super(numSwaps);
		ageItems = true;
		oldestPartner = true;
	}

	public String getName() {
		return name;
	}
}
