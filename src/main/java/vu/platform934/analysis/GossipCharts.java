package vu.platform934.analysis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A class to manage all the charts for a gossiping protocol
 */

public class GossipCharts<E> implements Serializable{
    
    /**
     * Saved .ser files hold whole GossipCharts objects; changing this value makes them unreadable.
     */
    private static final long serialVersionUID = -8499522265986690108L;

    /**
     * Static, so the logger is not written out by saveSerialized.
     */
    private static final Logger logger = Logger.getLogger(GossipCharts.class);
    
    /** keeps track of the history of items seen, just a wrapper for a hash map */
    TimeSeries<E> countsSeen;
    
    /** mapes averoge interval length vs. swap count */
    Chart percievedNetworkSizeChart;
    /** maps average interval length vs. time in seconds */
    Chart percievedNetworkSizeTimeChart;
    /** maps varience in interval length vs. swap count */
    Chart varienceChart;
    /** maps number of gossips seen vs. time in seconds */
    Chart swapCountChart;
    /** maps gossip success rate vs. time in seconds */
    Chart successRateChart;
    
    
    /** time charts where started */
    double startTime;
    /** description of charts */
    String name;
    
    /** total items seen so far */
    long itemCount = 0;
    /** total items swaps done so far */
    long swapCount = 0;
    
    /** total successful gossips since last data point added */
    long successes;
    /** total failed gossips since last data point added */
    long failures;
    
    /**
     * Inititalize new charts for tracking peer-sampling graphics with 
     * given description.
     * @param name name for charts
     */
    public GossipCharts(String name){
	this.name=name;
	// Seconds since the epoch as a double; all time-based points are measured from this moment.
	startTime = System.currentTimeMillis() / 1000.0;
	successes=0;
	failures=0;
        
        countsSeen= new TimeSeries<E>();
        
	percievedNetworkSizeChart = new Chart("Perceived Network Size",
	    "Time (swap count)","Perceived Network Size");
        percievedNetworkSizeChart.startAxesAtZero();
	percievedNetworkSizeChart.addDataSeries(name);
	
        percievedNetworkSizeTimeChart = new Chart("Perceived Network Size",
            "Time (seconds)","Perceived Network Size");
        percievedNetworkSizeTimeChart.startAxesAtZero();
	percievedNetworkSizeTimeChart.addDataSeries(name);
	 
        varienceChart = new Chart("Varience of Interval Length",
	    "Time (swap count)","Varience");
	varienceChart.startAxesAtZero();
	varienceChart.addDataSeries(name);
	
        swapCountChart = new Chart("Total Number of Gossips",
	    "Time(seconds)","Number of Gossips");
	swapCountChart.startAxesAtZero();
	swapCountChart.addDataSeries(name);
	
        successRateChart = new Chart("Gossip success rate",
	    "Time(seconds)","Success rate");
	successRateChart.startAxesAtZero();
	successRateChart.addDataSeries(name);
    
                                  
    }
    
    /**
     * Add the new items seen to the averages collected.
     * Collect new data if number of swaps is a multiple of 25.
     */
    public void giveNextGossipItems(Collection<E> items){
        for (E i: items){
	    // Time is counted in items rather than swaps, so an item's interval is the number of items
	    // given between two sightings.
	    countsSeen.itemSeenTime(i, itemCount++);
        }
	
        //perform data analysis on the new data
	if (swapCount % 25 == 0){
            
	    percievedNetworkSizeChart.addPoint(name,swapCount,countsSeen.averageIntervalLength());
	    
            double seconds = System.currentTimeMillis()/1000.0 - startTime;
            percievedNetworkSizeTimeChart.addPoint(name,seconds,countsSeen.averageIntervalLength());
	    varienceChart.addPoint(name,swapCount,countsSeen.varienceIntervalLength());
	}
	
        // Counts calls to this method, one per gossip, whether or not any items were given.
        swapCount++;
    }
    
    /**
     * record a successful gossip
     */
    public void reportSuccess(){
	successes++;
    }
    
    /**
     * record an unsuccessful gossip
     */
    public void reportFailure(){
	failures++;
    }
    
