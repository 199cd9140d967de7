package vu.platform934.energy;

import java.io.Serializable;

import vu.platform934.emulation.Message;

/**
 * Sent by an aggregation node to each of its energy nodes: the group's aggregate plan of the last
 * round and the plan suggested to this node.
 */
public class AggregateMessage extends Message implements Serializable {
	private static final long serialVersionUID = -3287709181398476207L;

	PowerSequence aggregatePlan;
	PowerSequence suggestedPlan;
	int currentTime;

	/**
	 * @param aggregatePlan
	 *            the aggregate plan of the group
	 * @param suggestedPlan
	 *            the plan suggested to the receiver, or null
	 * @param time
	 *            round number of the aggregation node
	 */
	public AggregateMessage(PowerSequence aggregatePlan, PowerSequence suggestedPlan, int time) {
		super(null, null, false);
		this.aggregatePlan = aggregatePlan;
		this.suggestedPlan = suggestedPlan;
		currentTime = time;
	}
}
