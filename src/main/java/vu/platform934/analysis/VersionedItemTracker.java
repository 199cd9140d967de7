package vu.platform934.analysis;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * In the data gathering hubs, it's interesting to know when new data is arriving and when
 * we've seen it all before. This class accumulates data and then creates neat graphs of the
 * information gathering process.
 */
public class VersionedItemTracker {
	/**
	 * Must be positive: itemSeen takes totalCount % numItems, which throws ArithmeticException for
	 * 0, and calculateMetric3 divides by it.
	 */
	int numItems;
	int newItemCount;
	int newVersionCount;
	int totalCount;

	/**
	 * Gets its key in the same step as itemCounts, so an ID with a count always has a version. The
	 * assert in itemSeen relies on this.
	 */
	HashMap<Integer, Integer> latestVersion;
	HashMap<Integer, Integer> itemCounts;

	/**
	 * Keyed by totalCount at each 100-sighting snapshot, with values from 0 to 100.
	 */
	HashMap<Integer, Double> percentageNewItems;
	HashMap<Integer, Double> percentageNewVersions;

	/**
	 * Keyed by totalCount, with one entry every numItems sightings.
	 */
	HashMap<Integer, Double> metric3;

	/**
	 * 
	 * @param numItems
	 *            most items this thing should ever see
	 */
	public VersionedItemTracker(int numItems) {
		this.numItems = numItems;

		newItemCount = 0;
		newVersionCount = 0;
		totalCount = 0;

		latestVersion = new HashMap<Integer, Integer>();
		itemCounts = new HashMap<Integer, Integer>();

		percentageNewItems = new HashMap<Integer, Double>();
		percentageNewVersions = new HashMap<Integer, Double>();

		metric3 = new HashMap<Integer, Double>();
	}

	/**
	 * this is called when a thing with a version is seen; if we've never seen the item
	 * before, it's new and a version is new; if we've seen the item before, and the current version
	 * is higher than the latest one recorded, then we say that the information is new. this method
	 * should be called once per incoming message, item pair.
	 */
	public void itemSeen(int itemID, int version) {
		// Incremented before the snapshot checks below, so this sighting is counted and the first
		// snapshot lands at exactly 100.
		totalCount++;
		Integer count = itemCounts.get(itemID);
		Integer currentVersion;
		if (count == null) {
			// you haven't seen me before
			newItemCount++;
			newVersionCount++;
			itemCounts.put(itemID, 1);
			latestVersion.put(itemID, version);
		} else {
			itemCounts.put(itemID, count + 1);
			currentVersion = latestVersion.get(itemID);
			assert currentVersion != null;
			// Only a strictly higher version counts as new information. An equal or older version
			// is treated as seen before.
			if (version > currentVersion) {
				newVersionCount++;
				latestVersion.put(itemID, version);
			}
		}
		// every 100 iterations, store percentages
		if (totalCount % 100 == 0) {
			// The 100.0 forces floating division. For example, 30 new items after 100 sightings
			// gives 30.0.
			double percentage = ((newItemCount * 100.0) / totalCount);
			percentageNewItems.put(totalCount, percentage);
			percentage = ((newVersionCount * 100.0) / totalCount);
			percentageNewVersions.put(totalCount, percentage);
		}
		// calculate statistics a few times per run
		if (totalCount % numItems == 0) {
			metric3.put(totalCount, calculateMetric3());
		}
	}

	/**
	 * calculates metric3, describing how spread out items are; lower is flatter, higher is more
	 * spread out
	 * 
	 * @return average relative difference from the expected count
	 */
	public double calculateMetric3() {
		// we're going to use the expected average of a uniform
		// distribution as the ideal
		double sum = 0.0;
		// Uniform share per item. For example, 200 sightings over 50 items gives 4.0.
		double expected = ((1.0 * totalCount) / numItems);
		// Only IDs 0..numItems-1 are scored. Sightings of other IDs still raise totalCount and so
		// the expected value.
		for (int i = 0; i < numItems; i++) {
			Integer count = itemCounts.get(i);
			// An ID never seen adds exactly 1.0 to the sum.
			if (count == null) {
				count = 0;
			}
			// how different is the number of times this item appeared from the expected?
			double diff = Math.abs(count - expected) / expected;
			// For example, count 6 against an expected 4.0 adds 0.5.
			sum += diff;
		}
		// return average difference from expected, 0 is flatter, > 0 is more spread out
		return sum / numItems;
	}

