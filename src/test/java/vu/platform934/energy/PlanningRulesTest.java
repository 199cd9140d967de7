/*
 * Checks the energy planning rules: power sequence sums, peaks and goodness, the plans a cool room
 * offers, how the experiment controller splits rooms over aggregators, and how an aggregator and
 * an energy node answer one round. Most tests build a few nodes, some with anonymous subclasses
 * that start a round and record the reply, and run them through Mother.startExperiment. Such a
 * recording node calls requestSimulationEnd once it has the reply. The last test writes a chart
 * file into the working directory, runs step17_loop on it and reads back the chart file that run
 * leaves.
 */
package vu.platform934.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import vu.platform934.analysis.Chart;
import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;
import vu.platform934.emulation.Mother;
import vu.platform934.emulation.NetworkConstraints;
import vu.platform934.emulation.Node;

public class PlanningRulesTest {

	private static PowerSequence seq(Double... values) {
		return new PowerSequence(0, new ArrayList<Double>(Arrays.asList(values)));
	}

	@Test
	public void powerSequenceAggregatePeakAndGoodness() {
		PowerSequence a = seq(1.0, 2.0, 3.0);
		PowerSequence b = seq(4.0);
		// Aggregation pads the shorter sequence with zeros whatever the order: 1+4, then 2 and 3
		// unchanged, and neither operand is changed.
		assertEquals(Arrays.asList(5.0, 2.0, 3.0), a.aggregate(b).getValues());
		assertEquals(Arrays.asList(5.0, 2.0, 3.0), b.aggregate(a).getValues());
		assertEquals(Arrays.asList(1.0, 2.0, 3.0), a.getValues());
		assertEquals(Arrays.asList(4.0), b.getValues());
		assertEquals(3.0, a.getMaximumValue(), 0.0);
		assertEquals(0.0, new PowerSequence(0).getMaximumValue(), 0.0);
		// An even split of the same energy must score higher than a peaked one, and even the
		// peaked one scores above zero.
		assertTrue(seq(2.0, 2.0).calculateGoodness() > seq(4.0, 0.0).calculateGoodness());
		assertTrue(seq(4.0, 0.0).calculateGoodness() > 0.0);
	}

	@Test
	public void coolRoomPlansAreRotationsWithEqualEnergy() {
		CoolRoom room = new CoolRoom(0, 2, 1, 10.0, 5, 3);
		ArrayList<PowerSequence> plans = room.generatePossiblePlans(5, 3);
		// The first plan draws 10 in four slots, 40 in all, so a plan that is on in three slots
		// must draw 40/3 in each to keep the same energy.
		double on = 40.0 / 3;
		// The third plan is the second shifted left by one slot.
		assertEquals(Arrays.asList(10.0, 10.0, 0.0, 10.0, 10.0), plans.get(0).getValues());
		assertEquals(Arrays.asList(on, 0.0, on, on, 0.0), plans.get(1).getValues());
		assertEquals(Arrays.asList(0.0, on, on, 0.0, on), plans.get(2).getValues());
		assertEquals(2, room.generatePossiblePlans(5, 2).size());
	}

	/** An aggregator that records the energy nodes each allocation gives it */
	static class RecordingAggregator extends AggregationNode {
		private static final long serialVersionUID = 1L;
		ArrayList<Address> lastAllocation;

		RecordingAggregator(int nodeID) {
			super(nodeID);
		}

		public void receiveAllocateEnergyNodesMessage(Address controller,
				ArrayList<Address> energyNodes, String name) {
			lastAllocation = energyNodes;
			super.receiveAllocateEnergyNodesMessage(controller, energyNodes, name);
		}

		PowerSequence suggestedPlan(int port) {
			return ((AggregationPort) ports.get(port)).getSuggestedPlan();
		}
	}

