/*
 * Runs a chain of numbered steps that generate cool-room data, run emulated experiments, and turn
 * the serialized result charts into formatted images. Simulation steps load the serialized rooms
 * and build nodes with ExperimentController.generateNodes. They then pass those nodes to
 * Mother.startExperiment, and the string prefix given there names the .ser chart files that a
 * later chart step reads back. Chart steps read one or two charts, drop unwanted series, merge
 * them, rename series, set fonts and margins, scale the y values, and save an image plus a
 * serialized chart in the working directory. Steps depend on each other only through these files,
 * so each step must run after the one whose files it reads; main picks the single step to run.
 */
package vu.platform934.energy;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;

import vu.platform934.analysis.Chart;
import vu.platform934.emulation.Mother;
import vu.platform934.emulation.NetworkConstraints;
import vu.platform934.emulation.Node;

public class ExperimentForSASOPaper {

	static int numRooms = 640;
	static int numClusters = 1;
	static int numTrials = 1;

	/**
	 * Creates the room input under the name 640_coolrooms, matching the 640_coolrooms.ser read by
	 * steps 2, 4, 5, 6, 8, 10 and 16, so this step runs before them.
	 */
	private static void step1() {
		String[] args = {"-n", "640", "-l", "120", "640_coolrooms"};
		CoolRoom.main(args);
	}

	public static void step2() {
		ArrayList<CoolRoom> rooms = CoolRoom.read(new File("640_coolrooms.ser"));
		// Uses a single cluster with prefix exmp_, which is the prefix step3 expects in
		// exmp_random_individual_aggregate.ser and exmp_random_planned_aggregate.ser.
		Node[] nodes = ExperimentController.generateNodes(1, rooms, true, true, "exmp_", 1);
		// The cast relies on generateNodes putting an ExperimentController as the last array
		// element; any other type there throws ClassCastException.
		ExperimentController ec = (ExperimentController) nodes[nodes.length - 1];
		ec.setPrintSize(1);
		
		Mother m = new Mother();
		NetworkConstraints network = new NetworkConstraints();
		
		m.startExperiment(nodes, network, 1);
	}
	
	public static void step3() {
		Chart c1 = Chart.readSerializedChart(new File("exmp_random_individual_aggregate.ser"));
		Chart c2 = Chart.readSerializedChart(new File("exmp_random_planned_aggregate.ser"));
		// Renames are applied after combine, so one call reaches the series whichever input chart
		// held it.
		Chart newChart = c1.combine(c2);
		newChart.renameSeries("individual", "uncoordinated");
		newChart.renameSeries("planned", "coordinated");
		newChart.format.setTitle("Aggregate Power, 640 Agents");
		newChart.format.setYAxisTitle("Power (kW)");
		newChart.format.setXAxisTitle("Time (minutes)");
		
		newChart.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		newChart.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		newChart.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		newChart.format.setMargins(50, 30, 75, 75);
		
		// Multiplies every y value by 0.001 to match the kW axis title, so 250000 becomes 250; it
		// runs just before saving, so the saved output holds the scaled values.
		newChart.scaleYValues(.001);
		newChart.saveImageAndSerializedChart(new File("."), "example_aggregate");
	}
	

	public static void step4(){

		ArrayList<CoolRoom> rooms = CoolRoom.read(new File("640_coolrooms.ser"));
		// Same setup as step2 but with prefix dist_ and last argument 1000; steps 7, 9 and 11 read
		// dist_power_vs_numclusters.ser, which carries this prefix.
		Node[] nodes = ExperimentController.generateNodes(1, rooms, true, true, "dist_", 1000);
		
		Mother m = new Mother();
		NetworkConstraints network = new NetworkConstraints();
		
		m.startExperiment(nodes, network, 1);


	}

	/**
	 * Each room rebuilds its plans with the given size before the nodes are built, and size goes
	 * into the prefix, so size 8 gives 8_dist_ and runs with different sizes do not overwrite each
	 * other's files.
	 */
	public static void step5(int size){

		ArrayList<CoolRoom> rooms = CoolRoom.read(new File("640_coolrooms.ser"));
		for (CoolRoom r : rooms) {
			r.createPlans(size);
		}
		Node[] nodes = ExperimentController.generateNodes(1, rooms, true, true, size + "_dist_", 1000);
		
		Mother m = new Mother();
		NetworkConstraints network = new NetworkConstraints();
		
		m.startExperiment(nodes, network, 1);
	}
	
