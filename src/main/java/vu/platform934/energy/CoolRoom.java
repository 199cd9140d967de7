package vu.platform934.energy;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 
 * CoolRoom represents a refrigerated appliance acting as a leaf energy node. Using its cooling
 * and heating times, each coolroom proposes a number of different schedules of power
 * consumption, which are rotations of its duty cycle that use the same total energy.
 */

public class CoolRoom extends EnergyNode<Double> implements Serializable {
	private static final long serialVersionUID = -3543765147030150955L;
	private static final Logger logger = Logger.getLogger(CoolRoom.class);

	ArrayList<Double> planData; // proposed power schedules
	// duration of down time and up time
	int coolTime, heatTime;
	// # of ticks this node plans energy consumption for
	int planLength;
	// how many different possible plans to generate
	int numPlans;
	// amount of power coolroom uses when on
	double powerUsage;
	// cycle is coolTime + heatTime
	int cycleLength;

	public CoolRoom(int nodeID) {
		super(nodeID);
	}

	/**
	 * make a coolroom; takes in the power behavior and algorithm parameters
	 */
	public CoolRoom(int nodeID, int coolTime, int heatTime, double powerUsage, int planLength,
			int numPlans) {
		super(nodeID);
		this.coolTime = coolTime;
		this.heatTime = heatTime;
		this.powerUsage = powerUsage;
		this.planLength = planLength;
		this.numPlans = numPlans;
		// Computed before createPlans, which uses it as a modulus.
		cycleLength = coolTime + heatTime;
		createPlans();
	}

	/**
	 * public access, mostly for serialized instances
	 * 
	 * @param num
	 *            how many possible plans to generate
	 */
	public void createPlans(int num) {
		// Lets a deserialized room be rebuilt with a different plan count. readObject has already
		// built plans with the stored count.
		numPlans = num;
		createPlans();
	}

	/**
	 * sets up all the plans that are in use - current, possible; both generated in a different
	 * function
	 */
	public void createPlans() {
		// numPlans below 1 empties the list, and the random pick below then throws.
		possiblePlans = generatePossiblePlans(planLength, numPlans);
		int rand = (int) (Math.random() * possiblePlans.size());
		setCurrentPlan(possiblePlans.get(rand));
	}

	@Override
	public double getMaximumOutput() {
		return powerUsage;
	}

	/**
	 * Used by coolroom to dynamically create plan sequences; generates a representative sequence
	 * and then one sequence offset from that, to arbitrary sizes, up to cycle length and number of
	 * requested plans
	 * 
	 * @param planLength
	 * @param numPlans
	 * @return Array of different possible ways in which energy can be consumed, given the duty
	 *         cycle of the coolroom. The list may be shorter than numPlans, if thats the longest
	 *         range of plans the coolroom can make that isn't the same. List of plans is ordered
	 *         the same as the generation order.
	 */
	public ArrayList<PowerSequence> generatePossiblePlans(int planLength, int numPlans) {
		// Example: coolTime 2, heatTime 1, planLength 5, power 10. The baseline is [10,10,0,10,10]
		// with a total of 40. The two shifts are [10,0,10,10,0] and [0,10,10,0,10], each with 3 on
		// ticks scaled to 40/3 ≈ 13.33.
		ArrayList<PowerSequence> sequences = new ArrayList<PowerSequence>();

		// this is the basis for all plans
		double firstPlanTotalConsumption = 0;
		ArrayList<Double> powerValues = new ArrayList<Double>();
		for (int i = 0; i < planLength; i++) {
			int cycleOffset = i % cycleLength;
			if (cycleOffset < coolTime) {
				// coolroom cools for a while
				powerValues.add(powerUsage);
				firstPlanTotalConsumption += powerUsage;
			} else {
				powerValues.add(0.0);
			}
		}
		// this is the initial, baseline plan
		sequences.add(new PowerSequence(0, powerValues));

		double nextPlanTotalConsumption = 0;

		// create one rotated plan per step of the cycle
		for (int position = 0; position < cycleLength - 1; position++) {
			// add something to the end, remove something from beginning
			int cycleOffset = (planLength + position) % cycleLength;

			if (cycleOffset < coolTime) {
				// coolroom cools for a while
				powerValues.add(powerUsage);

			} else {
				powerValues.add(0.0);
			}

			// get rid of something from the beginning, so the values rotate
			powerValues.remove(0);
			// just match the amount of total consumption
			// reset total consumption
			nextPlanTotalConsumption = 0;
			for (double amount : powerValues) {
				nextPlanTotalConsumption += amount;
			}
			// how much time does this new plan need to match the old plan (power use)?
			double timeOn = nextPlanTotalConsumption / powerUsage;
			// set new power use so that this plan will also use equal amounts of energy
			double newPowerUseage = firstPlanTotalConsumption / timeOn;
			ArrayList<Double> adjustedPowerValues = new ArrayList<Double>();
			for (double amount : powerValues) {
				// Off ticks stay 0, and all on ticks get the same scaled value.
				if (amount == 0) {
					adjustedPowerValues.add(0.0);
				} else {
					adjustedPowerValues.add(newPowerUseage);
				}
			}
			sequences.add(new PowerSequence(0, adjustedPowerValues));
		}
		// Random removal down to numPlans. The baseline can be removed, and survivors keep
		// generation order. A numPlans above cycleLength removes nothing.
		while (numPlans < sequences.size()) {
			int rand = (int) (Math.random() * sequences.size());
			sequences.remove(rand);
		}
		return sequences;
	}

