package vu.platform934.energy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.log4j.Logger;

import vu.platform934.analysis.Chart;
import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;
import vu.platform934.emulation.Node;
import vu.platform934.emulation.Port;

/**
 * A mock controller for experimenting with aggregation strategies.
 * Given some aggregator nodes and some energy nodes, this
 * controls generating results for different numbers of clusters.
 */
public class ExperimentController extends Node  implements Serializable {

	
	/**
	 * main serializes this node inside the node array, so changing this value stops earlier .ser
	 * files from being read.
	 */
	static final long serialVersionUID = -7541684128734386014L;
	private static final Logger logger = Logger.getLogger(ExperimentController.class);

	
	private int currentTime;
	private int replyCount;

	private PowerSequence currentAggregatePlan;
	private ArrayList<Address> energyNodeAddresses;
	private ArrayList<Address> aggregatorAddresses;
	
	// these data members are used to control the type of experiments we run
	
	/** a brief name describing this experiment for use in console messages */
	String experimentName = "experiment";
	/** true if we print detailed info */
	boolean printAggregatorGraphs = true;
	/** controls whether we use random clusters or distributed clusters */
	boolean randomClusters = false;
	/** controls how cool rooms are divided amongst clusters:  sorted on 
	 * frequency (true) or sorted on average power draw */
	boolean sortedOnFrequency = true;
	
	Chart thePowerChart;

	/** the number of ercorded measurements with the same number of clusters */
	int trialNumber = 0;
	
	/** tracks the number of clusters to try */
	int experimentNumber = 0;

	/** the current number of aggregators */
	int numAggregators = 0; 

	/** the number of trials to run at each cluster size */
	int numberOfTrials = 10;
	
	/** how many cluster sizes to try */
	int numExperiments = 0;
	
	/** this is used to name output files */
	String name = "";
	
	/** the nominal name of this batch of experiments */
	String seriesName = "series";
	
	/** tracks the numebr of aggregators at which we print power graphs.  <= 0 indicates don't print */
	int printSize = -1;
	
	/** tracks the number of aggregators at which we print aggregation example graphs.  <= indicates doent print */
	int printAggregationExampleSize = -1;
	
	/**  a chart showing the plans and hor they are aggregated. */
	Chart aggregationExampleChart;
	/**
	 * create a new controller node:
	 * 
	 * @param nodeID the ID of this node
	 * @param energyNodes the cool rooms to include in the energy nodes.
	 * @param aggregatorNodes the aggregation nodes
	 * @param experimentName a name used to prefix output files
	 * @param totalTrials the number of samples taken at each cluster size
	 */
	public ExperimentController(int nodeID, ArrayList<Address> energyNodes, 
			ArrayList<Address> aggregatorNodes, String experimentName, int totalTrials) {
		super(nodeID);

		this.currentTime = 0;
		this.energyNodeAddresses = energyNodes;
		this.aggregatorAddresses = aggregatorNodes;
		
		this.name = experimentName;
		
		this.numberOfTrials = totalTrials;
	}

	
	/**
	 * set whether to order the cool rooms on cycle length
	 * @param b
	 */
	public void setSortOnFrequency(boolean b) {
		// This only sets the chart label and series name. The room order comes from the list
		// passed to the constructor, which the static builders sort.
		sortedOnFrequency = b;
	}
	
	/**
	 * set whether to randomly construct the clusters.
	 * @param b
	 */
	public void setRandomClusters(boolean b) {
		randomClusters = b;
	}
	