	public static void step6(){
		ArrayList<CoolRoom> rooms = CoolRoom.read(new File("640_coolrooms.ser"));
		// Passes 128 as the first argument, where step4 passes 1; the rand_ prefix names the
		// rand_power_vs_numclusters.ser that step7 reads.
		Node[] nodes = ExperimentController.generateNodes(128, rooms, true, true, "rand_", 100);
		Mother m = new Mother();
		NetworkConstraints network = new NetworkConstraints();
		m.startExperiment(nodes, network, 1);
	}
	
	public static void step7() {

		Chart rand = Chart.readSerializedChart(new File("rand_power_vs_numclusters.ser"));
		Chart dist = Chart.readSerializedChart(new File("dist_power_vs_numclusters.ser"));
		// rand loses its unplanned series and dist loses random, so after the merge unplanned
		// comes from dist and random from rand, with no name clash.
		rand.removeDataSeries("random_coord");
		rand.removeDataSeries("unplanned");
		dist.removeDataSeries("random_coord");
		dist.removeDataSeries("random");

		Chart newChart = rand.combine(dist);
		// Runs for i = 2, 4, 8, 16, 32, 64 and 128, which is seven calls, each passing 1 and i for
		// the unplanned series taken from dist, the run that step4 started with 1 as the first
		// argument.
		for (int i = 2; i <= 128; i *= 2) {
			newChart.copyPoint("unplanned", 1, i);
		}
		
		// The error-bar and error-region settings below look series up by their new names, so
		// these renames must come first.
		newChart.renameSeries("unplanned", "uncoordinated");
		newChart.renameSeries("random", "coordinated");

		newChart.format.setTitle("640 Agents Divided into Random Clusters");
		newChart.format.setYAxisTitle("Peak Power (kW)");
		newChart.format.setXAxisTitle("Number of Clusters");

		newChart.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		newChart.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		newChart.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		newChart.format.setMargins(50, 30, 75, 75);

		newChart.scaleYValues(.001);
		newChart.format.setDrawErrorBars("coordinated");
		newChart.format.setDrawErrorRegion("uncoordinated");

		newChart.saveImageAndSerializedChart(new File("."), "random_clusters");
	}
	
	public static void step8() {
		ArrayList<CoolRoom> rooms = CoolRoom.read(new File("640_coolrooms.ser"));
		// Both flags are false here, unlike step6; the pow_ prefix feeds step9.
		Node[] nodes = ExperimentController.generateNodes(128, rooms, false, false, "pow_", 100);
		
		Mother m = new Mother();
		NetworkConstraints network = new NetworkConstraints();
		
		m.startExperiment(nodes, network, 1);
	}
	
	public static void step9() {

		Chart pow = Chart.readSerializedChart(new File("pow_power_vs_numclusters.ser"));
		Chart dist = Chart.readSerializedChart(new File("dist_power_vs_numclusters.ser"));
		// As in step7, ordered_pow comes from this chart and unplanned from dist; ordered_pow is
		// renamed to coordinated below.
		pow.removeDataSeries("ordered_pow_coord");
		pow.removeDataSeries("unplanned");
		dist.removeDataSeries("random_coord");
		dist.removeDataSeries("random");

		Chart newChart = pow.combine(dist);
		for (int i = 2; i <= 128; i *= 2) {
			newChart.copyPoint("unplanned", 1, i);
		}

		newChart.renameSeries("unplanned", "uncoordinated");
		newChart.renameSeries("ordered_pow", "coordinated");

		newChart.format.setTitle("640 Agents Divided into Clusters Based on Compressor Power Use");
		newChart.format.setYAxisTitle("Peak Power (kW)");
		newChart.format.setXAxisTitle("Number of Clusters");

		newChart.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		newChart.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		newChart.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		newChart.format.setMargins(50, 30, 75, 75);

		newChart.scaleYValues(.001);
		newChart.format.setDrawErrorBars("coordinated");
		newChart.format.setDrawErrorRegion("uncoordinated");

		newChart.saveImageAndSerializedChart(new File("."), "power_clusters");
	}
	
	public static void step10() {
		ArrayList<CoolRoom> rooms = CoolRoom.read(new File("640_coolrooms.ser"));
		// First flag true and second false, a pairing used by neither step6 nor step8; the freq_
		// prefix feeds step11.
		Node[] nodes = ExperimentController.generateNodes(128, rooms, true, false, "freq_", 100);
		
		Mother m = new Mother();
		NetworkConstraints network = new NetworkConstraints();
		
		m.startExperiment(nodes, network, 1);
	}
	
