package vu.platform934.energy;

import java.io.Serializable;
import java.util.ArrayList;

import vu.platform934.emulation.Message;
import vu.platform934.emulation.Node;

/**
 * 
 * EnergyNodes are coolrooms, fridges, air conditioning units, etc.
 * 
 * Energy nodes have current and possible plans, each representing planned power consumption over a
 * period of time. Planning information moves up and down the tree, with leaf nodes at the bottom.
 * 
 * Each node tells its parent how much energy it consumes, its current plan and its possible plans
 * of energy consumption; The parent combines this information from all of its client nodes and
 * suggests future plans to the leaf nodes based on this aggregate information.
 */
public class EnergyNode<E> extends Node implements Serializable {
	private static final long serialVersionUID = -9123969604195383010L;
	private int currentTime;
	private boolean on = true;
	/**
	 * Not serialized, and null after default deserialization unless a subclass rebuilds them.
	 */
	transient PowerSequence currentPlan;
	transient ArrayList<PowerSequence> possiblePlans;

	public EnergyNode(int nodeID) {
		super(null, 0, nodeID);
		currentTime = 0;
	}

	/**
	 * EnergyNodes have no behavior on startup
	 */
	@Override
	public void start() {
	}

	/**
	 * Update node's time
	 * 
	 * @return the time before the increase
	 */
	public int increaseTime() {
		// Post-increment, so the caller gets the time before the increase.
		return currentTime++;
	}

	/**
	 * How much power is being received in the current tick for this node
	 * 
	 * @return amount of power being received by the node in the current tick
	 */
	public double getCurrentOutput() {
		return 0.0;
	}

	/**
	 * With the current plan, how much power will be consumed at most?
	 * 
	 * @return maximum amount of power being used in the current plan
	 */
	public double getMaximumOutput() {
		// With no plan yet the maximum is 0.0.
		if (currentPlan != null) {
			return currentPlan.getMaximumValue();
		}
		return 0.0;
	}

	/**
	 * This includes info about the node's intentions for how much power it will consumer, but not
	 * its actual consumption.
	 * 
	 * @return The plan describing how much power is expected to be consumed
	 */
	public PowerSequence getCurrentPlan() {
		return currentPlan;
	}

	/**
	 * new current plan for the node
	 * 
	 * @param plan
	 *            the proposed plan of power consumption
	 */
	public void setCurrentPlan(PowerSequence plan) {
		currentPlan = plan;
	}

	public ArrayList<PowerSequence> getPossiblePlans() {
		return possiblePlans;
	}

	/**
	 * place to incorporate overall state info about what others in the group are doing
	 * 
	 * @param input
	 *            an aggregated plan describing current power use of others in group
	 */
	public void tellAggregatePlan(PowerSequence input) {
	}

	/**
	 * give the node a suggested plan, affect its currentplan
	 * 
	 * @param input -
	 *            the suggested input from an aggregation node
	 */
	public void suggestPlan(PowerSequence input) {
		setCurrentPlan(input);
	}

	/**
	 * Switch on the energy consuming thing
	 */
	public void turnOn() {
		on = true;
	}

	/**
	 * Switch off the energy consuming thing
	 */
	public void turnOff() {
		on = false;
	}

	/**
	 * Is the energy consuming thing on?
	 * 
	 * @return true if it appears to be on
	 */
	public boolean isOn() {
		return on;
	}

	/**
	 * Handle the things you hear
	 * 
	 * @param m
	 *            the message received
	 */
	@Override
	public void receiveMessage(Message m) {
		Class messageClass = m.getClass();
		/**
		 * we're notified of the current plan; tell plans and any extra info to parent
		 */
		if (messageClass == AggregateMessage.class) {
			// Runs before the reply, so the reply carries the clock one ahead of the message's round.
			increaseTime();
			replyToAggregateMessage((AggregateMessage) m);
		} else {
			super.receiveMessage(m);
		}

	}

	/**
	 * Receiving an AggregateMessage, which mostly contains the state of the whole group of EnergyNodes
	 * from the time period. Instances may use state information to 'crystalize' their node's
	 * plans, and report their possible plans to their parent node.
	 * 
	 * @param m
	 *            the aggregate message received
	 */
	private void replyToAggregateMessage(AggregateMessage m) {
		// Expects the node's clock to be one ahead of the message's round number. The reply sends
		// that clock value, which the aggregator compares with its post-broadcast counter.
		assert currentTime == m.currentTime + 1;
		tellAggregatePlan(m.aggregatePlan);
		// A null suggestion, as in the first round, leaves the current plan unchanged.
		if (m.suggestedPlan != null) {
			suggestPlan(m.suggestedPlan);
		}
		// getCurrentPlan is called twice. An override that picks plans randomly, as in CoolRoom,
		// can give different plans for the two arguments.
		PlanMessage pm = new PlanMessage(getPossiblePlans(), getCurrentPlan(),
				getMaximumOutput(), getCurrentPlan(), currentTime);
		sendMessageFromMeTo(pm, m.from());
	}
}
