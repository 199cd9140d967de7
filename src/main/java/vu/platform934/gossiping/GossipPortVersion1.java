package vu.platform934.gossiping;

import java.io.Serializable;

/**
 * Random's swap, but a merge keeps no entry for this node, nor a second entry for a node
 * already held.
 */
public class GossipPortVersion1 extends GossipPortRandom implements Serializable {
	private static final long serialVersionUID = 4410273981665203451L;

	static String name = "Version1";

	public GossipPortVersion1(int numSwaps) {
		super(numSwaps);
		skipKnownItems = true;
	}

	public String getName() {
		return name;
	}
}