	public static void step11() {

		Chart pow = Chart.readSerializedChart(new File("freq_power_vs_numclusters.ser"));
		Chart dist = Chart.readSerializedChart(new File("dist_power_vs_numclusters.ser"));
		pow.removeDataSeries("ordered_freq_coord");
		pow.removeDataSeries("unplanned");
		dist.removeDataSeries("random_coord");
		dist.removeDataSeries("random");

		Chart newChart = pow.combine(dist);
		for (int i = 2; i <= 128; i *= 2) {
			newChart.copyPoint("unplanned", 1, i);
		}

		newChart.renameSeries("unplanned", "uncoordinated");
		newChart.renameSeries("ordered_freq", "coordinated");

		newChart.format.setTitle("640 Agents Divided into Clusters Based on Compressor Cycle Length");
		newChart.format.setYAxisTitle("Peak Power (kW)");
		newChart.format.setXAxisTitle("Number of Clusters");

		newChart.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		newChart.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		newChart.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		newChart.format.setMargins(50, 30, 75, 75);

		newChart.scaleYValues(.001);
		newChart.format.setDrawErrorBars("coordinated");
		newChart.format.setDrawErrorRegion("uncoordinated");

		newChart.saveImageAndSerializedChart(new File("."), "freq_clusters");
	}
	
	public static void step12() {
		// Same as step1 but with 1280 rooms; step13 reads the resulting 1280_coolrooms.ser.
		String[] args = {"-n", "1280", "-l", "120", "1280_coolrooms"};
		CoolRoom.main(args);
	}

	public static void step13() {

		ArrayList<CoolRoom> rooms = CoolRoom.read(new File("1280_coolrooms.ser"));
		// step14 and step15 read only this run's chart and take unplanned from it, so they do no
		// copyPoint pass.
		Node[] nodes = ExperimentController.generateNodes(128, rooms, true, false, "freq1280_", 125);
		
		Mother m = new Mother();
		NetworkConstraints network = new NetworkConstraints();
		m.startExperiment(nodes, network, 1);
	}
	
	public static void step14() {
		Chart newChart = Chart.readSerializedChart(new File("freq1280_power_vs_numclusters.ser"));
		// step14 keeps ordered_freq and drops ordered_freq_coord, and step15 does the reverse on
		// the same file, so both images come from one run.
		newChart.removeDataSeries("ordered_freq_coord");
		newChart.renameSeries("unplanned", "uncoordinated");
		newChart.renameSeries("ordered_freq", "coordinated");

		newChart.format.setTitle("1280 Agents Divided into Clusters Based on Compressor Cycle Length");
		newChart.format.setYAxisTitle("Peak Power (kW)");
		newChart.format.setXAxisTitle("Number of Clusters");

		newChart.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		newChart.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		newChart.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		newChart.format.setMargins(50, 30, 75, 75);

		newChart.scaleYValues(.001);
		newChart.format.setDrawErrorBars("coordinated");
		newChart.format.setDrawErrorRegion("uncoordinated");
		newChart.format.setDrawLegend(true);
		newChart.format.setDrawSymbol(true);

		newChart.saveImageAndSerializedChart(new File("."), "freq1280_clusters");
	}
	
	public static void step15() {
		Chart newChart = Chart.readSerializedChart(new File("freq1280_power_vs_numclusters.ser"));
		newChart.removeDataSeries("ordered_freq");
		newChart.renameSeries("unplanned", "uncoordinated");
		newChart.renameSeries("ordered_freq_coord", "coordinated");

		newChart.format.setTitle("1280 Agents Divided into Hierarchical Clusters Based on Compressor Cycle Length");
		newChart.format.setYAxisTitle("Peak Power (kW)");
		newChart.format.setXAxisTitle("Number of Clusters");

		newChart.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		newChart.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		newChart.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		newChart.format.setMargins(50, 30, 75, 75);

		newChart.scaleYValues(.001);
		newChart.format.setDrawErrorBars("coordinated");
		newChart.format.setDrawErrorRegion("uncoordinated");
		newChart.format.setDrawLegend(true);
		newChart.format.setDrawSymbol(true);

		newChart.saveImageAndSerializedChart(new File("."), "h_freq1280_clusters");
	}
	
	public static void step16() {

		ArrayList<CoolRoom> rooms = CoolRoom.read(new File("640_coolrooms.ser"));
		// Uses 16 clusters, and setExampleSize(16) equals the upper bound of the loop in
		// step17_loop, which reads aggexmp_aggregation.ser.
		Node[] nodes = ExperimentController.generateNodes(16, rooms, true, true, "aggexmp", 1);
		ExperimentController ec = (ExperimentController) nodes[nodes.length - 1];
		ec.setExampleSize(16);
	
		Mother m = new Mother();
		NetworkConstraints network = new NetworkConstraints();
		m.startExperiment(nodes, network, 1);
	}
	
