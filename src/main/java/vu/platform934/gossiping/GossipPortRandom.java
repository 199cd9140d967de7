package vu.platform934.gossiping;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class GossipPortRandom extends GossipPort implements Serializable {
	private static final long serialVersionUID = -867503181081250367L;

	static String name = "Random";
	long timePeriod; // delay
	boolean useRetry = false;
	boolean useFallback = false;
	LinkedList<Item> fallbackCache;
	public int fallbackCacheSize = 10;
	/** Version2, Eddy, Cyclon: entries age by one each round, and received ones enter as new Items */
	boolean ageItems = false;
	/** Version2: overflow drops the oldest entries instead of random ones */
	boolean dropOldest = false;
	/** Version1, Cyclon: a merge keeps no entry for this node, nor a second one for a node held */
	boolean skipKnownItems = false;
	/** Version3: the entries a side sends leave its cache */
	boolean moveItems = false;
	/** Eddy, Cyclon: the partner is the oldest entry, and it leaves the cache */
	boolean oldestPartner = false;
	/** Cyclon: received entries go to free slots first, then in place of the entries sent */
	boolean replaceSentItems = false;
	/** the entries of the last swap this port started, merged against its reply */
	LinkedList<Item> lastSent;

	@SuppressWarnings("unchecked")
	public GossipPortRandom(int numSwaps) {
		super(numSwaps);
		fallbackCache = new LinkedList<Item>();
		lastSent = new LinkedList<Item>();
	}

	@SuppressWarnings("unchecked")
	public void start() {
		// 1000 ms between rounds. Each round reschedules the next via setPing, and ping starts the
		// round.
		timePeriod = 1 * 1000; // first delay
		startTracking();
		doSwap();
	}

	public void ping(String note) {
		doSwap();
	}

	private Item getRandomFallbackCacheItem() {
		if (fallbackCache.size() < 1) {
			return null;
		}
		int i = (int) (Math.random() * fallbackCache.size());
		return fallbackCache.get(i); // get random outgoing Item
	}

	private void addToFallbackCache(Item it) {
		fallbackCache.add(it);
		// Overflow evicts a random entry, which may be the one just added.
		while (fallbackCache.size() > fallbackCacheSize) {
			int i = (int) (Math.random() * fallbackCache.size());
			fallbackCache.remove(i);
		}
	}

	@SuppressWarnings("unchecked")
	protected synchronized void doSwap() {
		triedSwap();
		if (ageItems) {
			increaseItemAges();
		}
		if (cacheEmpty()) {
			System.out.println(myAddress.toString()
					+ " got next ping when cache is empty" + cache.size());
			// delay time
			setPing("", timePeriod, TimeUnit.MILLISECONDS);
			return;
		}
		LinkedList<Item> swapItems;
		Item swapPartner;
		if (oldestPartner) {
			swapPartner = removeOldestCacheItem();
			swapItems = getRandomCacheItems(gossipSize - 1);
		} else {
			swapItems = getRandomCacheItems(gossipSize);
			// The cache is non-empty here, so the list has at least one item. Its first random
			// pick becomes the partner and is not sent. With gossipSize 30, that gives 29 others
			// plus this node.
			swapPartner = swapItems.removeFirst();
		}
		Item me = new Item(myAddress, myNode.myID);
		swapItems.add(me);
		lastSent = swapItems;
		
		boolean messageSent = true;
		// If the cache held one entry, only this node is left. Nothing is sent, messageSent stays
		// true, and the partner still enters the fallback cache.
		if (swapItems.size() > 1) {
		messageSent = myNode.sendMessage(new SwapMessage(
					swapPartner.gossipAddr, // destination 
					myAddress, // source
					swapItems, // items to send
					false)); // is reply?
		}
		else {
			System.out.println("No items to swap");
		}
		if (!messageSent) {
			// try another partner
			if (useRetry) {
				// A fresh random draw may pick the same partner again. This second send's result
				// is ignored.
				swapItems = getRandomCacheItems(gossipSize);
				swapPartner = swapItems.removeFirst();
				swapItems.add(me);
				myNode.sendMessage(new SwapMessage(swapPartner.gossipAddr,
						myAddress, swapItems, false));
			} else if (useFallback) {
				swapPartner = getRandomFallbackCacheItem();
				if (swapPartner != null) {
					myNode.sendMessage(new SwapMessage(swapPartner.gossipAddr,
							myAddress, swapItems, false));
				}
			}
		} else {
			// Only partners of sends that were not refused are remembered.
			addToFallbackCache(swapPartner);
		}
		// only the tracking port has stats
		if (stats != null) {
			if (messageSent) {
				stats.reportSuccess();
			} else {
				stats.reportFailure();
			}
			stats.addTimeBasedData();
		}

		// delay time
		setPing("", timePeriod, TimeUnit.MILLISECONDS);
	}

	@SuppressWarnings("unchecked")
	protected synchronized void handleSwapMessage(SwapMessage m) {
		LinkedList<Item> sent = lastSent;
		if (!m.isReply) {
			// Reply items are drawn before merging, so the received items are not echoed back.
			// Replies get no answer, which ends the exchange.
			LinkedList<Item> swapItems = getRandomCacheItems(m.items.size());
			myNode.sendMessage(new SwapMessage(m.from(), myAddress, swapItems,
					true));
			sent = swapItems;
		}
		if (moveItems) {
			cache.removeAll(sent);
		}
		Iterator<Item> replaceable = sent.iterator();
		for (Item i : m.items) {
			if (skipKnownItems && (i.nodeID == myNode.myID || cacheContains(i))) {
				continue;
			}
			// With no free slot, Cyclon drops one of the entries sent to make room, if any is
			// still held, or else the received entry.
			boolean placed = !replaceSentItems || !cacheFull();
			while (!placed && replaceable.hasNext()) {
				placed = cache.remove(replaceable.next());
			}
			if (placed) {
				// Where ages matter, each cache ages its own entries.
				cache.add(ageItems ? new Item(i.gossipAddr, i.nodeID) : i);
			}
		}
		// Example: 100 cached plus 30 received gives diff 30 random removals, which may drop new
		// items.
		int diff = cache.size() - cacheSize;
		if (diff > 0) {
			if (dropOldest) {
				for (int i = 0; i < diff; i++) {
					removeOldestCacheItem();
				}
			} else {
				removeRandomCacheItems(diff);
			}
		}
	}

	public String getName() {
		return name;
	}
}
