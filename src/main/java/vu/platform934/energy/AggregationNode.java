package vu.platform934.energy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import vu.platform934.analysis.Chart;
import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;
import vu.platform934.emulation.Node;
import vu.platform934.emulation.Port;

/**
 * 
 * Data aggregators accumulate plans from their client nodes and work to keep the aggregate flow
 * flat. They send aggregate plans to the experiment controller, and suggested revised plans to
 * their client nodes as new plan updates arrive. The revised plans come from the aggregate
 * sequence of all client nodes.
 */
public class AggregationNode extends Node implements Serializable {
	private static final long serialVersionUID = 274731698837717950L;

	/**
	 * Round counter. It is sent with each broadcast and then incremented, so replies for a round
	 * must carry the incremented value, as the assert in receivePlanMessage expects.
	 */
	private int currentTime;
	/**
	 * Reset at each broadcast. The round is complete when it reaches ports.size().
	 */
	private int replyCount;// how many of the kids have replied this round?
	private PowerSequence currentAggregatePlan;
	/**
	 * Sum of plans exactly as the children reported them. Unlike currentAggregatePlan, the greedy
	 * pass never replaces it.
	 */
	private PowerSequence unplannedAggregate;
	boolean printGraphs = false;
	String experimentName = "aggregator";

	// who assigned me these energynodes to manage?
	Address experimentController = null;

	public AggregationNode(int nodeID) {
		super(nodeID);
		currentTime = 0;
	}

	/**
	 * called when a message is received
	 * 
	 * @param m
	 *            the message received
	 */
	@Override
	public void receiveMessage(Message m) {
		// what kind of message am I dealing with?
		Class messageClass = m.getClass();
		// allocate a set of clients to me
		if (messageClass == AllocateEnergyNodesMessage.class) {
			AllocateEnergyNodesMessage allocate = (AllocateEnergyNodesMessage) m;
			receiveAllocateEnergyNodesMessage(allocate.from(), allocate.energyNodes,
					allocate.chartName);
		} else {
			super.receiveMessage(m);
		}

	}

	/**
	 * a controller is delegating energynodes to me
	 * 
	 */
	public void receiveAllocateEnergyNodesMessage(Address controller,
			ArrayList<Address> energyNodes, String name) {
		experimentController = controller;
		// drop any previous children
		removeAllPorts();
		// With no children no reply will ever arrive to trigger a report, so an empty plan is sent
		// to the controller at once, carrying the round that broadcastAggregate below starts.
		if (energyNodes.size() == 0) {
			// nothing to manage, report an empty plan
			PowerSequence blankSequence = new PowerSequence(0);
			ArrayList<PowerSequence> possiblePlans = new ArrayList<PowerSequence>();
			possiblePlans.add(blankSequence);
			PlanMessage pm = new PlanMessage(possiblePlans, blankSequence,
					blankSequence.getMaximumValue(), new PowerSequence(0), currentTime + 1);
			sendMessageFromMeTo(pm, experimentController);
		}
		addChildren(energyNodes);
		// Fresh sums so totals from an earlier allocation do not carry over.
		currentAggregatePlan = new PowerSequence(0);
		unplannedAggregate = new PowerSequence(0);
		// graph aggregates?
		if (name != null) {
			printGraphs = true;
			experimentName = name;
		} else {
			printGraphs = false;
		}
		// New ports have no suggested plan yet, so the first round sends null suggestions and a
		// zero-length aggregate.
		broadcastAggregate();
	}

	/**
	 * all children, plural
	 * 
	 * @param group
	 *            addresses of the children to connect to
	 */
	public void addChildren(ArrayList<Address> group) {
		for (Address address : group) {
			AggregationPort p = new AggregationPort();
			p.setNeighbor(address);
			addPort(p);
		}
	}

	/**
	 * Informs each of our children of the aggregate plan. the parent informs its port neighbors of
	 * the plans. We wait for all the neighbors to reply and then we send our new aggregate plan to
	 * the experiment controller.
	 */
	public void broadcastAggregate() {
		// The finished aggregate is kept for the message before the sums are reset for the replies
		// to come.
		PowerSequence plan = currentAggregatePlan;
		// reset currentplan;
		currentAggregatePlan = new PowerSequence(0);
		unplannedAggregate = new PowerSequence(0);
		replyCount = 0;
		for (Port p : ports) {
			p.sendMessageToNeighbor(new AggregateMessage(plan, ((AggregationPort) p)
					.getSuggestedPlan(), currentTime));
		}
		// Incremented after sending, so the messages carry the old round number.
		currentTime++;
	}