	public static void step17() {
		// Writes 16 images: tests 1 to 8 as next plans, then tests 1 to 8 again as aggregates,
		// saved as test_<n>_false and test_<n>_true.
		for (int i = 1; i <= 8; i++) {
			step17_loop(i, false);
		}
		for (int i = 1; i <= 8; i++) {
			step17_loop(i, true);
		}
	}
	
	/**
	 * Each call rereads the file, so removals made by one call never carry into the next.
	 */
	public static void step17_loop(int keep, boolean agg) {
		Chart newChart = Chart.readSerializedChart(new File("aggexmp_aggregation.ser"));
		// keep only the series of test "keep" (plans or aggregates), remove all others
		for (int i = 1; i <= 16; i++) {
			// For keep=3 and agg=false, at i=3 this block renames 3_p and 3_u while the second
			// block removes 3_uagg and 3_pagg; every other i loses all four of its series.
			if (i == keep && !agg) {
				newChart.renameSeries(keep + "_p", "planned");
				newChart.renameSeries(keep + "_u", "unplanned");
			} else {
				newChart.removeDataSeries(i + "_u");
				newChart.removeDataSeries(i + "_p");
			}
			if (i == keep && agg) {
				newChart.renameSeries(keep + "_uagg", "unplanned aggregate");
				newChart.renameSeries(keep + "_pagg", "planned aggregate");
			} else {
				newChart.removeDataSeries(i + "_uagg");
				newChart.removeDataSeries(i + "_pagg");
			}
		}
		if (agg) {
			newChart.format.setTitle("Test " + keep + " aggregate");
		} else {
			newChart.format.setTitle("Test " + keep + " next plan");
		}
		newChart.format.setYAxisTitle("Power (kW)");
		newChart.format.setXAxisTitle("Time");

		newChart.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		newChart.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		newChart.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		newChart.format.setMargins(50, 30, 75, 75);
		// The wide, short size is set only for these per-test charts.
		newChart.format.setSize(700, 200);

		newChart.scaleYValues(.001);
		newChart.saveImageAndSerializedChart(new File("."), "test_" + keep + "_" + agg);
	}
	
	public static void step18() {

		// Asks for 500 fridges of 120-minute plans with 8 plans each; generateFridges stops when
		// the data runs out, so fewer may come back, hence the printed count.
		ArrayList<FridgeData> rooms = FridgeData.generateFridges(120, 500, 8);
		for (FridgeData d : rooms) {
			d.check();
		} 
		System.out.println("got " + rooms.size() + " fridges");
		// This overload takes one boolean fewer than the CoolRoom calls; the fridge_ prefix names
		// the files step19 reads.
		Node[] nodes = ExperimentController.generateNodes(1, rooms, true, "fridge_", 1);
		ExperimentController ec = (ExperimentController) nodes[nodes.length - 1];
		ec.setPrintSize(1);
		
		Mother m = new Mother();
		NetworkConstraints network = new NetworkConstraints();
		
		m.startExperiment(nodes, network, 1);
	}
	
	public static void step19() {
		Chart c1 = Chart.readSerializedChart(new File("fridge_random_individual_aggregate.ser"));
		Chart c2 = Chart.readSerializedChart(new File("fridge_random_planned_aggregate.ser"));
		Chart newChart = c1.combine(c2);
		newChart.renameSeries("individual", "uncoordinated");
		newChart.renameSeries("planned", "coordinated");
		// The count in the title is fixed text, not derived from the number of fridges returned.
		newChart.format.setTitle("Aggregate Power, 94 Refrigerators");
		newChart.format.setYAxisTitle("Power (kW)");
		newChart.format.setXAxisTitle("Time (minutes)");
		
		newChart.format.setTitleFont(new Font("Serif", Font.BOLD, 16));
		newChart.format.setaxisTitleFont(new Font("Serif", Font.BOLD, 14));
		newChart.format.setValuesFont(new Font("Serif", Font.BOLD, 12));
		newChart.format.setMargins(50, 30, 75, 75);
		
		newChart.scaleYValues(.001);
		newChart.saveImageAndSerializedChart(new File("."), "fridge_example_aggregate");
	}
	
	/**
	 * Only step15 runs; change this call to run another step, keeping the file dependencies
	 * between steps in mind.
	 */
	public static void main(String[] command) {
		step15();
	}
	

}