	/**
	 * Initial startup of this node.  Construct the ports to the aggregators, set up some data structures,
	 * and spur the first experiment.
	 */
	@Override
	public void start() {
		
		System.out.println("starting experiment controller " + this.getAddress().getNode() + " " + energyNodeAddresses.size() + " " + aggregatorAddresses.size());
		
		this.currentTime = 0;
		this.currentAggregatePlan = new PowerSequence(0);
		this.printAggregatorGraphs = true;

		// construct the ports to the aggregators
		for(Address a : aggregatorAddresses) {
			ControllerPort p = new ControllerPort();
			p.setNeighbor(a);
			addPort(p);
		}
		

		// set up the chart
		String s = "sorted on frequency";
		seriesName = "ordered_freq";
		if(!sortedOnFrequency) {
			s = "sorted on max power";
			seriesName = "ordered_pow";
		}
		// Random clustering overrides the sort label, because the sort order has no effect once
		// the list is shuffled.
		if(randomClusters) {
			s = "random clusters";
			seriesName = "random";
		}
		thePowerChart = new Chart("Clusters of " + energyNodeAddresses.size() 
				+ " simple cool rooms, " + s, "number of clusters", "peak power");
		thePowerChart.addDataSeries(seriesName);
		thePowerChart.addDataSeries("unplanned");
		thePowerChart.addDataSeries(seriesName + "_coord");
		
		if(printAggregationExampleSize > 0) {
			this.aggregationExampleChart = new Chart("Buildup of Aggregates", "time", "power");
		}
		// calculate the number of changes in aggregation that should be tried
		numExperiments = (int)(Math.log(aggregatorAddresses.size())/Math.log(2.0));
		logger.info("Running " + numExperiments + " trials");
		
		// spur the first experiment
		doNextExperiment();
	}
	
	/**
	 * set the number of aggregator at which a complete run with power graph is to be printed.
	 * @param size
	 */
	public void setPrintSize(int size) {
		printSize = size;
	}
	
	/**
	 * set the number of aggregator at which a complete run with power graph and detailed plan visulazation  is to be printed.
	 * @param size
	 */
	public void setExampleSize(int size) {
		this.printAggregationExampleSize = size;
	}
	
	
	/**
	 * Spur a new experiment in the series
	 */
	public void doNextExperiment() {
		// trialNumber starts at 0, so the first call runs trial 1. After a rollover it restarts at
		// 1. With numberOfTrials = 10, every cluster size runs trials 1..10.
		trialNumber++;
		if(trialNumber > numberOfTrials) {
			experimentNumber++;
			trialNumber=1;
		}
		
		// The run ends once experimentNumber passes numExperiments. With 8 aggregators
		// numExperiments is 3, so cluster sizes 1, 2, 4 and 8 are tried.
		if(experimentNumber > numExperiments) {

			// no more experiments - write results and end
			
			thePowerChart.saveImageAndSerializedChart(
					new File("."), this.name + "power_vs_numclusters");
			requestSimulationEnd(1);
		}
		else {
			// new experiment

			// this is the number of aggregators:  increases in powers of two as we raise
			// the experiment number.
			numAggregators = (int)Math.pow(2.0, experimentNumber);
			experimentName = seriesName + "_trial_" + trialNumber + "_aggregators_" + numAggregators;

			if(!randomClusters) {
				// divide the energy nodes up in order with contiguous groups of nodes in
				// separate clusters.
				divvyUpEnergyNodesInOrderlyFashion(numAggregators);
				
				// we may print stuff at this point - depends on the cluster size
				boolean print = numAggregators == printSize && trialNumber == 1;
				// non-random clusters:  pass a filename prefix for plots to print (name + "ordered")
				broadcastEnergyNodeLocations(print, this.name + "ordered");
			}
			else {
				
				// pick groups of nodes randomly - most clusters will have equal number of 
				// nodes!
				divvyUpEnergyNodesRandomly(numAggregators);
				
				// we print stuff at this point - depends on the cluster size
				boolean print = numAggregators == printSize && trialNumber == 1;
				// random clusters:  pass a filename prefix for plots to print (name + "random")
				broadcastEnergyNodeLocations(print, this.name + "random");
			}
		}
	}

