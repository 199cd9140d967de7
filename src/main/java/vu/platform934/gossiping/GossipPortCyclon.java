package vu.platform934.gossiping;

import java.io.Serializable;

/**
 * The Cyclon shuffle, with the rules of Version1, Version2, Version3 and Eddy: ages grow each
 * round, the oldest entry is the partner and leaves the cache, and each side keeps the received
 * entries that are neither itself nor already held, first in free slots, then in place of the
 * entries it sent. The cache so never overflows, and an entry sent leaves only when a received one
 * takes its place.
 */
public class GossipPortCyclon extends GossipPortRandom implements Serializable {
	private static final long serialVersionUID = 1573920846613077203L;

	static String name = "Cyclon";

	public GossipPortCyclon(int numSwaps) {
		super(numSwaps);
		ageItems = true;
		skipKnownItems = true;
		oldestPartner = true;
		replaceSentItems = true;
	}

	public String getName() {
		return name;
	}
}
