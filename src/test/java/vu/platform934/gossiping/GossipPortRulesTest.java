/*
 * Checks each gossip port variant against a RecordingNode that keeps every message sent and takes
 * or refuses sends as its accept flag says. A helper attaches a port to that node, sets its cache
 * and gossip sizes and fills its cache; items are aged by calling increaseAge as often as asked;
 * cache contents are compared as sorted node IDs. Tests then call doSwap or handleSwapMessage and
 * inspect the cache and the node's sent list.
 */
package vu.platform934.gossiping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.junit.Test;

import vu.platform934.emulation.Address;
import vu.platform934.emulation.RecordingNode;

public class GossipPortRulesTest {

	/**
	 * Each test method runs on a new instance of this class, so each starts with an empty sent
	 * list and zero end requests.
	 */
	private RecordingNode node = new RecordingNode(0);

	private <P extends GossipPortRandom> P port(P p, int cacheSize, int gossipSize, Item... items) {
		node.addPort(p);
		p.cacheSize = cacheSize;
		p.gossipSize = gossipSize;
		for (Item i : items) {
			p.addCacheItem(i);
		}
		return p;
	}

	private static Item item(int id, int age) {
		Item i = new Item(new Address(id, 1), id);
		for (int a = 0; a < age; a++) {
			i.increaseAge();
		}
		return i;
	}

	private static SwapMessage swap(boolean isReply, Item... items) {
		return new SwapMessage(new Address(0, 1), new Address(9, 1),
				new LinkedList<Item>(Arrays.asList(items)), isReply);
	}

	private static ArrayList<Integer> ids(Collection<Item> items) {
		ArrayList<Integer> l = new ArrayList<Integer>();
		for (Item i : items) {
			l.add(i.nodeID);
		}
		Collections.sort(l);
		return l;
	}

	private SwapMessage sent(int index) {
		return (SwapMessage) node.sent.get(index);
	}

	@Test
	public void version1MergeKeepsNoSelfNorSecondEntry() {
		GossipPortVersion1 p = port(new GossipPortVersion1(5), 10, 3, item(1, 0), item(2, 0));
		// Node 0 is the port's own node, so its entry is dropped, as are the repeat of 1 and the
		// second 3; a request that is not a reply is answered with a reply.
		p.handleSwapMessage(swap(false, item(0, 0), item(1, 0), item(3, 0), item(3, 0)));
		assertEquals(Arrays.asList(1, 2, 3), ids(p.cache));
		assertTrue(sent(0).isReply);
	}

	@Test
	public void version2AgesEachRoundAndOverflowDropsOldest() {
		Item b = item(2, 0);
		// Ages are 2, 0, 1; one round raises each by one.
		GossipPortVersion2 p = port(new GossipPortVersion2(5), 3, 2, item(1, 2), b, item(3, 1));
		p.doSwap();
		assertEquals(1, b.getAge());
		Item d = item(4, 5);
		p.handleSwapMessage(swap(true, d, item(5, 0)));
		// Cache size 3 with two new entries: items 1 and 3, older than 2 after the round, are the
		// ones dropped.
		assertEquals(Arrays.asList(2, 4, 5), ids(p.cache));
		Item cached = p.cache.get(1);
		// The cache holds a fresh item with age 0, not the incoming one with age 5.
		assertNotSame(d, cached);
		assertEquals(0, cached.getAge());
	}

	@Test
	public void version3EntriesSentLeaveTheCache() {
		GossipPortVersion3 p = port(new GossipPortVersion3(5), 10, 3, item(1, 0), item(2, 0),
				item(3, 0), item(4, 0), item(5, 0));
		p.handleSwapMessage(swap(false, item(6, 0), item(7, 0)));
		LinkedList<Item> reply = sent(0).items;
		assertEquals(2, reply.size());
		assertEquals(5, p.cache.size());
		assertTrue(ids(p.cache).containsAll(Arrays.asList(6, 7)));
		// The two replied entries make room for the two received, so the cache stays at five.
		assertTrue(Collections.disjoint(ids(p.cache), ids(reply)));
	}

	@Test
	public void eddyPartnerIsOldestAndLeavesTheCache() {
		Item oldest = item(2, 3);
		// Ages are 0, 3, 1, so item 2 is the partner.
		GossipPortEddy p = port(new GossipPortEddy(5), 10, 3, item(1, 0), oldest, item(3, 1));
		p.doSwap();
		assertEquals(oldest.getAddress(), sent(0).to());
		assertEquals(Arrays.asList(1, 3), ids(p.cache));
		// The message holds the own node 0 plus the two entries left.
		assertEquals(Arrays.asList(0, 1, 3), ids(sent(0).items));
		assertEquals(1, p.cache.getFirst().getAge());
	}

	@Test
	public void cyclonFillsFreeSlotsThenReplacesEntriesSent() {
		GossipPortCyclon p = port(new GossipPortCyclon(5), 4, 3, item(1, 0), item(2, 3),
				item(3, 0), item(4, 0));
		p.doSwap();
		SwapMessage request = sent(0);
		// Item 2, with age 3, is the oldest and becomes the partner.
		assertEquals(new Address(2, 1), request.to());
		LinkedList<Item> entriesSent = new LinkedList<Item>(request.items);
		Item me = entriesSent.removeLast();
		assertEquals(0, me.nodeID);
		assertEquals(0, me.getAge());
		assertEquals(2, entriesSent.size());

		p.handleSwapMessage(swap(true, item(0, 0), item(1, 0), item(5, 0), item(6, 0)));
		ArrayList<Integer> expected = new ArrayList<Integer>(Arrays.asList(1, 3, 4, 5, 6));
		// After the partner leaves one slot is free; 5 fills it and 6 is expected to replace the
		// first entry sent, leaving four entries.
		expected.remove((Integer) entriesSent.getFirst().nodeID);
		assertEquals(expected, ids(p.cache));
	}

	@Test
	public void trackerAsksForTheEndOnceItsSwapsAreSpent() {
		GossipPortRandom p = port(new GossipPortRandom(1), 10, 3, item(1, 0), item(2, 0));
		p.startTracking();
		p.doSwap();
		p.doSwap();
		p.receiveMessage(swap(true, item(3, 0)));
		// A port built with 1 asks for the end exactly once after two swaps and one reply.
		assertEquals(1, node.endRequests);
	}

	@Test
	public void refusedSendIsRetriedOrSentToAPastPartner() {
		GossipPortRandom random = port(new GossipPortRandom(5), 10, 3, item(1, 0), item(2, 0),
				item(3, 0));
		node.accept = false;
		random.doSwap();
		// The plain random port tries once after a refusal.
		assertEquals(1, node.sent.size());

		// A new node is needed because port attaches each port to the current node field.
		node = new RecordingNode(0);
		node.accept = false;
		port(new GossipPortRandomRetry(5), 10, 3, item(1, 0), item(2, 0), item(3, 0)).doSwap();
		assertEquals(2, node.sent.size());

		node = new RecordingNode(0);
		GossipPortRandomFallback fallback = port(new GossipPortRandomFallback(5), 10, 3,
				item(1, 0), item(2, 0), item(3, 0));
		fallback.doSwap();
		Address pastPartner = sent(0).to();
		node.accept = false;
		fallback.doSwap();
		// One accepted send, one refused, then one more to the partner of the accepted swap.
		assertEquals(3, node.sent.size());
		assertEquals(pastPartner, sent(2).to());
	}
}