	/**
	 * Plots times seen per item ID and saves the image as name + "CountDistribution".
	 */
	public void graphItemCountDistribution(String name) {

		// convert map into sorted list
		LinkedList<Map.Entry<Integer, Integer>> entries = new LinkedList<Map.Entry<Integer, Integer>>(
				itemCounts.entrySet());
		// HashMap iteration order is unspecified, so entries are sorted by ascending key to plot
		// in ID order.
		Collections.sort(entries, new Comparator<Map.Entry<Integer, Integer>>() {
			public int compare(Map.Entry<Integer, Integer> e1,
					Map.Entry<Integer, Integer> e2) {
				return (e1.getKey() - e2.getKey());
			}
		});

		Chart chart = new Chart("Distribution of Number of Time and Item was Seen", "Item ID",
				"Times Seen");
		chart.startAxesAtZero();
		chart.format.setLines(false);
		chart.addDataSeries(name);
		for (Map.Entry<Integer, Integer> e : entries) {
			chart.addPoint(name, e.getKey(), e.getValue());
		}
		chart.saveImage(name + "CountDistribution");

	}

	/**
	 * graphs the percentage of items that have never been seen before over time
	 * 
	 * @param name
	 *            name to give the graph, used for the saved image name
	 */
	public void graphPercentageNewItems(String name) {
		Chart chart = new Chart("Percentage of items seen that were new", "Time",
				"Percentage New Items");
		chart.startAxesAtZero();

		chart.addDataSeries(name);

		// convert map into sorted list
		LinkedList<Map.Entry<Integer, Double>> entries = new LinkedList<Map.Entry<Integer, Double>>(
				percentageNewItems.entrySet());
		// Sorted by totalCount so the series plots in time order.
		Collections.sort(entries, new Comparator<Map.Entry<Integer, Double>>() {
			public int compare(Map.Entry<Integer, Double> e1,
					Map.Entry<Integer, Double> e2) {
				return (e1.getKey() - e2.getKey());
			}
		});
		for (Map.Entry<Integer, Double> e : entries) {
			chart.addPoint(name, e.getKey(), e.getValue());
		}
		chart.saveImage(name + "NewItems");
	}

	/**
	 * same as percentage new items, but for versions
	 * 
	 * @param name
	 *            name to give the graph, used for the saved image name
	 */
	public void graphPercentageNewInformation(String name) {
		Chart chart = new Chart("Percentage of received information that was new", "Time",
				"Percentage New Information");
		chart.startAxesAtZero();
		chart.addDataSeries(name);

		// convert map into sorted list
		LinkedList<Map.Entry<Integer, Double>> entries = new LinkedList<Map.Entry<Integer, Double>>(
				percentageNewVersions.entrySet());
		// Sorted by totalCount so the series plots in time order.
		Collections.sort(entries, new Comparator<Map.Entry<Integer, Double>>() {
			public int compare(Map.Entry<Integer, Double> e1,
					Map.Entry<Integer, Double> e2) {
				return (e1.getKey() - e2.getKey());
			}
		});
		for (Map.Entry<Integer, Double> e : entries) {
			chart.addPoint(name, e.getKey(), e.getValue());
		}
		chart.saveImage(name + "NewInformation");
	}

	/**
	 * graphs metric3 over time
	 * 
	 * @param name
	 *            name to give the graph, used for the saved image name
	 */
	public void graphMetric3(String name) {
		Chart chart = new Chart("Similarity to expected stream from uniform random process",
				"Time", "Metric3");

		chart.addDataSeries(name);

		// convert map into sorted list
		LinkedList<Map.Entry<Integer, Double>> entries = new LinkedList<Map.Entry<Integer, Double>>(
				metric3.entrySet());
		// Sorted by totalCount so the series plots in time order.
		Collections.sort(entries, new Comparator<Map.Entry<Integer, Double>>() {
			public int compare(Map.Entry<Integer, Double> e1,
					Map.Entry<Integer, Double> e2) {
				return (e1.getKey() - e2.getKey());
			}
		});

		for (Map.Entry<Integer, Double> e : entries) {
			chart.addPoint(name, e.getKey(), e.getValue());
		}
		chart.saveImage(name + "Metric3");
	}
}
