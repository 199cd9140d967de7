/*
 * Holds a gossip port's cache of Items and its counters, and gives subclasses the sampling,
 * removal and ageing helpers their swaps use. An incoming SwapMessage increments swapCount, feeds
 * tracking statistics when tracking is on, then goes to handleSwapMessage; other messages go to
 * the base Port. start turns tracking on for node 0 before the first doSwap, and the tracker asks
 * for the simulation to end once sentCount reaches numSwaps.
 */
package vu.platform934.gossiping;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

import vu.platform934.analysis.GossipCharts;
import vu.platform934.emulation.Address;
import vu.platform934.emulation.Message;
import vu.platform934.emulation.Port;

public class GossipPort extends Port implements Serializable {
	private static final long serialVersionUID = -3661939300857435558L;
	private static final Logger logger = Logger
			.getLogger(GossipPort.class);

	static String name = "Gossip";
	LinkedList<Item> cache;
	public int cacheSize = 100;
	int gossipSize = 30;
	long sentCount = 0;
	long swapCount = 0;
	int numSwaps = 500;
	boolean trackingOn = false;
	int numTrackers = 0;
	GossipCharts<Integer> stats;

	public GossipPort(int numSwaps) {
		this.numSwaps = numSwaps;
		cache = new LinkedList<Item>();
	}

	public void triedSwap() {
		sentCount++;
		if (sentCount == numSwaps) {
		}
	}

	/**
	 * These are empty hooks; GossipPortRandom overrides doSwap and handleSwapMessage with the
	 * actual exchange.
	 */
	protected void doSwap() {

	}

	protected void handleSwapMessage(SwapMessage m) {
	}

	public void start() {
		startTracking();
		doSwap();
	}

	public void startTracking() {
		// Only node 0 turns tracking on here, and numTrackers 1 is the value it passes to
		// requestSimulationEnd.
		if (myNode.myID == 0) {
			setTracking(true);
			numTrackers = 1;
		}
	}

	@Override
	public LinkedList<Address> getAddresses() {
		// Adds each cache entry's address to the base list; nothing removes duplicates, so a
		// neighbour held twice appears twice.
		LinkedList<Address> l = super.getAddresses();
		Iterator<Item> i = cache.iterator();
		while (i.hasNext()) {
			l.add(i.next().getAddress());
		}
		return l;
	}

	public void setTracking(boolean b) {
		trackingOn = b;
	}

	public void receiveMessage(Message m) {
		Class c = m.getClass();
		if (c == SwapMessage.class) {
			swapCount++;
			if (trackingOn) {
				trackItemTimes((SwapMessage) m);
			}
			handleSwapMessage((SwapMessage) m);
		} else {
			super.receiveMessage(m);
		}

	}

	private void trackItemTimes(SwapMessage m) {
		if (stats == null) {
			// Stats are created lazily on the first tracked message, labelled with the port name,
			// node ID and network name.
			stats = new GossipCharts<Integer>(getName() + myNode.myID
					+ myNode.getHome().getNetworkName());
			logger.debug("starting stats " + myNode.myID);
		}
		LinkedList<Integer> nodeIDs = new LinkedList<Integer>();
		for (Item i : m.items) {
			nodeIDs.add(i.nodeID);
		}
		stats.giveNextGossipItems(nodeIDs);
		// Logs on every hundredth swap message received, for example when swapCount is 200.
		if (swapCount % 100 == 0) {
			logger.info(myNode.myID + " Turn " + swapCount + " "
					+ stats.getTimeSeries().averageIntervalLength());
		}
		System.out.println("sent count is " + sentCount);
		// The end is requested by every message that arrives once sentCount has reached numSwaps,
		// since several swaps may be tried between two messages.
		if (sentCount >= numSwaps) {
			myNode.requestSimulationEnd(numTrackers);
		}
	}

	public void logStatus() {
		if (stats != null)
			stats.printCharts(new File("."));
	}

	public Item removeRandomCacheItem() {
		if (cache.size() < 1) {
			return null;
		}
		// For example, size 4 and Math.random() 0.6 give index 2; the cast truncates, so the index
		// stays below size.
		int i = (int) (Math.random() * cache.size());
		return cache.remove(i); // get random outgoing Item
	}

	public LinkedList<Item> getRandomCacheItems(int num) {
		LinkedList<Item> items = new LinkedList<Item>();
		// Samples from a copy without replacement, so the cache is untouched and no entry repeats;
		// asking for 30 from a 10-entry cache yields 10.
		LinkedList<Item> cacheCopy = new LinkedList<Item>(cache);
		while (items.size() < num && !cacheCopy.isEmpty()) {
			int i = (int) (Math.random() * cacheCopy.size());
			items.add(cacheCopy.remove(i)); // get random outgoing Item
		}
		return items;
	}

	public LinkedList<Item> removeRandomCacheItems(int num) {
		LinkedList<Item> swapItems = new LinkedList<Item>();
		while (swapItems.size() < num) {
			Item i = removeRandomCacheItem();
			// Stops early once the cache is empty, so the list may be shorter than num.
			if (i == null)
				return swapItems;
			swapItems.add(i);
		}
		return swapItems;
	}

	public Item removeOldestCacheItem() {
		if (cache.size() < 1) {
			return null;
		}
		Item oldest = cache.getFirst();
		for (Item i : cache) {
			// The strict greater-than keeps the earliest entry among those tied for the highest
			// age.
			if (i.getAge() > oldest.getAge()) {
				oldest = i;
			}
		}
		cache.remove(oldest);

		return oldest;
	}

	public boolean cacheFull() {
		return (cache.size() >= cacheSize);
	}

	public boolean cacheEmpty() {
		return (cache.size() == 0);
	}

	public boolean cacheContains(Item it) {
		boolean output = false;
		for (Item i : cache) {
			// Matches on nodeID only, so an entry for the same node under another address counts
			// as present.
			if (i.nodeID == it.nodeID) {
				output = true;
				break;
			}
		}
		return output;
	}

	public void increaseItemAges() {
		for (Item i : cache) {
			i.increaseAge();
		}
	}

	public void addCacheItem(Item i) {
		cache.add(i);
	}

	public LinkedList<Item> getCacheItems() {
		LinkedList<Item> l = new LinkedList<Item>();
		// Returns a new list holding the same Item objects, so changes to the list leave the cache
		// alone, but changes to an item show in both.
		l.addAll(cache);
		return l;
	}

	public String getName() {
		return name;
	}

}