	private static ArrayList<ArrayList<Address>> divideOverFour(ArrayList<CoolRoom> rooms,
			boolean random) {
		// The generated array is taken to hold the rooms first, then the aggregators, then one
		// last node that stays as generated; only the middle slots are swapped for recording
		// aggregators.
		Node[] nodes = ExperimentController.generateNodes(4, rooms, true, random, "divide_", 1);
		for (int i = rooms.size(); i < nodes.length - 1; i++) {
			nodes[i] = new RecordingAggregator(i);
		}
		new Mother().startExperiment(nodes, new NetworkConstraints(), 1);
		ArrayList<ArrayList<Address>> clusters = new ArrayList<ArrayList<Address>>();
		for (int i = rooms.size(); i < nodes.length - 1; i++) {
			clusters.add(((RecordingAggregator) nodes[i]).lastAllocation);
		}
		return clusters;
	}

	/** Ten new rooms, since each run advances the clocks of its rooms */
	private static ArrayList<CoolRoom> tenRooms() {
		ArrayList<CoolRoom> rooms = new ArrayList<CoolRoom>();
		for (int i = 0; i < 10; i++) {
			rooms.add(new CoolRoom(i, 3 + i % 4, 4, 100.0 + i, 12, 12));
		}
		return rooms;
	}

	@Test
	public void controllerDividesTenRoomsOverFourClusters() {
		ArrayList<CoolRoom> rooms = tenRooms();
		ArrayList<Address> contiguous = new ArrayList<Address>();
		for (ArrayList<Address> cluster : divideOverFour(rooms, false)) {
			// Ten rooms over four clusters give sizes 3, 3, 2, 2: the count already collected is 0
			// and 3 (under 6) for the first two, then 6 and 8.
			assertEquals(contiguous.size() < 6 ? 3 : 2, cluster.size());
			contiguous.addAll(cluster);
		}
		ArrayList<Address> sortedRooms = new ArrayList<Address>();
		for (CoolRoom r : rooms) {
			sortedRooms.add(r.getAddress());
		}
		// Without randomness the clusters, read in order, give back the rooms in their original
		// order.
		assertEquals(sortedRooms, contiguous);

		HashSet<Address> members = new HashSet<Address>();
		// With randomness only the sizes and the set of members are checked, not the order.
		for (ArrayList<Address> cluster : divideOverFour(tenRooms(), true)) {
			assertEquals(members.size() < 6 ? 3 : 2, cluster.size());
			members.addAll(cluster);
		}
		assertEquals(new HashSet<Address>(sortedRooms), members);
	}

	/** An energy node with fixed plans, reporting the first */
	static class FixedNode extends EnergyNode<Double> {
		private static final long serialVersionUID = 1L;

		FixedNode(int nodeID, PowerSequence... plans) {
			super(nodeID);
			possiblePlans = new ArrayList<PowerSequence>(Arrays.asList(plans));
			currentPlan = plans[0];
		}
	}

	/** Runs one round of the aggregator, numbered 100, over the children and returns its report */
	private static PlanMessage aggregate(final AggregationNode aggregator,
			final FixedNode... children) {
		final ArrayList<PlanMessage> reports = new ArrayList<PlanMessage>();
		Node controller = new Node(101) {
			public void start() {
				ArrayList<Address> addresses = new ArrayList<Address>();
				for (FixedNode child : children) {
					addresses.add(child.getAddress());
				}
				sendMessageFromMeTo(new AllocateEnergyNodesMessage(addresses, 0, null),
						aggregator.getAddress());
			}

			public void receiveMessage(Message m) {
				reports.add((PlanMessage) m);
				requestSimulationEnd(1);
			}
		};
		// Copies the children into a Node array with two free slots at its end for the aggregator
		// and the controller.
		Node[] nodes = Arrays.copyOf(children, children.length + 2, Node[].class);
		nodes[children.length] = aggregator;
		nodes[children.length + 1] = controller;
		new Mother().startExperiment(nodes, new NetworkConstraints(), 1);
		return reports.get(0);
	}