	/**
	 * Distribute energy nodes into clusters randomly.
	 * @param num
	 */
	private void divvyUpEnergyNodesRandomly(int num) {

		// Requesting more clusters than there are aggregator ports is capped at the port count.
		// Ports at index num and above receive empty lists.
		if(num > ports.size())
			num = ports.size();

		// array of list of addresses
		@SuppressWarnings("unchecked")
		ArrayList<Address>[] addresses = new ArrayList[ports.size()];
		for(int i=0; i < addresses.length; i++)
			addresses[i] = new ArrayList<Address>();

		// randomize the order
		Collections.shuffle(energyNodeAddresses);

		// just assign these out by add mod num.  Gives roughly even number of nodes per cluster
		for(int i=0; i < energyNodeAddresses.size(); i++) {
			// Round-robin assignment. For example, 10 nodes over 4 clusters gives sizes 3, 3, 2
			// and 2, but the members are not contiguous.
			addresses[i % num].add(energyNodeAddresses.get(i));
		}
		// notify the ports
		for(int i=0; i < ports.size(); i++) {
			((ControllerPort)ports.get(i)).allocateNodes(addresses[i]);
		}
	}
	
	/**
	 * Distribute energy nodes into clusters in an orderly fashion.
	 * @param num
	 */
	private void divvyUpEnergyNodesInOrderlyFashion(int num) {
		
		if(num > ports.size())
			num = ports.size();
		
		// array of list of addresses
		@SuppressWarnings("unchecked")
		ArrayList<Address>[] addresses = new ArrayList[ports.size()];
		for(int i=0; i < addresses.length; i++)
			addresses[i] = new ArrayList<Address>();

		
		// Earlier clusters take one extra node each. For example, 10 nodes over 4 clusters gives
		// 10/4 = 2 and 10%4 = 2, so the clusters get 3, 3, 2 and 2 contiguous nodes.
		int coolroomsPerAggregator = energyNodeAddresses.size() / num;
		int aggregatorsWithExtraCoolRoom = energyNodeAddresses.size() % num;

		int coolroomCounter = 0;
		for(int i=0; i < num; i++) {
			int numCoolRooms = 0;
			if(i < aggregatorsWithExtraCoolRoom)
				numCoolRooms = coolroomsPerAggregator + 1;
			else
				numCoolRooms = coolroomsPerAggregator;

			for(int j=0; j < numCoolRooms; j++) {
				addresses[i].add(energyNodeAddresses.get(coolroomCounter));
				coolroomCounter++;
				// This break leaves only the inner loop. Later clusters then get no nodes.
				if(coolroomCounter == energyNodeAddresses.size())
					break;
			}			
		}

		// notify the ports
		for(int i=0; i < ports.size(); i++) {
			((ControllerPort)ports.get(i)).allocateNodes(addresses[i]);
		}
	}
	
	/**
	 * Spur data gathering for this experiment.   Clear the current aggregate plan.  If printing, pass
	 * the name for output plots to the first aggregator.
	 * @param print true if printing information
	 * @param name the prefix for output plots
	 */
	public void broadcastEnergyNodeLocations(boolean print, String name) {

		currentAggregatePlan = new PowerSequence(0);
		replyCount = 0;
		if(!print)
			name = null;
		for(Port p : ports) {
			p.sendMessageToNeighbor(new AllocateEnergyNodesMessage(((ControllerPort)p).getAllocatedNodes(), currentTime, name));
			// Clearing the name after the first send means only the first aggregator gets the plot
			// prefix.
			name = null;	// only need to send a name once
		}
		// The time is advanced only after all allocation messages carry the old value.
		this.currentTime++;
	}
	
	private void addSequenceToAggregationExampleChart(String name, PowerSequence p) {
		aggregationExampleChart.addDataSeries(name);
		int time = 0;
		for(Double e : p.getValues()) {
			aggregationExampleChart.addPoint(name, time++, e);
		}
	}
	