    /** collect data for charts that graph statistics for time passed. Resets
     * any data collected since last call.*/
    public void addTimeBasedData(){
        double currentTime = System.currentTimeMillis()/1000.0 - startTime;
        // swapCount is cumulative, so this chart only rises; it is never reset here.
        swapCountChart.addPoint(name, currentTime, swapCount);
	long totalTries=successes+failures;
	
        logger.info("determining stats at " + currentTime + 
                ", totalTries = " + totalTries + ", swaps done = " + successes + 
                ", failures = " + failures);
        
	// Skipped when there were no tries, which avoids dividing by zero and leaves a gap instead of
	// a zero. For example, 3 successes and 1 failure give 75.0.
	if (totalTries > 0){
	    double successRate = successes / (double) totalTries * 100;
            logger.debug("success rate = " + successRate);
	    successRateChart.addPoint(name, currentTime, successRate);
	}
	// Both counters reset on every call, so each success rate covers only the period since the
	// previous call.
	successes=0;
	failures=0;
    }
    
    /**
     * collect data for all experiments and it in a chart
     * @param directory directory to put the images in
     * @param name description of these experiments
     * @param data set of data to compile a single chart with
     */
    public static void printCombinedCharts(File directory, String name,
	    Collection<GossipCharts> data){
	
	ArrayList<Chart> pnsCharts = new ArrayList<Chart>();
	ArrayList<Chart> pnstCharts = new ArrayList<Chart>();
	ArrayList<Chart> vCharts = new ArrayList<Chart>();
	ArrayList<Chart> dtCharts = new ArrayList<Chart>();
	ArrayList<Chart> swapCharts = new ArrayList<Chart>();
	ArrayList<Chart> successCharts = new ArrayList<Chart>();
	
	for (GossipCharts g: data){
	    pnsCharts.add(g.percievedNetworkSizeChart);
            pnstCharts.add(g.percievedNetworkSizeTimeChart);
	    vCharts.add(g.varienceChart);
	    // Dissemination charts are not stored fields, so one is built from each experiment's time
	    // series here.
	    dtCharts.add(g.countsSeen.graphDisseminationTimes(g.name));
	    swapCharts.add(g.swapCountChart);
	    successCharts.add(g.successRateChart);
	}
	
        // File suffixes match those used by printCharts, so a combined run sharing a name and
        // directory with a single run replaces its files.
        Chart percievedNetworkSizeChart = Chart.combine("Perceived Network Size",
	    "Time (swap count)","Perceived Network Size",pnsCharts);
	percievedNetworkSizeChart.startAxesAtZero();
	percievedNetworkSizeChart.saveImageAndSerializedChart(directory, name+"_pns");
	
        Chart percievedNetworkSizeTimeChart = Chart.combine("Perceived Network Size",
            "Time (seconds)","Perceived Network Size",pnstCharts);
        percievedNetworkSizeTimeChart.startAxesAtZero();
        percievedNetworkSizeTimeChart.saveImageAndSerializedChart(directory, name+"_tpns");
        
	Chart varienceChart = Chart.combine("Varience of Interval Length",
	    "Time (swap count)","Varience",vCharts);
	varienceChart.startAxesAtZero();
	varienceChart.saveImageAndSerializedChart(directory, name+"_var");
	
        Chart disseminationTimesChart = Chart.combine("Information Dissemination Rate",
                "Number of Items Seen", "Time (item count)", dtCharts);
	disseminationTimesChart.saveImageAndSerializedChart(directory, name+"_dt");
	
	Chart swapCountChart = Chart.combine("Total Number of Gossips",
	    "Time(seconds)","Number of Gossips",swapCharts);
	swapCountChart.saveImageAndSerializedChart(directory, name+"_swp");
	
	Chart successRateChart = Chart.combine("Gossip success rate",
	    "Time(seconds)","Success rate",successCharts);
	
        successRateChart.saveImageAndSerializedChart(directory, name+"_sr");
    }
    
