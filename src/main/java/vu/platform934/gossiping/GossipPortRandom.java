package vu.platform934.gossiping;

import java.io.Serializable;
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

	@SuppressWarnings("unchecked")
	public GossipPortRandom(int numSwaps) {
		super(numSwaps);
		fallbackCache = new LinkedList<Item>();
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
		Item obj = fallbackCache.get(i); // get random outgoing Item

		return obj;
	}

	private void addToFallbackCache(Item it) {
		fallbackCache.add(it);
		// Overflow evicts a random entry, which may be the one just added.
		while (fallbackCache.size() > fallbackCacheSize) {
			int i = (int) (Math.random() * fallbackCache.size());
			@SuppressWarnings("unused")
			Object obj = fallbackCache.remove(i);
		}
	}

	@SuppressWarnings("unchecked")
	protected synchronized void doSwap() {
		triedSwap();
		if (cacheEmpty()) {
			System.out.println(myAddress.toString()
					+ " got next ping when cache is empty" + cache.size());
			// delay time
			setPing("", timePeriod, TimeUnit.MILLISECONDS);
			return;
		}
		LinkedList<Item> swapItems = getRandomCacheItems(gossipSize);
		// The cache is non-empty here, so the list has at least one item. Its first random pick
		// becomes the partner and is not sent. With gossipSize 30, that gives 29 others plus this
		// node.
		Item swapPartner = swapItems.removeFirst();
		Item me = new Item(myAddress, myNode.myID);
		swapItems.add(me);
		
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

		// delay time
		setPing("", timePeriod, TimeUnit.MILLISECONDS);
	}

	@SuppressWarnings("unchecked")
	protected synchronized void handleSwapMessage(SwapMessage m) {
		if (!m.isReply) {
			// Reply items are drawn before merging, so the received items are not echoed back.
			// Replies get no answer, which ends the exchange.
			LinkedList<Item> swapItems = getRandomCacheItems(m.items.size());
			myNode.sendMessage(new SwapMessage(m.from(), myAddress, swapItems,
					true));
		}
		cache.addAll(m.items);
		// Example: 100 cached plus 30 received gives diff 30 random removals, which may drop new
		// items.
		int diff = cache.size() - cacheSize;
		if (diff > 0) {
			removeRandomCacheItems(diff);
		}
	}

	public String getName() {
		return name;
	}
}