	/**
	 * This sums the unplanned sequences from each reply within one round.
	 */
	PowerSequence unplannedValue = new PowerSequence(0);
	
	/**
	 * Each aggregator node reports back its clustered list of possible plans. When
	 * we have the responses in, we calculate the best aggregation combination for this
	 * particular cluster size.
	 * 
	 * @param givenPlan
	 * @param time
	 * @param unplanned
	 */
	public void receiveAggregatedPlanMessage(PowerSequence givenPlan, int time, 
			PowerSequence unplanned) {
		
		assert(time == currentTime);
		replyCount++;
		currentAggregatePlan = currentAggregatePlan.aggregate(givenPlan);
		unplannedValue = unplannedValue.aggregate(unplanned);
		
		// This chart exists only if printAggregationExampleSize > 0. numAggregators is always at
		// least 1, so this check never matches when the chart is absent.
		if(printAggregationExampleSize == numAggregators) {
			addSequenceToAggregationExampleChart(replyCount + "_pagg", currentAggregatePlan);
			addSequenceToAggregationExampleChart(replyCount + "_uagg", unplannedValue);

			addSequenceToAggregationExampleChart(replyCount + "_p", givenPlan);
			addSequenceToAggregationExampleChart(replyCount + "_u", unplanned);
			System.out.println(currentAggregatePlan.getMaximumValue() + " " + 
								unplannedValue.getMaximumValue() + " " + givenPlan.getMaximumValue() + 
								" " + unplanned.getMaximumValue());
		}
		
		// The run only moves on once every port has replied, including ports that were given an
		// empty list of nodes, because every port is still sent an allocation message.
		if(replyCount == ports.size()) {
			if(printAggregationExampleSize == numAggregators)
				aggregationExampleChart.saveImageAndSerializedChart(
						new File("."), this.name + "_aggregation");
			
			
			// baseline scheme
			for(int i=0; i <= numExperiments; i++) {
				int n = (int)Math.pow(2.0, i);
				// The unplanned baseline is plotted at every power-of-two cluster size on each
				// completed round, giving numExperiments + 1 points per round.
				this.thePowerChart.addPoint("unplanned", n, unplannedValue.getMaximumValue());
			}
			// This point must be added before the flatness call below, because that call
			// overwrites currentAggregatePlan with its greedy result.
			this.thePowerChart.addPoint(seriesName, numAggregators, currentAggregatePlan.getMaximumValue());
			this.thePowerChart.addPoint(seriesName + "_coord", numAggregators, 
					calculateNewSuggestedPlansBasedOnFlatness().getMaximumValue());

			// new experiment time!
			unplannedValue = new PowerSequence(0);
			// This comes last because it starts the next round, and broadcastEnergyNodeLocations
			// resets currentAggregatePlan and replyCount.
			doNextExperiment();
		}
	}

	/**
	 * use a simplistic approach to weighting the current aggregate plan.  Select the plan that results
	 * in the aggregate plan with the flatest curve.
	 * 
	 * @return the flattest aggregate plan
	 */
	private PowerSequence calculateNewSuggestedPlansBasedOnFlatness() {
		ArrayList<ControllerPort> thePorts = new ArrayList<ControllerPort>();
		for(Port p : ports)
			thePorts.add((ControllerPort)p);
		
		// get initial aggregate - random one is as good as any!
		PowerSequence theAggregate = thePorts.remove(0).getRandomPlan(); 

		// add them all together
		while (thePorts.size() > 0) {
			ControllerPort nextPort = thePorts.remove(0);
			
			PowerSequence bestAgg = null;
			// Starting below 0.0 means the first candidate is always picked, even at goodness zero.
			double bestMetric = -1.0;
			for(PowerSequence p : nextPort.possiblePlans) {
				PowerSequence candidate = theAggregate.aggregate(p);
				
				// calc the goodness of this arrangement
				double metric = candidate.calculateGoodness();
				if(metric > bestMetric) {
					bestAgg = candidate;
					bestMetric = metric;
				}
			}
			
			theAggregate = bestAgg;
			// currentAggregatePlan is replaced here, so after this method it holds the greedy
			// aggregate rather than the sum of the aggregators' own plans.
			currentAggregatePlan = theAggregate;
		}
		
		return theAggregate;
	}

	
	
