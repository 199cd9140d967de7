/*
 * Runs the programs' mains on small inputs written to the working directory and checks the files
 * they leave behind. Tests often chain programs: CoolRoom writes rooms, ExperimentController turns
 * them into nodes, and Mother runs those nodes. A jobN prefix on each test's file names keeps the
 * outputs of different tests apart. Where a stale output file could pass a check, the test deletes
 * it before the run.
 */
package vu.platform934.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import vu.platform934.emulation.Mother;
import vu.platform934.emulation.NetworkConstraints;
import vu.platform934.energy.CoolRoom;
import vu.platform934.energy.ExperimentController;
import vu.platform934.energy.ExperimentForSASOPaper;
import vu.platform934.energy.FridgeData;
import vu.platform934.gossiping.GossipNode;

/**
 * Each program as its main joins the classes, in the working directory that Surefire sets.
 */
public class ProgramsTest {

	private static void write(String name, String text) throws IOException {
		FileWriter w = new FileWriter(name);
		w.write(text);
		w.close();
	}

	private static void writePowerFile() throws IOException {
		// Four annual kWh values, written ahead of every CoolRoom call in these tests.
		write("refrigerator_kWh_annum.txt", "350\n420\n515\n610\n");
	}

	private static ArrayList<Double> xValues(Chart chart, String series) {
		ArrayList<Double> xs = new ArrayList<Double>();
		for (ChartPoint p : chart.getDataSeries(series).getPoints()) {
			xs.add(p.getX());
		}
		return xs;
	}

	@Test
	public void coolRoomWritesRoomsThatReadBackWithPlans() throws IOException {
		writePowerFile();
		// Six rooms, each with plans of 25 values, go to job1_rooms.ser, as the read-back below
		// checks.
		CoolRoom.main(new String[] { "-n", "6", "-l", "25", "job1_rooms" });
		ArrayList<CoolRoom> rooms = CoolRoom.read(new File("job1_rooms.ser"));
		assertEquals(6, rooms.size());
		for (CoolRoom r : rooms) {
			assertTrue(r.getPossiblePlans().size() > 1);
			assertEquals(25, r.getCurrentPlan().getValues().size());
		}
	}

	@Test
	public void controllerNodesRunToTheEndUnderMother() throws IOException {
		writePowerFile();
		// Deleting the old chart first makes sure the one read below was written by this run.
		new File("power_vs_numclusters.ser").delete();
		CoolRoom.main(new String[] { "-n", "12", "-l", "20", "job2_rooms" });
		// ExperimentController reads the twelve rooms and writes job2_rooms4ags.ser, which Mother
		// then runs to the end.
		ExperimentController.main(new String[] { "-n", "4", "job2_rooms.ser" });
		Mother.main(new String[] { "job2_rooms4ags.ser" });
		Chart chart = Chart.readSerializedChart(new File("power_vs_numclusters.ser"));
		for (String series : new String[] { "unplanned", "ordered_freq", "ordered_freq_coord" }) {
			// Each series must have points at x = 1, 2 and 4, in that order.
			assertEquals(Arrays.asList(1.0, 2.0, 4.0), xValues(chart, series));
		}
	}

	/**
	 * The timeout stops the loop if a gossip run never reaches its end.
	 */
	@Test(timeout = 60000)
	public void gossipNodesRunToTheEndForEveryPort() {
		for (String port : new String[] { "Random", "RandomRetry", "RandomFallback", "Version1",
				"Version2", "Version3", "Eddy", "Cyclon" }) {
			// Output files are named from the port, a 0 and the job name. The gc file is deleted
			// first so that the check below sees only this run's file.
			String name = port + "0job3_" + port;
			new File(name + "_gc.ser").delete();
			GossipNode.main(new String[] { "-n", "5", "-s", "2", "-p", port, "job3_" + port });
			Mother.main(new String[] { "job3_" + port + ".ser" });
			assertNotNull(port, GossipCharts.readSerialized(new File(name + "_gc.ser")));
			for (String chart : new String[] { "_swp", "_sr" }) {
				Chart c = Chart.readSerializedChart(new File(name + chart + ".ser"));
				assertTrue(port + chart, c.getDataSeries(name).size() > 0);
			}
		}
	}

