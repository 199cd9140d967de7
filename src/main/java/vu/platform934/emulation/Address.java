package vu.platform934.emulation;

import java.io.Serializable;

/**
 * The address of a node, or of one port of a node, in the emulated network: the node's ID and a
 * port number. Two addresses are equal when both numbers are.
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 3184572947652318475L;

	private final int node;
	private final int port;

	/**
	 * @param node
	 *            ID of the node that holds this address
	 * @param port
	 *            port number on that node
	 */
	public Address(int node, int port) {
		this.node = node;
		this.port = port;
	}

	/**
	 * @return the ID of the node that holds this address
	 */
	public int getNode() {
		return node;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Address)) {
			return false;
		}
		Address a = (Address) o;
		return a.node == node && a.port == port;
	}

	@Override
	public int hashCode() {
		return node * 31 + port;
	}

	@Override
	public String toString() {
		return node + ":" + port;
	}
}