	/** the port to the aggregators */
	class ControllerPort extends Port  implements Serializable  {
		
		
		private static final long serialVersionUID = -4639773905909206312L;
		
		/** a list of the Addresses to the energy nodes that belong to the aggregator nodes */
		ArrayList<Address> allocatedNodes;
		
		/** suggested plan from the aggregator */
		PowerSequence suggestedPlan;
		
		/** the possible plans reported by the aggregator */
		ArrayList<PowerSequence> possiblePlans;
		
		
		/**
		 * retrieve a list of the energy nodes that this aggregator is responsible for
		 * @return the list of energy node addresses allocated to the aggregator at this port
		 */
		public ArrayList<Address> getAllocatedNodes() {
			return allocatedNodes;
		}
		
		
		/**
		 * Set the subset of the energy nodes for the aggregator link to this port.
		 * @param nodes the list of energy node addresses allocated to the aggregator at this port
		 */
		public void allocateNodes(ArrayList<Address> nodes) {
			this.allocatedNodes = nodes;
		}
		
		
		/** 
		 * retrieve the aggregator's suggested plan.
		 * @return the aggregator's suggested plan
		 */
		public PowerSequence getSuggestedPlan() {
			return suggestedPlan;
		}
		
		/**
		 * select a random plant from the possibleplanes stored in this port
		 * @return a randomly chosen possible plan
		 */
		public PowerSequence getRandomPlan() {
			// Math.random() is in [0,1), so the index runs from 0 to size-1. An empty list makes
			// get throw.
			int rand = (int)(Math.random()*possiblePlans.size());
			return possiblePlans.get(rand);
		}
		

		/**
		 * This method handles messages received from the aggregator.  Can handle PlanMessage object by
		 * storing in the port, then notifying the controller.
		 */
		@Override
		public void receiveMessage(Message m) {
			Class c = m.getClass();
			// This is an exact class match, so a subclass of PlanMessage falls through to
			// super.receiveMessage.
			if(c == PlanMessage.class) {
				PlanMessage p = (PlanMessage)m;
				suggestedPlan = p.currentPlan;
				// The plans are stored before the controller is notified, because the last reply
				// triggers the flatness pass, which reads possiblePlans on every port.
				possiblePlans = p.possiblePlans;
				if(possiblePlans == null)
					System.out.println("oops");
				((ExperimentController)myNode).receiveAggregatedPlanMessage(
						p.currentPlan, p.currentTime, p.unplanned);
			}
			else {
				super.receiveMessage(m);
			}
		}
	}
	
	private static void usage() {
		System.out.println("ExperimentController: creates a set of nodes for a der aggregation experiment\n" +
				"usage:  ExperimentController [OPTIONS] <coolroom file name>\n" +
				"-n,  --num_aggregators <number>    how many aggregators, default 1\n" +
				"-f,  --output_file <name>          name of output file, default based on coolroom file name\n" +
				"-sf,  --frequency_sort             sort cool rooms on frequency (default)\n" +
				"-sp,  --power_sort                 sort cool rooms on power use");
	}
	
