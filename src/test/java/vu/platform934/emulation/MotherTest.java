/*
 * Drives Mother with anonymous Node and Port subclasses whose start, receiveMessage and ping hooks
 * record what happens and request the end. Those requests let startExperiment return, so the
 * records can be checked afterwards. Every run uses one worker thread.
 */
package vu.platform934.emulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MotherTest {

	@Test
	public void messageReachesItsPortAndUnknownOrRefusedSendsFail() {
		final ArrayList<Message> received = new ArrayList<Message>();
		final ArrayList<Boolean> results = new ArrayList<Boolean>();
		// The second port of node 0 gets address 0:2, so delivery must pick the port by its exact
		// address rather than the first port.
		final Port target = new Port() {
			public void receiveMessage(Message m) {
				received.add(m);
				myNode.requestSimulationEnd(1);
			}
		};
		Node a = new Node(0);
		a.addPort(new Port());
		a.addPort(target);
		Node b = new Node(1) {
			public void start() {
				// Node 7 does not exist, so deliver returns false without scheduling anything.
				results.add(sendMessageFromMeTo(new Message(null, null, false), new Address(7, 0)));
				results.add(sendMessageFromMeTo(new Message(null, null, false), target.getAddress()));
			}
		};
		new Mother().startExperiment(new Node[] { a, b }, new NetworkConstraints(), 1);
		assertEquals(Arrays.asList(false, true), results);
		assertEquals(1, received.size());
		// sendMessageFromMeTo stamps b's own address, 1:0, as the sender.
		assertEquals(b.getAddress(), received.get(0).from());

		results.clear();
		NetworkConstraints refusing = new NetworkConstraints();
		refusing.refusalRate = 1.0;
		Node c = new Node(0) {
			public void start() {
				results.add(sendMessageFromMeTo(new Message(null, null, false), getAddress()));
				// With a refusal rate of 1.0 every send is refused, so nothing arrives and the
				// node must end the run itself.
				requestSimulationEnd(1);
			}
		};
		new Mother().startExperiment(new Node[] { c }, refusing, 1);
		assertEquals(Arrays.asList(false), results);
	}

	@Test
	public void pingFiresAndRunEndsAfterNRequests() {
		final ArrayList<String> notes = new ArrayList<String>();
		final ArrayList<Node> logged = new ArrayList<Node>();
		final Port p = new Port() {
			public void ping(String note) {
				notes.add(note);
				myNode.requestSimulationEnd(2);
			}
		};
		Node n = new Node(0) {
			public void start() {
				p.setPing("later", 50, TimeUnit.MILLISECONDS);
				// Two requests are needed, so the run cannot end before the ping, 50 ms later,
				// adds the second one.
				requestSimulationEnd(2);
			}

			public void logStatus() {
				logged.add(this);
			}
		};
		n.addPort(p);
		long begin = System.currentTimeMillis();
		new Mother().startExperiment(new Node[] { n }, new NetworkConstraints(), 1);
		assertEquals(Arrays.asList("later"), notes);
		assertTrue(System.currentTimeMillis() - begin >= 50);
		assertSame(n, logged.get(0));
	}

	@Test(timeout = 10000)
	public void taskThatThrowsEndsTheRun() {
		Node n = new Node(0) {
			public void start() {
				throw new IllegalStateException("broken node");
			}
		};
		// Mother's task wrapper catches the throw and ends the run; without that, this call would
		// wait until the timeout.
		new Mother().startExperiment(new Node[] { n }, new NetworkConstraints(), 1);
	}

	@Test
	public void portsNeverReuseAnAddress() {
		Node n = new Node(3);
		Port first = new Port();
		n.addPort(first);
		n.removeAllPorts();
		Port second = new Port();
		n.addPort(second);
		// The node's address is 3:0 and the first port's is 3:1. Because nextPort survives
		// removeAllPorts, the second port gets 3:2.
		assertNotEquals(first.getAddress(), second.getAddress());
		assertNotEquals(n.getAddress(), second.getAddress());
	}
}
