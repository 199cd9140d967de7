package vu.platform934.energy;

import java.io.Serializable;
import java.util.ArrayList;

import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;

/**
 * Used by an experiment controller to pass a set of energynode addresses to an aggregation node.
 * the aggregation node takes this small group as its child community and sets about managing the
 * energy plans
 */
public class AllocateEnergyNodesMessage extends Message implements Serializable {
	private static final long serialVersionUID = -8005559665090563800L;
	/**
	 * Stored as given. The aggregation node makes one port per entry, so a duplicate address
	 * yields two ports and two expected replies.
	 */
	ArrayList<Address> energyNodes;
	int currentTime;

	// name to save final aggregates as; if not null, record
	String chartName = null;

	/**
	 * Sets the group of energy nodes; no real from or to, message received
	 * 
	 * @param energyNodes -
	 *            energy nodes connection the aggregation node should activate
	 */
	public AllocateEnergyNodesMessage(ArrayList<Address> energyNodes, int time, String chartName) {
		// Sender and receiver are not set by this constructor.
		super(null, null, false);
		this.energyNodes = energyNodes;
		currentTime = time;
		this.chartName = chartName;
	}
}