	/**
	 * Create the nodes for the simulation and write them to a file.
	 * @param command
	 */
	public static void main(String[] command) {

		int numAggregators = 1;
		String outputFileName = null;
		String coolroomFileName = null;
		boolean frequencySort = true;
		for(int i=0; i < command.length; i++) {
			if(command[i].equals("-n") || command[i].equals("--num_aggregators")) {
				// An option that takes a value consumes the next argument. If more than one
				// positional argument is given, the last one is the file used.
				i++;
				numAggregators = new Integer(command[i]);
			}
			else if(command[i].equals("-f") || command[i].equals("--output_file")) {
				i++;
				outputFileName = command[i];
			}
			else if(command[i].equals("-sf") || command[i].equals("--frequency_sort")) {
				frequencySort = true;
			}
			else if(command[i].equals("-sp") || command[i].equals("--power_sort")) {
				frequencySort = false;
			}
			else if(command[i].equals("--help")) {
				usage();
				return;
			}
			else {
				if(command[i].startsWith("-")) {
					System.err.println("unrecognized option: " + command[i]);
					usage();
					System.exit(1);
				}
				coolroomFileName = command[i];
			}
		}

		if(outputFileName == null) {
			// For example, "rooms.ser" with -n 4 becomes "rooms4ags", which is written as
			// "rooms4ags.ser". replaceFirst treats "\\.ser" as a regex and removes the first match
			// anywhere in the name.
			outputFileName =  coolroomFileName.replaceFirst("\\.ser", "");
			outputFileName +=  numAggregators + "ags";
		}

		ArrayList<CoolRoom> rooms = CoolRoom.read(new File(coolroomFileName));

		Comparator<CoolRoom> c;
		if(frequencySort) {
			c = new Comparator<CoolRoom>() {
				public int compare(CoolRoom e1, CoolRoom e2) {
					// This orders ascending by cycle length. Collections.sort is stable, so equal
					// rooms keep their file order.
					double diff = e1.cycleLength - e2.cycleLength;
					if(diff == 0.0)
						return 0;
					else if(diff < 0.0)
						return -1;
					else
						return 1;
				}
			};
		}
		else {
			c = new Comparator<CoolRoom>() {
				public int compare(CoolRoom e1, CoolRoom e2) {
					double diff = e1.getMaximumOutput() - e2.getMaximumOutput();
					if(diff == 0.0)
						return 0;
					else if(diff < 0.0)
						return -1;
					else
						return 1;
				}
			};
		}
		Collections.sort(rooms, c);		

				
		ArrayList<Address> energyNodeAddresses = new ArrayList<Address>();
		// Layout is rooms at 0..r-1, aggregators at r..r+n-1 and the controller last. Each
		// aggregator and the controller get their array index as node ID.
		Node[] nodes = new Node[rooms.size() + numAggregators + 1];
		
		// add all the cool rooms
		int nodeIndex = 0;
		for(CoolRoom r : rooms) {
			energyNodeAddresses.add(r.getAddress());
			nodes[nodeIndex++] = r;
		}
		
		// add all the agregator nodes
		ArrayList<Address> aggregatorAddresses = new ArrayList<Address>();
		for(int i=0; i < numAggregators; i++) {
			AggregationNode n = new AggregationNode(nodeIndex);
			aggregatorAddresses.add(n.getAddress());
			nodes[nodeIndex] = n;
			nodeIndex++;
		}

		ExperimentController controller = new ExperimentController(
				nodeIndex, energyNodeAddresses, aggregatorAddresses, "", 1);
		controller.setSortOnFrequency(frequencySort);
		nodes[nodeIndex] =  controller;


		try {
			File pointsFile = new File(outputFileName + ".ser");
			FileOutputStream out = new FileOutputStream(pointsFile);
			ObjectOutputStream s = new ObjectOutputStream(out);
			s.writeObject(nodes);
			s.flush();
			s.close();
			out.close();
		} catch (IOException e) {
			System.out.println("Error creating aggregators file :" + e.getMessage());
		}
	
	}
	