    /** saves all charts as images and serialized files, along with a
     * serialized copy of this object
     * 
     * @param directory directory to write the charts in
     */
    public void printCharts(File directory){
	
        percievedNetworkSizeChart.saveImageAndSerializedChart(directory,name+"_pns");
	
        percievedNetworkSizeTimeChart.saveImageAndSerializedChart(directory,name+"_tpns");
	
        varienceChart.saveImageAndSerializedChart(directory,name+"_var");
	
        swapCountChart.saveImageAndSerializedChart(directory,name+"_swp");
	
        successRateChart.saveImageAndSerializedChart(directory,name+"_sr");
	
        Chart intervalDistributionsChart=countsSeen.graphIntervalDistribution(name);
        intervalDistributionsChart.format.setYAxisTitle("Time (item count)");
	intervalDistributionsChart.saveImageAndSerializedChart(directory,name+
	    "_id");
	
        Chart disseminationTimesChart=countsSeen.graphDisseminationTimes(name);
        disseminationTimesChart.format.setYAxisTitle("Time (item count)");
	disseminationTimesChart.saveImageAndSerializedChart(directory,name+"_dt");
	
        // Written after the charts, so its .ser file sits beside the images with the suffix "_gc".
        saveSerialized(directory, name+"_gc");
    }
    
    /** Returns access to the time series data structure that contains all the
     * information collected for the experiment that does not make it into
     * the charts.
     * @return the underlying time series
     */
    public TimeSeries<E> getTimeSeries(){
        return countsSeen;
    }
    
    /** restores a set of charts from a serializaed file 
     * @param file file to read in, needs to have been serialized by this
     * class
     * @return charts read in form the file
     */
    public static GossipCharts readSerialized(File file) {
        // Stays null when the file cannot be opened or read or is not a GossipCharts, because
        // every exception is logged and swallowed.
        GossipCharts c=null;
        try (FileInputStream in = new FileInputStream(file);
            ObjectInputStream s = new ObjectInputStream(in)) {
            c = (GossipCharts) s.readObject();
        } catch (Exception e){
            logger.error("Error reading chart file",e);
        }
        return c;
    }
    
    /** saves the data collected to a serialized file 
     * @param directory directory to write the file in
     * @param filename name of thefile to be written (no extension should be specified)
     */
    public void saveSerialized(File directory, String filename) {
        //save charts in directory
        File pointsFile=new File(directory, filename + ".ser");
        try (FileOutputStream out = new FileOutputStream(pointsFile);
            ObjectOutputStream s = new ObjectOutputStream(out)) {
            // Writes this object together with all of its charts and its time series.
            s.writeObject(this);
            s.flush();
        }
        catch (IOException e) {
            logger.error("Error creating serialized chart file",e);
        }
    }
    
    /** reads in serialized charts and compiles a combined chart from them 
     * 
     * @param command comman line arguments, run with --help for a list of
     * options.
     */
    public static void main (String[] command){
        String newName = "combination";

        ArrayList<GossipCharts> charts = new ArrayList<GossipCharts>();

        for (int i = 0; i < command.length; i++){
            // The option consumes the next argument as the new name.
            if (command[i].equals("-n") || command[i].equals("--new_name")){
                i++;
                if (i == command.length){
                    usage();
                    System.exit(1);
                }
                newName=command[i];
            }
            else if (command[i].equals("--help")){
                usage();
                return;
            }
           
            else if (command[i].startsWith("-")){
                System.err.println("unrecognized option: " + command[i]);
                usage();
                System.exit(1);
            }
            else{
                //hopefully an input file; one that cannot be read is logged and left out
                GossipCharts c = GossipCharts.readSerialized(new File(command[i]));
                if (c != null)
                    charts.add(c);
            }  
        }

        // With no input files, nothing is combined or written.
        if (charts.size() == 0){
            return;
        }

        // Combined charts always go to the current working directory.
        GossipCharts.printCombinedCharts(new File("."), newName, charts);
    }
    
    /** explain command line options */ 
    private static void usage(){
       System.out.println("GossipCharts: to combine serialized GossipCharts" +
               " \n" +
               "usage:  GossipCharts [OPTIONS] <chart1> <chart2> ... <chartN>\n" +
               "-n,  --new_name <name>                           " + 
               "create new charts with the given name, default cobination");
    }
}