	/**
	 * if all port neighbors have replied, then this proceeds; evaluates the state of the aggregate,
	 * suggests new plans to nodes and sends updated aggregate sequence to the experiment
	 * controller.
	 */
	public void receivePlanMessage(PowerSequence givenPlan, int time) {
		assert time == currentTime;
		// just wait until all port neighbors have replied
		replyCount++;
		// add this plan to the aggregate
		currentAggregatePlan = currentAggregatePlan.aggregate(givenPlan);
		unplannedAggregate = unplannedAggregate.aggregate(givenPlan);
		// yeh, everyone has said what their plan is (or is not), send this up
		if (replyCount == ports.size()) {
			PowerSequence betterAggregate;
			// The greedy pass overwrites currentAggregatePlan and every port's suggested plan. The
			// "individual" charts therefore show the reported plans and the "planned" charts the
			// chosen ones.
			if (printGraphs) {
				Chart chart = currentAggregatePlan.graphIt("Aggregate Power, "
						+ experimentName + " clusters", "individual");
				chart.saveImageAndSerializedChart(new File("."), experimentName
						+ "_individual_aggregate");
				graphIndividualPlans(experimentName + "_individual");
				betterAggregate = calculateNewSuggestedPlansBasedOnFlatness();

				chart = currentAggregatePlan.graphIt("Aggregate Power, " + experimentName
						+ " clusters", "planned");
				chart.saveImageAndSerializedChart(new File("."), experimentName
						+ "_planned_aggregate");
				graphIndividualPlans(experimentName + "_planned");
			} else {
				betterAggregate = calculateNewSuggestedPlansBasedOnFlatness();
			}
			ArrayList<PowerSequence> possiblePlans = new ArrayList<PowerSequence>();
			possiblePlans.add(betterAggregate);
			// A second greedy pass starts from another random first plan. Its choices are the ones
			// left in the ports' suggested plans and currentAggregatePlan for the next broadcast.
			possiblePlans.add(calculateNewSuggestedPlansBasedOnFlatness());
			PlanMessage pm = new PlanMessage(possiblePlans, betterAggregate, betterAggregate
					.getMaximumValue(), unplannedAggregate, currentTime);
			sendMessageFromMeTo(pm, experimentController);
		}
	}

	/**
	 * print current plans for individual coolrooms
	 * 
	 * @param name
	 *            name of data, used for the image file title
	 */
	public void graphIndividualPlans(String name) {
		ArrayList<PowerSequence> plans = new ArrayList<PowerSequence>();
		for (Port p : ports) {
			plans.add(((AggregationPort) p).getSuggestedPlan());
		}
		Chart chart = PowerSequence.chartSequences(plans, name);
		chart.saveImageAndSerializedChart(new File("."), name);
	}

	/**
	 * calculates a new plan for the AggregateNode based on flatness; greedily picks, port by port,
	 * the possible plan that makes the aggregate best
	 * 
	 * @return the new aggregate plan
	 */
	private PowerSequence calculateNewSuggestedPlansBasedOnFlatness() {
		// A copy, so removing ports while choosing leaves ports itself untouched.
		ArrayList<AggregationPort> thePorts = new ArrayList<AggregationPort>();
		for (Port p : ports) {
			thePorts.add(((AggregationPort) p));
		}
		// start with a random plan of the first port, which is suggested to it
		AggregationPort firstPort = thePorts.remove(0);
		PowerSequence theAggregate = firstPort.getRandomPlan();
		firstPort.setSuggestedPlan(theAggregate);
		while (thePorts.size() > 0) {
			AggregationPort nextPort = thePorts.remove(0);
			PowerSequence bestChoice = null;
			PowerSequence bestAgg = null;
			// A candidate is kept only if its goodness is above the best so far, so the first is
			// always kept, even at goodness 0. On a tie the earlier plan wins.
			double bestMetric = -1.0;
			for (PowerSequence plan : nextPort.possiblePlans) {
				PowerSequence candidate = theAggregate.aggregate(plan);
				double metric = candidate.calculateGoodness();
				// > 0 candidate is flatter
				if (metric > bestMetric) {
					bestAgg = candidate;
					bestChoice = plan;
					bestMetric = metric;
				}
			}
			theAggregate = bestAgg;
			nextPort.setSuggestedPlan(bestChoice);
			// Tracks the partial aggregate after each port. With a single port the loop never runs
			// and currentAggregatePlan stays the reported sum.
			currentAggregatePlan = theAggregate;
		}
		return theAggregate;
	}

	/**
	 * Ports for aggregation nodes need a little extra; they record the maximum power use of the
	 * downstream entities
	 * 
	 */
	class AggregationPort extends Port implements Serializable {
		private static final long serialVersionUID = 6971622689613383368L;

		PowerSequence suggestedPlan = null;

		double maximumPowerUsage = 0.0;

		ArrayList<PowerSequence> possiblePlans = null;

		public PowerSequence getSuggestedPlan() {
			return suggestedPlan;
		}

		/**
		 * Get a random plan from the possible plans; used when an aggregation node is starting
		 * aggregations
		 * 
		 * @return one of the possible plans
		 */
		public PowerSequence getRandomPlan() {
			// get a random plan number for the representative
			int rand = (int) (Math.random() * possiblePlans.size());
			// The index is in [0, size). An empty or null possiblePlans throws.
			return possiblePlans.get(rand);
		}

		/**
		 * get the possible plan sequences coming from the this downstream nodes; used by upstream
		 * parent node to coordinate optimization
		 * 
		 * @return the possible plans
		 */
		public ArrayList<PowerSequence> getPossiblePlans() {
			return possiblePlans;
		}

		/**
		 * maximum amount of power port neighbors will consume
		 * 
		 * @return the maximum power usage
		 */
		public double getMaximumPowerUsage() {
			return maximumPowerUsage;
		}

		public void setSuggestedPlan(PowerSequence p) {
			suggestedPlan = p;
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
			 * we're notified of the current plan; if all ports have said something, we continue
			 * passing on plans to other neighbors
			 */
			if (messageClass == PlanMessage.class) {
				PlanMessage planMessage = (PlanMessage) m;
				// The port state is updated before the node is notified, so the greedy pass at the
				// end of a round sees this reply's possible plans.
				maximumPowerUsage = planMessage.maxEnergyUse;
				possiblePlans = planMessage.possiblePlans;
				suggestedPlan = planMessage.currentPlan;
				((AggregationNode) myNode).receivePlanMessage(planMessage.currentPlan,
						planMessage.currentTime);
			} else {
				super.receiveMessage(m);
			}

		}
	}
}