	@Test
	public void aggregatorGreedilyPicksTheFlattestPlan() {
		PlanMessage report = aggregate(new AggregationNode(100), new FixedNode(0, seq(10.0, 0.0)),
				new FixedNode(1, seq(10.0, 0.0), seq(0.0, 10.0)));
		// The second child's later plan fills the first child's empty slot, giving 10, 10 rather
		// than 20, 0.
		assertEquals(Arrays.asList(10.0, 10.0), report.currentPlan.getValues());
		// The unplanned total adds each child's current plan, which FixedNode sets to its first
		// plan: 10, 0 twice.
		assertEquals(Arrays.asList(20.0, 0.0), report.unplanned.getValues());
		// An aggregator with no children must report the same time as one with two.
		assertEquals(report.currentTime, aggregate(new AggregationNode(100)).currentTime);
	}

	@Test
	public void aggregatorTellsTheFirstChildThePlanPickedForIt() {
		FixedNode first = new FixedNode(0, seq(0.0, 10.0));
		// The current plan differs from the only possible plan, so the suggestion sent on port 0
		// must come from the possible plans.
		first.currentPlan = seq(10.0, 0.0);
		RecordingAggregator aggregator = new RecordingAggregator(100);
		aggregate(aggregator, first, new FixedNode(1, seq(10.0, 0.0), seq(0.0, 10.0)));
		assertEquals(Arrays.asList(0.0, 10.0), aggregator.suggestedPlan(0).getValues());
	}

	@Test
	public void aggregatorReportsChildrenThatDrawNoPower() {
		PlanMessage report = aggregate(new AggregationNode(100), new FixedNode(0, seq(0.0, 0.0)),
				new FixedNode(1, seq(0.0, 0.0)));
		// Children drawing nothing still yield a report, with an all-zero plan of full length.
		assertEquals(Arrays.asList(0.0, 0.0), report.currentPlan.getValues());
	}

	@Test
	public void energyNodeRepliesWithItsClockOneAheadOfTheRound() {
		final FixedNode room = new FixedNode(0, seq(1.0));
		final ArrayList<PlanMessage> replies = new ArrayList<PlanMessage>();
		Node aggregator = new Node(1) {
			public void start() {
				// The aggregate message is for round 0, so the reply is expected to carry time 1.
				sendMessageFromMeTo(new AggregateMessage(seq(1.0), null, 0), room.getAddress());
			}

			public void receiveMessage(Message m) {
				replies.add((PlanMessage) m);
				requestSimulationEnd(1);
			}
		};
		new Mother().startExperiment(new Node[] { room, aggregator }, new NetworkConstraints(), 1);
		assertEquals(1, replies.get(0).currentTime);
	}

	@Test
	public void step17KeepsOnlyTheSeriesOfOneTest() {
		Chart recorded = new Chart("Buildup of Aggregates", "time", "power");
		// Fills the input chart with sixteen numbered series of each of four kinds, one point
		// each.
		for (int i = 1; i <= 16; i++) {
			for (String kind : new String[] { "_p", "_u", "_pagg", "_uagg" }) {
				recorded.addDataSeries(i + kind);
				recorded.addPoint(i + kind, 0, i);
			}
		}
		recorded.saveSerializedChart(new File("."), "aggexmp_aggregation");
		ExperimentForSASOPaper.step17_loop(3, true);
		Chart chart = Chart.readSerializedChart(new File("test_3_true.ser"));
		assertTrue(chart.getDataSeries("planned aggregate") != null);
		assertTrue(chart.getDataSeries("unplanned aggregate") != null);
		for (int i = 1; i <= 16; i++) {
			for (String kind : new String[] { "_p", "_u", "_pagg", "_uagg" }) {
				// None of the 64 numbered series may reach the output chart.
				assertTrue(i + kind, chart.getDataSeries(i + kind) == null);
			}
		}
	}
}