	/**
	 * Create and return a list of nodes, one for each cool room and one for each aggregator node.
	 * @param numAggregators the number of aggregator nodes to create
	 * @param rooms the cool room data for all the cool rooms
	 * @param randomClusters set to true to randomly cluster the rooms
	 * @param name the name to give all files - can be null
	 * @param trials the number of trials at each cluster size
	 * @return a list of nodes ready for use in a simulation
	 */
	public static Node[]  generateNodes(int numAggregators,
			ArrayList<FridgeData> rooms, 
			boolean randomClusters, String name, int trials) {
		ArrayList<Address> energyNodeAddresses = new ArrayList<Address>();
		Node[] nodes = new Node[rooms.size() + numAggregators + 1];
		
		int nodeIndex = 0;

		// add all the cool rooms
		for (CoolRoom r : rooms) {
			energyNodeAddresses.add(r.getAddress());
			nodes[nodeIndex++] = r;
		}

		
		// add all the agregator nodes
		ArrayList<Address> aggregatorAddresses = new ArrayList<Address>();
		for(int i=0; i < numAggregators; i++) {
			AggregationNode n = new AggregationNode(nodeIndex);
			aggregatorAddresses.add(n.getAddress());
			nodes[nodeIndex] = n;
			nodeIndex++;
		}

		ExperimentController controller = new ExperimentController(
				nodeIndex, energyNodeAddresses, aggregatorAddresses, name, trials);
		controller.setSortOnFrequency(true);
		controller.setRandomClusters(randomClusters);
		nodes[nodeIndex] =  controller;
	
		return nodes;
	}

	
	/**
	 * Create and return a list of nodes, one for each cool room and one for each aggregator node.
	 * @param numAggregators the number of aggregator nodes to create
	 * @param rooms the cool room data for all the cool rooms
	 * @param frequencySort set to true to sort by peak frequency, false is sort by wattage
	 * @param randomClusters set to true to randomly cluster the rooms
	 * @param name the name to give all files - can be null
	 * @param trials the number of trials at each cluster size
	 * @return a list of nodes ready for use in a simulation
	 */
	public static Node[]  generateNodes(int numAggregators,
			ArrayList<CoolRoom> rooms, 
			boolean frequencySort, 
			boolean randomClusters, String name, int trials) {
	
		Comparator<CoolRoom> c;
		if(frequencySort) {
			c = new Comparator<CoolRoom>() {
				public int compare(CoolRoom e1, CoolRoom e2) {
					double diff = e1.cycleLength - e2.cycleLength;
					if(diff == 0.0)
						return 0;
					else if(diff < 0.0)
						return -1;
					else
						return 1;
				}
			};
		}
		else {
			c = new Comparator<CoolRoom>() {
				public int compare(CoolRoom e1, CoolRoom e2) {
					double diff = e1.getMaximumOutput() - e2.getMaximumOutput();
					if(diff == 0.0)
						return 0;
					else if(diff < 0.0)
						return -1;
					else
						return 1;
				}
			};
		}
		// The rooms list passed in is sorted in place, so the caller sees the new order.
		Collections.sort(rooms, c);		
		System.out.println("finished sorting");
				
		ArrayList<Address> energyNodeAddresses = new ArrayList<Address>();
		Node[] nodes = new Node[rooms.size() + numAggregators + 1];
		
		int nodeIndex = 0;

		// add all the cool rooms
		for(CoolRoom r : rooms) {
			energyNodeAddresses.add(r.getAddress());
			nodes[nodeIndex++] = r;
		}

		
		// add all the agregator nodes
		ArrayList<Address> aggregatorAddresses = new ArrayList<Address>();
		for(int i=0; i < numAggregators; i++) {
			AggregationNode n = new AggregationNode(nodeIndex);
			aggregatorAddresses.add(n.getAddress());
			nodes[nodeIndex] = n;
			nodeIndex++;
		}

		ExperimentController controller = new ExperimentController(
				nodeIndex, energyNodeAddresses, aggregatorAddresses, name, trials);
		controller.setSortOnFrequency(frequencySort);
		controller.setRandomClusters(randomClusters);
		nodes[nodeIndex] =  controller;
	
		return nodes;
	}
}