	/**
	 * Entry point for generating coolroom binary files.
	 * 
	 * @param command -
	 *            the command line arguments
	 */
	public static void main(String[] command) {
		// set up defaults, all overridden by command line options
		int numCoolRooms = 10;
		int planLength = 30;
		String filename = "coolrooms";
		// By default, plans will have maximal flexibility,
		// changes in the plan are just rotational shifts of one step
		int numPlans = -1;
		// this has real usage data
		String powerFilename = "refrigerator_kWh_annum.txt";

		// parse command line arguments
		for (int i = 0; i < command.length; i++) {
			if (command[i].equals("-n") || command[i].equals("--num_coolrooms")) {
				// command[++i] consumes the next argument as the value. A missing value throws
				// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
				numCoolRooms = new Integer(command[++i]);
			} else if (command[i].equals("-l") || command[i].equals("--plan_length")) {
				planLength = new Integer(command[++i]);
			} else if (command[i].equals("-f") || command[i].equals("--num_plans")) {
				numPlans = new Integer(command[++i]);
			} else if (command[i].equals("--help")) {
				usage();
				return;
			} else {
				if (command[i].startsWith("-")) {
					System.err.println("unrecognized option: " + command[i]);
					usage();
					System.exit(1);
				}
				// Any non-option argument sets the output name, and the last one wins. ".ser" is
				// appended.
				filename = command[i];
			}
		}
		if (numPlans == -1) {
			numPlans = planLength;
		}
		// If the file is missing or empty this list is empty, and the first room's get then
		// throws.
		ArrayList<Double> kWhAnnum = readPowerFile(new File(powerFilename));

		try {
			File pointsFile = new File(filename + ".ser");
			// create a file output stream to write the coolrooms out to
			FileOutputStream out = new FileOutputStream(pointsFile);
			// make an object output stream to write out Java Objects
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			for (int i = 0; i < numCoolRooms; i++) {
				if (i % 1000 == 0) {
					System.out.println(i);
				}
				// use the power file as input
				// amount of power the refrigerator uses in a year, in kWh
				double anualPower = kWhAnnum.get((int) (Math.random() * kWhAnnum.size()));
				// Random value between 40 and 80 percent of the time downtime is on
				double percentOn = ((Math.random() * 40.0) + 40.0) / 100;
				// random value between 20 and 60 total minutes in each cycle
				int cycleLength = ((int) (Math.random() * 41) + 20);
				// actual power usage of the refrigerator in Watts
				double power = (anualPower / (8766 * percentOn)) * 1000;

				// not so sure about the periods of time involved in powering on the
				// cooling system
				int cool = (int) (cycleLength * percentOn);
				// Example: cycleLength 50 and percentOn 0.55 give cool 27 (truncated) and heat 23.
				int heat = cycleLength - cool;
				// Power uses 8766 hours per year (365.25 × 24). For example, 438.3 kWh at
				// percentOn 0.5 gives 438.3 / 4383 × 1000 = 100 W.
				CoolRoom room = new CoolRoom(i, cool, heat, power, planLength, numPlans);
				// The transient plan fields in EnergyNode are not written. Plans are regenerated
				// when the room is read.
				objectOut.writeObject(room);
			}
			objectOut.flush();
			objectOut.close();
			out.close();

		} catch (IOException e) {
			logger.error("Error creating coolrooms file", e);
		}
	}

	/**
	 * Display a message on how to use the main class.
	 */
	private static void usage() {
		System.out.println("CoolRoom: create coolroom node files, input to ExperimentController\n"
				+ "usage:  CoolRoom [OPTIONS] < file name>\n"
				+ "-n,  --num_coolrooms <number>    how many coolrooms, default 10\n"
				+ "-l,  --plan_length <length>      length of plans, default 30\n"
				+ "-f,  --num_plans <number>        flexibility of coolroom plans, default maximal");
	}

