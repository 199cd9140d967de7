package vu.platform934.emulation;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * A node of the emulated network. It has an address of its own and any number of ports, and runs
 * in the Mother that startExperiment gives it; that Mother is not saved with the node.
 */
public class Node implements Serializable {
	private static final long serialVersionUID = -1862436098145328735L;
	private static final Logger logger = Logger.getLogger(Node.class);

	public int myID;
	protected ArrayList<Port> ports = new ArrayList<Port>();
	private Address address;
	/** the next port number to hand out; numbers are never reused */
	private int nextPort;
	private transient Mother home;

	public Node(int nodeID) {
		this(null, 0, nodeID);
	}

	/**
	 * @param home
	 *            the Mother the node runs in, or null until an experiment starts
	 * @param port
	 *            port number of the node's own address
	 * @param nodeID
	 *            ID of the node
	 */
	public Node(Mother home, int port, int nodeID) {
		this.home = home;
		myID = nodeID;
		address = new Address(nodeID, port);
		nextPort = port + 1;
	}

	public Address getAddress() {
		return address;
	}

	public Mother getHome() {
		return home;
	}

	void setHome(Mother home) {
		this.home = home;
	}

	/**
	 * Adds a port, giving it this node and an address that no other port of this node has had.
	 * 
	 * @param p
	 *            the port to add
	 */
	public void addPort(Port p) {
		p.myNode = this;
		p.myAddress = new Address(myID, nextPort++);
		ports.add(p);
	}

	public void removeAllPorts() {
		ports.clear();
	}

	/**
	 * Called once when the experiment starts.
	 */
	public void start() {
	}

	/**
	 * Called once when the experiment has ended.
	 */
	public void logStatus() {
	}

	/**
	 * Hands a message to the port it was sent to.
	 * 
	 * @param m
	 *            the message received
	 */
	public void receiveMessage(Message m) {
		for (Port p : ports) {
			if (p.getAddress().equals(m.to())) {
				p.receiveMessage(m);
				return;
			}
		}
		logger.warn("nothing handled " + m.getClass().getSimpleName() + " at " + m.to());
	}

	/**
	 * @param m
	 *            a message with its sender and receiver set
	 * @return true if the network took the message
	 */
	public boolean sendMessage(Message m) {
		return home.deliver(m);
	}

	/**
	 * Sends a message from this node's own address.
	 * 
	 * @param m
	 *            the message to send
	 * @param to
	 *            the receiver
	 * @return true if the network took the message
	 */
	public boolean sendMessageFromMeTo(Message m, Address to) {
		m.to = to;
		m.from = address;
		return sendMessage(m);
	}

	/**
	 * Asks for the experiment to end; it ends once n requests have come in.
	 * 
	 * @param n
	 *            how many requests end the experiment
	 */
	public void requestSimulationEnd(int n) {
		home.requestEnd(n);
	}
}
