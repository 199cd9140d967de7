package vu.platform934.gossiping;

import java.io.Serializable;
import java.util.LinkedList;

import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;

/**
 * A gossip exchange: the cache entries one side sends to the other.
 */
public class SwapMessage extends Message implements Serializable {
	private static final long serialVersionUID = -6178231574924650982L;

	LinkedList<Item> items;

	/**
	 * @param to
	 *            the partner's gossip port
	 * @param from
	 *            the sender's gossip port
	 * @param items
	 *            the entries sent
	 * @param isReply
	 *            true if this answers a swap
	 */
	public SwapMessage(Address to, Address from, LinkedList<Item> items, boolean isReply) {
		super(to, from, isReply);
		this.items = items;
	}
}