	/**
	 * reads a serialized file of coolrooms and returns a collection
	 * 
	 * @param file
	 *            the file to read
	 */
	public static ArrayList<CoolRoom> read(File file) {
		ArrayList<CoolRoom> rooms = new ArrayList<CoolRoom>();
		// Read binary serialized data.
		try (// open file stream to read coolrooms out of
				FileInputStream in = new FileInputStream(file);
				// create object stream for holding coolrooms
				ObjectInputStream objectIn = new ObjectInputStream(in)) {
			// Reading ends when EOFException is caught, so every room before it is returned. Any
			// other error is logged and the rooms read so far are returned.
			CoolRoom room = (CoolRoom) objectIn.readObject();
			while (room != null) {
				rooms.add(room);
				room = (CoolRoom) objectIn.readObject();
			}
		} catch (EOFException e) {
			// End-of-file exception is expected.
		} catch (Exception e) {
			logger.error("Error reading chart file", e);
		}
		return rooms;
	}

	/**
	 * Used when writing coolrooms to file, doesn't keep any plan info in file; plans are
	 * recreated when the coolroom is read back in
	 * 
	 * @param out
	 *            stream to write to
	 * @throws IOException -
	 *             file writing error
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Only non-transient fields are written. currentPlan and possiblePlans are transient in
		// EnergyNode.
		out.defaultWriteObject();
	}

	/**
	 * Used by Desserialization mechanism to bring in a coolroom
	 * 
	 * @param in
	 *            input stream
	 * @throws IOException -
	 *             there was a problem reading from the file
	 * @throws ClassNotFoundException -
	 *             could not find a class of potential objects in classpath
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Default reading leaves the transient plans null, so they are rebuilt here from the
		// restored fields. Each read picks a new random current plan.
		createPlans();
	}

	/**
	 * Read the file of yearly power usages of refrigerators
	 * 
	 * @param file
	 *            the text file containing power usages in a list of lines
	 * @return a list of power usages, one for each line of the file
	 */
	public static ArrayList<Double> readPowerFile(File file) {
		ArrayList<Double> values = new ArrayList<Double>();
		try (FileReader fileInput = new FileReader(file);
				BufferedReader in = new BufferedReader(fileInput)) {
			String line = in.readLine();
			while (line != null) {
				// Every line must parse as a double. A bad line ends reading, is logged, and the
				// values so far are returned.
				Double value = new Double(line);
				values.add(value);
				line = in.readLine();
			}
		} catch (Exception e) {
			logger.error("Error reading refrigerator power file", e);
		}
		return values;
	}

	/**
	 * populates an array with coolrooms and returns them; all have possible plans defined and a
	 * current plan chosen at random
	 * 
	 * @param planLength -
	 *            how long should the plan of power usage be e.g. a 15 item sequence means time from
	 *            0 to 14
	 * @param numCoolRooms -
	 *            how many coolrooms should be made
	 * @param numPlans -
	 *            how many alternative plans exist for coolrooms to be assigned
	 * @return the coolrooms
	 */
	public static ArrayList<CoolRoom> generateCoolRooms(int planLength, int numCoolRooms,
			int numPlans) {
		String powerFilename = "refrigerator_kWh_annum.txt";
		// Same -1 sentinel as main: plan count equals plan length.
		if (numPlans == -1) {
			numPlans = planLength;
		}

		ArrayList<Double> kWhAnnum = CoolRoom.readPowerFile(new File(powerFilename));
		ArrayList<CoolRoom> rooms = new ArrayList<CoolRoom>();

		String summary = "coolrooms: ";
		double sum = 0;

		for (int i = 0; i < numCoolRooms; i++) {
			if (i % 1000 == 0) {
				System.out.println(i);
			}
			// use the power file as input
			// amount of power the refrigerator uses in a year, in kWh
			double anualPower = kWhAnnum.get((int) (Math.random() * kWhAnnum.size()));
			// Random value between 40 and 80 percent of the time downtime is on
			double percentOn = ((Math.random() * 40.0) + 40.0) / 100;
			// random value between 20 and 60 total minutes in each cycle
			int cycleLength = ((int) (Math.random() * 41) + 20);
			// actual power usage of the refrigerator in Watts
			double power = (anualPower / (8766 * percentOn)) * 1000;

			// not so sure about the periods of time involved in powering on the
			// cooling system
			int cool = (int) (cycleLength * percentOn);
			// Same arithmetic as main: cycleLength × percentOn truncated to cool ticks, and the
			// rest are heat ticks.
			int heat = cycleLength - cool;
			summary = summary + " " + power;
			sum += power;
			CoolRoom room = new CoolRoom(i, cool, heat, power, planLength, numPlans);
			rooms.add(room);
		}
		System.out.println(summary);
		System.out.println("combined power : " + sum);
		return rooms;
	}

	@Override
	public PowerSequence getCurrentPlan() {
		// Every call picks a new random plan and overwrites currentPlan. A plan set through
		// setCurrentPlan or suggestPlan is not what the next call returns.
		int rand = (int) (Math.random() * possiblePlans.size());
		setCurrentPlan(possiblePlans.get(rand));
		return currentPlan;
	}
}
