/*
 * Checks analysis helpers against small hand-worked inputs, from interval statistics and bucketing
 * to chart axes and reading saved charts back; only the last test writes files, and it writes them
 * into the working directory.
 */
package vu.platform934.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import vu.platform934.energy.PowerSequence;

public class AnalysisRulesTest {

	@Test
	public void timeSeriesMeasuresIntervalsFromLatestSighting() {
		TimeSeries<String> series = new TimeSeries<String>();
		// A first sighting gives -1; later ones give the time since the latest sighting, 5 - 0 and
		// then 7 - 5.
		assertEquals(-1.0, series.itemSeenTime("a", 0), 0.0);
		assertEquals(5.0, series.itemSeenTime("a", 5), 0.0);
		assertEquals(2.0, series.itemSeenTime("a", 7), 0.0);
		series.itemSeenTime("b", 8);
		// The first sighting of b adds no interval, so the average stays (5 + 2) / 2 while two
		// items are counted.
		assertEquals(3.5, series.averageIntervalLength(), 0.0);
		assertEquals(14.5, series.varienceIntervalLength(), 0.0);
		assertEquals(2, series.numberOfIndvidualItemsSeen());
		assertEquals("2.0 1\n5.0 1\n", series.getIntervalDistribution());
		assertEquals(0.0, new TimeSeries<String>().averageIntervalLength(), 0.0);
	}

	@Test
	public void collectionOfDoublesDistributionAndScaling() {
		CollectionOfDoubles c = new CollectionOfDoubles();
		for (double d : new double[] { 37.5, 30, 31, 39.9, 35, 5 }) {
			c.addValue(d);
		}
		// Buckets of width 10 put 5 under 0.0 and the five values from 30 to 39.9 under 30.0.
		assertEquals("0.0 1\n30.0 5\n", c.getDistribution(10));
		c.factor(2);
		assertEquals(79.8, c.getMaximumValue(), 1e-9);
		assertEquals(10.0, c.getMinimumValue(), 0.0);
	}

	@Test
	public void versionedItemTrackerCountsNewItemsVersionsAndSpread() {
		VersionedItemTracker tracker = new VersionedItemTracker(1000);
		// Items 0 to 29 come first with version 1, then with version 2: 30 of the 100 sightings
		// bring a new item, and 60 bring a new item or a new version.
		for (int i = 0; i < 100; i++) {
			tracker.itemSeen(i % 30, i < 30 ? 1 : 2);
		}
		assertEquals(30.0, tracker.percentageNewItems.get(100), 0.0);
		assertEquals(60.0, tracker.percentageNewVersions.get(100), 0.0);

		VersionedItemTracker spread = new VersionedItemTracker(2);
		spread.itemSeen(0, 0);
		spread.itemSeen(0, 0);
		spread.itemSeen(0, 0);
		spread.itemSeen(1, 0);
		assertEquals(0.5, spread.metric3.get(4), 0.0);
	}

	@Test
	public void chartDataSeriesAveragesPointsAndSortsByX() {
		ChartDataSeries s = new ChartDataSeries("s");
		// Points sharing x = 1.0 merge, with y averaging (2 + 4 + 9) / 3 = 5, and the later point
		// at x = 0.5 still sorts first.
		s.addPoint(1.0, 2);
		s.addPoint(1.0, 4);
		s.addPoint(1.0, 9);
		s.addPoint(0.5, 1);
		ArrayList<ChartPoint> points = s.getPoints();
		assertEquals(0.5, points.get(0).getX(), 0.0);
		assertEquals(5.0, points.get(1).getY(), 0.0);
		assertEquals(9.0, s.maxY, 0.0);
		// Scaling halves the minimum, average and maximum alike: 2, 5 and 9 become 1, 2.5 and 4.5.
		s.factorY(0.5);
		assertEquals(Arrays.asList(1.0, 2.5, 4.5), Arrays.asList(points.get(1).getMinY(),
				points.get(1).getY(), points.get(1).getMaxY()));
	}

	@Test
	public void axesSpanFlatSeriesAndLabelSmallValues() {
		// A flat series, at zero or below it, must still get a non-empty axis range that holds its
		// value.
		for (double y : new double[] { 0, -4 }) {
			Chart chart = new Chart("t", "x", "y");
			chart.addDataSeries("s");
			chart.addPoint("s", 1, y);
			chart.addPoint("s", 2, y);
			chart.createImage();
			assertTrue(chart.coord.minY <= y && y <= chart.coord.maxY);
			assertTrue(chart.coord.yAxisInterval > 0 && chart.coord.minY < chart.coord.maxY);
		}
		Chart chart = new Chart("t", "x", "y");
		assertEquals(0.05, chart.round(0.05, 2), 0.0);
		assertEquals(0.0012, chart.round(0.0012345, 2), 0.0);
		assertEquals(12.346, chart.round(12.3456, 2), 0.0);
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void readSerializedChartRefusesClassesFromOutsideItsPackages() {
		Chart chart = new Chart("t", "x", "y");
		chart.format.setDrawErrorBars("s");
		chart.saveSerializedChart(new File("."), "rules_chart");
		assertNotNull(Chart.readSerializedChart(new File("rules_chart.ser")));
		((ArrayList) chart.format.errorBars).add(new PowerSequence(0));
		chart.saveSerializedChart(new File("."), "rules_foreign");
		assertNull(Chart.readSerializedChart(new File("rules_foreign.ser")));
	}
}
