package vu.platform934.emulation;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * An in-process, real-time network emulator. The Mother holds the nodes of one experiment and runs
 * their start, every message delivery and every ping as a task on a pool of worker threads, until
 * the nodes have asked for the end.
 */
public class Mother {
	private static final Logger logger = Logger.getLogger(Mother.class);

	private String networkName = "network";
	private HashMap<Integer, Node> nodes;
	private NetworkConstraints network;
	private ScheduledExecutorService workers;
	private CountDownLatch ended;
	private int endRequests;

	public Mother() {
	}

	public String getNetworkName() {
		return networkName;
	}

	/**
	 * Runs an experiment and returns once it has ended, after calling logStatus on every node.
	 * 
	 * @param nodes
	 *            the nodes of the network
	 * @param network
	 *            what the network imposes on messages
	 * @param threads
	 *            how many worker threads run the tasks
	 */
	public void startExperiment(Node[] nodes, NetworkConstraints network, int threads) {
		this.network = network;
		this.nodes = new HashMap<Integer, Node>();
		ended = new CountDownLatch(1);
		endRequests = 0;
		workers = Executors.newScheduledThreadPool(threads);
		for (Node n : nodes) {
			n.setHome(this);
			this.nodes.put(n.myID, n);
		}
		logger.info("starting " + networkName + " with " + nodes.length + " nodes");
		for (final Node n : nodes) {
			run(new Runnable() {
				public void run() {
					n.start();
				}
			}, 0, TimeUnit.MILLISECONDS);
		}
		try {
			ended.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		workers.shutdownNow();
		try {
			workers.awaitTermination(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		logger.info(networkName + " has ended");
		for (Node n : nodes) {
			n.logStatus();
		}
	}

	/**
	 * Passes a message to the node that holds its receiver's address, unless the network refuses
	 * it.
	 * 
	 * @return true if the network took the message
	 */
	boolean deliver(final Message m) {
		final Node n = nodes.get(m.to().getNode());
		if (n == null || Math.random() < network.refusalRate) {
			return false;
		}
		return run(new Runnable() {
			public void run() {
				n.receiveMessage(m);
			}
		}, 0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Calls ping on a port after a delay.
	 */
	void schedulePing(final Port p, final String note, long delay, TimeUnit unit) {
		run(new Runnable() {
			public void run() {
				p.ping(note);
			}
		}, delay, unit);
	}

	/**
	 * Counts a request for the end; the experiment ends once n have come in.
	 */
	synchronized void requestEnd(int n) {
		endRequests++;
		if (endRequests >= n) {
			ended.countDown();
		}
	}

	/**
	 * Schedules a task; one that throws is logged and ends the experiment.
	 * 
	 * @return false if the experiment has already ended
	 */
	private boolean run(final Runnable task, long delay, TimeUnit unit) {
		try {
			workers.schedule(new Runnable() {
				public void run() {
					try {
						task.run();
					} catch (Throwable t) {
						logger.error("a task failed, ending " + networkName, t);
						ended.countDown();
					}
				}
			}, delay, unit);
			return true;
		} catch (RejectedExecutionException e) {
			return false;
		}
	}

	/**
	 * Runs the nodes of a file written by GossipNode or ExperimentController on a perfect network
	 * with one thread.
	 * 
	 * @param command
	 *            the command line arguments
	 */
	public static void main(String[] command) {
		String filename = null;
		for (int i = 0; i < command.length; i++) {
			if (command[i].equals("--help")) {
				usage();
				return;
			} else if (command[i].startsWith("-")) {
				System.err.println("unrecognized option: " + command[i]);
				usage();
				System.exit(1);
			} else {
				filename = command[i];
			}
		}
		if (filename == null) {
			usage();
			System.exit(1);
		}
		Node[] nodes;
		try (FileInputStream file = new FileInputStream(filename);
				ObjectInputStream in = new ObjectInputStream(file)) {
			nodes = (Node[]) in.readObject();
		} catch (Exception e) {
			logger.error("Error reading nodes file " + filename, e);
			return;
		}
		Mother m = new Mother();
		m.networkName = new File(filename).getName().replaceFirst("\\.ser$", "");
		m.startExperiment(nodes, new NetworkConstraints(), 1);
	}

	private static void usage() {
		System.out.println("Mother: runs the nodes of a file made by GossipNode or ExperimentController\n"
				+ "usage:  Mother <nodes file>");
	}
}
