package vu.platform934.emulation;

import java.io.Serializable;

/**
 * A message between two addresses of the emulated network. The sending methods of Node and Port
 * fill in the sender and receiver.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = -2276540146541128063L;

	Address to;
	Address from;
	/** true if this message answers another */
	public boolean isReply;

	/**
	 * @param to
	 *            the receiver, or null if a sending method sets it
	 * @param from
	 *            the sender, or null if a sending method sets it
	 * @param isReply
	 *            true if this message answers another
	 */
	public Message(Address to, Address from, boolean isReply) {
		this.to = to;
		this.from = from;
		this.isReply = isReply;
	}

	/**
	 * @return the address this message is sent to
	 */
	public Address to() {
		return to;
	}

	/**
	 * @return the address this message is sent from
	 */
	public Address from() {
		return from;
	}
}
