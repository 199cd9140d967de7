package vu.platform934.emulation;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * One port of a node, with an address of its own and, optionally, one neighbour that it talks to.
 */
public class Port implements Serializable {
	private static final long serialVersionUID = 5270186327449302847L;
	private static final Logger logger = Logger.getLogger(Port.class);

	/** the node that holds this port, set by Node.addPort */
	protected Node myNode;
	/** the address of this port, set by Node.addPort */
	protected Address myAddress;
	/** the address this port sends to, if any */
	Address neighbor;

	/**
	 * @param a
	 *            the address this port sends to
	 */
	public void setNeighbor(Address a) {
		neighbor = a;
	}

	public Address getAddress() {
		return myAddress;
	}

	/**
	 * Sends a message from this port to its neighbour.
	 * 
	 * @param m
	 *            the message to send
	 * @return true if the network took the message
	 */
	public boolean sendMessageToNeighbor(Message m) {
		m.to = neighbor;
		m.from = myAddress;
		return myNode.sendMessage(m);
	}

	/**
	 * Handles a message sent to this port. Subclasses handle the messages they know.
	 * 
	 * @param m
	 *            the message received
	 */
	public void receiveMessage(Message m) {
		logger.warn("nothing handled " + m.getClass().getSimpleName() + " at " + myAddress);
	}

	/**
	 * @return the addresses this port knows: its neighbour, if set
	 */
	public LinkedList<Address> getAddresses() {
		LinkedList<Address> l = new LinkedList<Address>();
		if (neighbor != null) {
			l.add(neighbor);
		}
		return l;
	}

	/**
	 * Asks the node's Mother to call ping on this port after a delay.
	 * 
	 * @param note
	 *            passed on to ping
	 * @param delay
	 *            how long to wait
	 * @param unit
	 *            unit of the delay
	 */
	public void setPing(String note, long delay, TimeUnit unit) {
		myNode.getHome().schedulePing(this, note, delay, unit);
	}

	/**
	 * Called by the Mother when a ping set by setPing is due.
	 * 
	 * @param note
	 *            the note given to setPing
	 */
	public void ping(String note) {
	}
}
