package vu.platform934.gossiping;

import java.io.Serializable;

/**
 * Random's swap, but the entries a side sends leave its cache, so entries move instead of being
 * copied.
 */
public class GossipPortVersion3 extends GossipPortRandom implements Serializable {
	private static final long serialVersionUID = 7329041562318954012L;

	static String name = "Version3";

	public GossipPortVersion3(int numSwaps) {
		super(numSwaps);
		moveItems = true;
	}

	public String getName() {
		return name;
	}
}
