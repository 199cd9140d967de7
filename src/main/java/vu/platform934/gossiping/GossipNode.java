/*
 * Builds simulation nodes that each carry one gossip port, chosen by its type name. As a program,
 * it generates a whole network of these nodes for later runs. It parses the options, creates the
 * nodes, fills each port's cache with random neighbour Items, then serialises the node array to
 * "<name>.ser". start and logStatus forward to the port that getGossipPort takes from the node's
 * port list.
 */
package vu.platform934.gossiping;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

import vu.platform934.emulation.Node;

public class GossipNode extends Node implements Serializable{

	private static final long serialVersionUID = -4919499642346258540L;
	private static final Logger logger = Logger.getLogger(GossipNode.class);

	public GossipNode(int nodeID, int numSwaps, String portType) {
		super(nodeID);
		// Type names are compared exactly and case-sensitively with each port class's static name.
		// An unknown name logs an error and ends the whole JVM with status -1 instead of throwing.
		if (portType.equals(GossipPortCyclon.name)){
			addPort(new GossipPortCyclon(numSwaps));
		} else if (portType.equals(GossipPortRandom.name)){
			addPort(new GossipPortRandom(numSwaps));
		} else if (portType.equals(GossipPortRandomFallback.name)){
			addPort(new GossipPortRandomFallback(numSwaps));
		} else if (portType.equals(GossipPortRandomRetry.name)){
			addPort(new GossipPortRandomRetry(numSwaps));
		} else if (portType.equals(GossipPortVersion1.name)){
			addPort(new GossipPortVersion1(numSwaps));
		} else if (portType.equals(GossipPortVersion2.name)){
			addPort(new GossipPortVersion2(numSwaps));
		} else if (portType.equals(GossipPortVersion3.name)){
			addPort(new GossipPortVersion3(numSwaps));
		} else if (portType.equals(GossipPortEddy.name)){
			addPort(new GossipPortEddy(numSwaps));
		} else {
			logger.error("Gossip Port type "+portType + " doesn't exist");
			System.exit(-1); 
		}
	}
	
	public GossipPort getGossipPort(){
		// Takes the first port in the list the constructor filled; the cast throws
		// ClassCastException if that port is not a GossipPort.
		return (GossipPort) ports.get(0);
	}
	
	public void start(){
		getGossipPort().start();
	}
	
	public void logStatus(){
		getGossipPort().logStatus();
	}
	
	/**
	 * generate a number of nodes and write them to a .ser file
	 * @param command line args
	 */
	public static void main(String[] command) {
		int size = 100;
		int numSwaps = 1000;
		String portType = GossipPortRandom.name;
		String filename = "gossipNodes";
		
		//parse command line args
		for (int i = 0; i<command.length; i++) {
			if (command[i].equals("-s")||command[i].equals("--swaps")) {
				// Each value option consumes the next argument; a missing value throws
				// ArrayIndexOutOfBoundsException and a non-numeric one throws
				// NumberFormatException.
				numSwaps = new Integer(command[++i]);
			}
			else if (command[i].equals("-n")||command[i].equals("--nodes")) {
				size = new Integer(command[++i]);
			} 
			else if (command[i].equals("-p")||command[i].equals("--port")) {
				portType = command[++i];
			}
			else if (command[i].equals("--help")) {
				usage();
				return;
			}
			else if (command[i].startsWith("-")) {
				System.err.println("unrecognized option: "+command[i]); 
				usage(); 
				System.exit(1);
			} else {
				// The first argument not starting with "-" becomes the output name, and the break
				// ignores every argument after it.
				filename = (command[i]);
				break;
			}			
}
		//generate nodes
		GossipNode[] nodes = new GossipNode[size];
        for (int i=0; i<nodes.length; i++) {
        	nodes[i] = new GossipNode(i, numSwaps, portType);
        }
        for (int i=0; i<nodes.length; i++){
        	//get random neighbours
        	int c = nodes[i].getGossipPort().cacheSize;
        	for (int j = 0; j<c;j++){
        		// The index lies in [0, length); for example 100 nodes and Math.random() 0.437
        		// give node 43, and the draw may pick the node itself or repeat a neighbour.
        		int random = (int) (Math.random() * nodes.length);
        		Item nextItem = new Item(nodes[random].getGossipPort().getAddress(), nodes[random].myID);
        		nodes[i].getGossipPort().addCacheItem(nextItem);
        	}
        }
        //write file
		// ".ser" is always appended, so the default output is gossipNodes.ser.
		File pointsFile = new File(filename+".ser");
        try (FileOutputStream out = new FileOutputStream(pointsFile);
				ObjectOutputStream s = new ObjectOutputStream(out)) {
		// The whole array is written as one object graph, so everything reachable from the nodes
		// must be Serializable or writeObject throws, which the catch only prints.
		s.writeObject(nodes);
		s.flush();
		} catch (IOException e){
			System.out.println("Error creating points file :" + e.getMessage());
		}
	}

	private static void usage() {	
		System.out.println("GossipNode"
				+ ": generates nodes file for gossip experiments\n" +
				"usage:  GossipNode [OPTIONS] <name>\n" +
				"-s,  --swaps <number of swaps>      how many swaps before printing graphs," +
				" 1000 by default\n" +
				"-n,  --nodes <number of nodes>      how many nodes, 100 by default\n"+
				"-p,  --port <port type>             gossip port type, OneTwoWay by default"
				);
		
	}

}
