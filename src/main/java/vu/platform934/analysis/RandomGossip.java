package vu.platform934.analysis;

import java.io.File;
import java.util.ArrayList;

/**
 * an idealized protocol in which every node picks a random sample from the 
 *  network with no regard to which nodes had been selected in the past.
 */
public class RandomGossip{
    
    /** explain program options */
    private static void usage(){
        System.out.println("RandomGossip: baseline random gossiping" + "\n" +
            "usage:  RandomSeries [OPTIONS]" + "\n" +
            "-s,  --swaps <number of swaps>      " 
                + "how many swaps before printing graphs, 1000 by default" + 
                    "\n" +
            "-n,  --nodes <number of nodes>      "
                + "how many nodes, 100 by default" + "\n" +
            "-g,  --gossip <gossip size>         "
                + "how many items per gossip, 10 by default" + "\n" +
            "-t,  --track <number of nodes>      "
                + "how many nodes to track for the charts, all by default");
    }
    
    /** runs the random gossip example 
     * @param command command line arguments
     */
    public static void main(String[] command) {
        
        // A track count of -1 means every node is tracked; main replaces it with numNodes.
        int numNodes = 100;
        int maxSwaps = 1000;
        int gossipSize = 10;
        int nodesToTrack = -1;
        
        for (int i = 0; i < command.length; i++){
            if (command[i].equals("-n") || command[i].equals("--nodes")){
                i++;
                // Values that are not integers throw NumberFormatException rather than printing
                // usage.
                numNodes = new Integer(command[i]);
            }
            else if (command[i].equals("-s") || command[i].equals("--swaps")){
                i++;
                maxSwaps = new Integer(command[i]);
            }
            else if (command[i].equals("-g") || command[i].equals("--gossip")){
                i++;
                gossipSize = new Integer(command[i]);
            }
            else if (command[i].equals("-t") || command[i].equals("--track")){
                i++;
                nodesToTrack = new Integer(command[i]);
            }
            else if (command[i].startsWith("-")){
                System.err.println("unrecognized option: " + command[i]);
                usage();
                System.exit(1);
            }
        }
        
        if (nodesToTrack == -1){
            // Only applied after all options are read, so a later "-n" still feeds the default.
            nodesToTrack = numNodes;
        }
        
        runTrial(numNodes, maxSwaps, gossipSize, nodesToTrack);
    }
    
    /**
     * performs a random trial and saves charts of the collected data.
     * @param numNodes number of nodes to run the trial on
     * @param maxSwaps number of swaps to run in the trial
     * @param gossipSize number of items in each gossip message
     * @param nodesToTrack number of nodes to track information for to save
     *      space
     */
    public static void runTrial(int numNodes, int maxSwaps, int gossipSize,
            int nodesToTrack){
        
        String name="Random";
        
        GossipCharts<Integer> stats = new GossipCharts<Integer>(name);
        
        for (int i = 0; i < maxSwaps; i++){
            ArrayList<Integer> gossipItems=new ArrayList<Integer>();
            for (int j=0;j<gossipSize;j++){
                // Node ids are drawn uniformly from 0 to numNodes - 1, independently each time, so
                // one gossip may repeat an id.
                gossipItems.add((int)(Math.random() * numNodes));
            }
            stats.giveNextGossipItems(gossipItems);
            // A progress line is printed every 100 swaps, showing the swap index and the mean
            // interval so far.
            if (i % 100 == 0)
                System.out.println(i + " " +
                    stats.countsSeen.averageIntervalLength());
        }
        
        // Charts and the serialized stats are written to the current working directory.
        stats.printCharts(new File("."));
    }
}