	@Test
	public void randomGossipChartsCombine() throws IOException {
		RandomGossip.runTrial(20, 100, 5, 20);
		// The second trial writes Random_gc.ser again, so the first trial's file is moved aside.
		Files.move(new File("Random_gc.ser").toPath(), new File("job4_first_gc.ser").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		RandomGossip.runTrial(30, 100, 5, 30);
		GossipCharts.main(new String[] { "-n", "job4", "job4_first_gc.ser", "Random_gc.ser" });
		Chart dt = Chart.readSerializedChart(new File("job4_dt.ser"));
		// There is one series per trial, named by its item count.
		assertEquals(new HashSet<String>(Arrays.asList("Random, 20 items total",
				"Random, 30 items total")), dt.dataSeries.keySet());

		// A missing input is skipped, and the chart is built from the file that does read.
		GossipCharts.main(new String[] { "-n", "job4_one", "job4_missing_gc.ser", "Random_gc.ser" });
		assertEquals(new HashSet<String>(Arrays.asList("Random, 30 items total")), Chart
				.readSerializedChart(new File("job4_one_dt.ser")).dataSeries.keySet());
	}

	@Test
	public void chartMainCombinesAndRenames() {
		Chart a = new Chart("a", "x", "y");
		a.addDataSeries("old");
		a.addPoint("old", 1, 2);
		a.saveSerializedChart(new File("."), "job5_a");
		Chart b = new Chart("b", "x", "y");
		b.addDataSeries("other");
		b.addPoint("other", 3, 4);
		b.saveSerializedChart(new File("."), "job5_b");
		// The -s option renames series old to new, and the title comes from the first chart read.
		Chart.main(new String[] { "-n", "job5", "-s", "old", "new", "job5_a.ser", "job5_b.ser" });
		Chart c = Chart.readSerializedChart(new File("job5.ser"));
		assertEquals(new HashSet<String>(Arrays.asList("new", "other")), c.dataSeries.keySet());
		assertEquals("a", c.format.title);
		assertEquals(2.0, c.getDataSeries("new").getPoint(1.0).getY(), 0.0);

		// With the first file missing, the title comes from the next chart that reads.
		Chart.main(new String[] { "-n", "job5_one", "job5_missing.ser", "job5_b.ser" });
		assertEquals("b", Chart.readSerializedChart(new File("job5_one.ser")).format.title);
	}

	@Test
	public void fridgeDataBuildsFridgesAndSampleChart() throws IOException {
		StringBuilder trace = new StringBuilder();
		// A square wave repeating every 240 rows, 110 rows at 0.55 and 130 at 0.02, with the time
		// column stepping by 10.
		for (int i = 0; i < 20700; i++) {
			trace.append(i * 10).append('\t').append(i % 240 < 110 ? "0.55" : "0.02").append('\n');
		}
		write("fridge_data.txt", trace.toString());
		ArrayList<FridgeData> fridges = FridgeData.generateFridges(120, 500, 8);
		// These arguments give 28 fridges, each with 8 plans of 120 values.
		assertEquals(28, fridges.size());
		assertEquals(8, fridges.get(0).getPossiblePlans().size());
		assertEquals(120, fridges.get(27).getCurrentPlan().getValues().size());
		FridgeData.main(new String[0]);
		Chart sample = Chart.readSerializedChart(new File("fridge_sample.ser"));
		assertEquals(24 * 360, sample.getDataSeries("data").size());
	}

	@Test
	public void paperMainChartsTheClusterRun() throws IOException {
		writePowerFile();
		ArrayList<CoolRoom> rooms = CoolRoom.generateCoolRooms(20, 8, -1);
		// The nodes that generateNodes builds over the 20 rooms run under Mother and write their
		// chart under the freq1280_ prefix, which ExperimentForSASOPaper.main then charts.
		new Mother().startExperiment(ExperimentController.generateNodes(2, rooms, true, false,
				"freq1280_", 1), new NetworkConstraints(), 1);
		Chart run = Chart.readSerializedChart(new File("freq1280_power_vs_numclusters.ser"));
		double peak = run.getDataSeries("ordered_freq_coord").getPoint(1.0).getY();
		ExperimentForSASOPaper.main(new String[0]);
		Chart c = Chart.readSerializedChart(new File("h_freq1280_clusters.ser"));
		assertEquals(new HashSet<String>(Arrays.asList("uncoordinated", "coordinated")),
				c.dataSeries.keySet());
		// The paper chart scales the run's peak by 1/1000, so a peak of 1500 would show as 1.5.
		assertEquals(peak / 1000, c.getDataSeries("coordinated").getPoint(1.0).getY(), 1e-9);
	}
}
