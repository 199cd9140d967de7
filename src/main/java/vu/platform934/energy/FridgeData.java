/*
 * Builds refrigerator cool rooms from a recorded power trace. readPowerFile loads and scales the
 * trace, convertToMinutes averages it into per-minute values, and generateFridges cuts that series
 * into overlapping slices, one per FridgeData. Each FridgeData turns its slice into candidate
 * plans by taking every window of planLength minutes and randomly discarding windows down to
 * numPlans. The draw methods chart the raw or per-minute trace.
 */
package vu.platform934.energy;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import vu.platform934.analysis.Chart;

public class FridgeData extends CoolRoom implements Serializable {
	
	private static final long serialVersionUID = -7642044965460976327L;
	private static final Logger logger = Logger.getLogger(FridgeData.class);

	/**
	 * planData is assigned before createPlans() runs; generatePossiblePlans reads it and would
	 * throw NullPointerException on a null list.
	 */
	public FridgeData(int nodeID, ArrayList<Double> planData, int planLength, int numPlans) {
		super(nodeID);
		this.planLength = planLength;
		this.planData = planData;
		this.numPlans = numPlans;
		createPlans();
	}

	public void check() {
		System.out.println(planData == null);
	}

	@Override public ArrayList<PowerSequence> generatePossiblePlans(int planLength, int numPlans) { 
		ArrayList<PowerSequence> sequences = new ArrayList<PowerSequence>();
		// Takes sliding windows: 128 values with planLength 120 give 9 windows starting at 0 to 8,
		// and data shorter than planLength gives no windows.
		int numPosPlans = planData.size() - planLength + 1;
		for (int i = 0; i < numPosPlans; i++) {
			ArrayList<Double> powerValues = new ArrayList<Double>();
			for (int j = 0; j < planLength; j++) {
				powerValues.add(planData.get(i + j));
			}
			sequences.add(new PowerSequence(0, powerValues));
		}
		// randomly drop sequences until only numPlans remain
		while (numPlans < sequences.size()) {
			int rand = (int) (Math.random() * sequences.size());
			sequences.remove(rand);
		}
		return sequences;
	}

	public static ArrayList<FridgeData> generateFridges(int planLength, int numCoolRooms, int numPlans) {
		ArrayList<Double> powerData = readPowerFile();
		ArrayList<Double> minuteData = convertToMinutes(powerData);
		ArrayList<FridgeData> fridges = new ArrayList<FridgeData>();
		for (int i = 0; i < numCoolRooms; i++) {
			// Slices start planLength apart but span planLength + numPlans values, so neighbours
			// overlap: with 120 and 8, fridge 0 gets minutes 0 to 127 and fridge 1 gets 120 to
			// 247, which is 9 windows each.
			int pos = i * planLength;
			int end = pos + planLength + numPlans;
			// Stops at the first slice that would run past the data, so fewer than numCoolRooms
			// fridges may be returned, with ids numbered from 0 without gaps.
			if (end > minuteData.size()) {
				break;
			}
			ArrayList<Double> next = new ArrayList<Double>(minuteData.subList(pos, end));
			fridges.add(new FridgeData(i, next, planLength, numPlans));
		}
		return fridges;
	}


	public static void main(String[] command) {
		drawSampleDataChart();
	}

	public static void drawDataChart() {
		ArrayList<Double> powerData = readPowerFile();
		Chart c = new Chart("24 Hour Sample Refrigerator Power Use", "Time (minutes)", "Peak Power (watts)");
		c.addDataSeries("data");
		c.format.setDrawSymbol(false);
		c.format.setSize(1400, 400);

		c.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		c.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		c.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		c.format.setMargins(50, 30, 70, 100);
		c.format.setLegend(false);

		ArrayList<Double> minuteData = convertToMinutes(powerData);
		for (int i = 0; i < minuteData.size(); i++) {
			double time = i;
			double power = minuteData.get(i);
			c.addPoint("data", time, power);
		}
		c.saveImageAndSerializedChart(new File("."), "temp");
	}

	public static void drawSampleDataChart() {
		ArrayList<Double> powerData = readPowerFile();
		Chart c = new Chart("24 Hour Sample Refrigerator Power Use", "Time (hours)", "Peak Power (watts)");
		c.addDataSeries("data");
		c.format.setDrawSymbol(false);
		c.format.setSize(1400, 400);

		c.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		c.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		c.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		c.format.setMargins(50, 30, 70, 100);
		c.format.setLegend(false);

		int shift = 12000;
		// 360 samples make one hour unit, so i = 12360 gives time 1.0; the loop covers 8640
		// samples from index 12000, so the data needs at least 20640 readings.
		for (int i = shift; i < shift + 24 * 360; i++) {
			double time = ((double) i - shift) / 360;
			double power = powerData.get(i);
			c.addPoint("data", time, power);
		}
		c.saveImageAndSerializedChart(new File("."), "fridge_sample");
	}

	public static ArrayList<Double> removeDefroster(ArrayList<Double> data) {
		ArrayList<Double> kept = new ArrayList<Double>();

		for (Double d :  data) {
			// Readings of 900 or more are dropped, so the kept values no longer line up with the
			// input indices.
			if (d < 900) {
				kept.add(d);
			} else {
				System.out.println("removing point");
			}
		}

		return kept;
	}

	public static ArrayList<Double> convertToMinutes(ArrayList<Double> secs) {
		ArrayList<Double> minutes = new ArrayList<Double>();
		int count = 0;
		double sum = 0;
		for (int i = 0; i < secs.size(); i ++) {
			sum += secs.get(i);
			count++;
			// Each group of six readings becomes one average, and a trailing group shorter than
			// six is discarded, so 14 readings give 2 values.
			if (count == 6) {
				minutes.add(sum / 6);
				count = 0;
				sum = 0;
			}
		}
		return minutes;
	}


	public static ArrayList<Double> readPowerFile() {
		File file = new File("fridge_data.txt");
		ArrayList<Double> powers = new ArrayList<Double>();
		try (FileReader fileInput = new FileReader(file);
				BufferedReader in = new BufferedReader(fileInput)) {
			String line = in.readLine();
			while (line != null)  {
				line = line.trim();
				// Each line needs time in the first tab-separated field and power in the second; a
				// shorter line throws and ends the reading.
				String[] fields = line.split("\t");

				Double power = new Double(fields[1]);
				Double time = new Double(fields[0]);
				// readings in this time range are rescaled
				if (time >= 65090 && time <= 73220) {
					power = power * 1.94 / 0.6;
				}
				double scaled = 212.9436325678497 * power;
				powers.add(scaled);

				line = in.readLine();
			}
		} catch (Exception e) {
			logger.error("Error reading fridge data file", e);
		}
		return powers;
	}
}
