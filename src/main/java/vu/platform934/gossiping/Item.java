package vu.platform934.gossiping;

import java.io.Serializable;

import vu.platform934.emulation.Address;

/**
 * An entry of a gossip cache: the gossip address and ID of a node, and the entry's age in rounds.
 */
public class Item implements Serializable {
	private static final long serialVersionUID = 8360451924187301297L;

	Address gossipAddr;
	int nodeID;
	private int age = 0;

	/**
	 * @param gossipAddr
	 *            address of the node's gossip port
	 * @param nodeID
	 *            ID of the node
	 */
	public Item(Address gossipAddr, int nodeID) {
		this.gossipAddr = gossipAddr;
		this.nodeID = nodeID;
	}

	public Address getAddress() {
		return gossipAddr;
	}

	public int getAge() {
		return age;
	}

	public void increaseAge() {
		age++;
	}
}
