package vu.platform934.analysis;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Tracks a series of items in a hash map and the times they are seen as well as counting
 * the total time length. Data can be later analyzed for distributions and averages.
 */

public class TimeSeries<E> implements Serializable{
    
    /**
     * Time series are serialized inside GossipCharts files; changing this value makes older files
     * unreadable.
     */
    private static final long serialVersionUID = 7651385092673642460L;
    /** last time each item was seen at */
    HashMap<E,Double> lastSeen;
    /** number of times each interval length has been seen */
    HashMap<Double,Integer> intervalCount;
    /** total number of intervals counted */
    double totalCount;
    /**length of all intervals counted */
    double totalSum;
    /** sum of the squared interval lengths */
    double totalVarience;
    
    /** time each new item was first seen at, keyed by the count of individual
     * items seen at that point */
    HashMap<Double,Double> timesItemsFirstSeenAt;
    /** count of individual items seen */
    double newCount;
    
    /** creates a new counting data structure for keeping track of items and the
     * times they are seen.
     */
    public TimeSeries(){
        lastSeen= new HashMap<E, Double>();
        intervalCount = new HashMap<Double,Integer>();
        timesItemsFirstSeenAt = new HashMap<Double,Double>();
        totalCount=0;
        totalSum=0;
        newCount=0;
    }
    
    /** 
     * count an item seen at a certain point 
     * @param item item to be counted
     * @param time time it was seen
     * @return length of time between this item and last time it was seen,
     *  negative 1 of the item is new
     */
    public double itemSeenTime(E item, double time){
        Double seen = lastSeen.get(item);
        // The new time is stored before the check, so an interval is always measured from the
        // item's latest sighting. For example, sightings at 0, 5 and 7 give intervals 5 and 2.
        lastSeen.put(item, time);
        if (seen == null){
            //new item
            newCount++;
            // Keys run 1, 2, 3, ... in order of first sighting, so key k holds the time the k-th
            // distinct item appeared.
            timesItemsFirstSeenAt.put(newCount, time);
            return -1;
        }
        else{
            //item seen before
            double interval = time-seen;
            totalCount++;
            totalSum+=interval;
            // Squares are summed for the mean square. With intervals 5 and 2 that gives 25 + 4 =
            // 29.
            totalVarience+=Math.pow(interval,2);
            Integer count = intervalCount.get(interval);
            // Interval lengths are grouped by exact Double equality; with whole-number times, the
            // keys are whole numbers.
            intervalCount.put( interval,
                count == null ? 1 : count + 1 );
            return interval;
        }
    }
    
    /** get number of individual items seen 
     * @return total number of individual items seen */
    public int numberOfIndvidualItemsSeen(){
        return (int) newCount;
    }
    
    /** get the average length between repeated items 
     * @return average length between repeated items, will return 0 if no items
     * have been repeated */
    public double averageIntervalLength(){
        if (totalCount == 0){
            return 0;
        }
        else{
            // With intervals 5 and 2 this gives 7 / 2 = 3.5.
            return totalSum/totalCount;
        }
    }
    
    /** get the mean of the squared interval lengths
     * @return mean squared interval length, will return 0 if no items
     * have been repeated */
    public double varienceIntervalLength(){
        if (totalCount == 0){
            return 0;
        }
        else{
            // With intervals 5 and 2 this gives 29 / 2 = 14.5, the mean of the squares.
            return totalVarience/totalCount;
        }
    }
    
    /** get the total number of items repeated
     * @return total number of items repeated */
    public int numIntervalsCounted(){
        return (int) totalCount;
    }

    /** get a distribution of time between intervals 
     * @return String with one line for each interval length observed, saying the 
     *  length and the number of times that interval was observed */
    public String getIntervalDistribution(){
        LinkedList<Map.Entry<Double,Integer>> entries = 
            new LinkedList<Map.Entry<Double,Integer>>(intervalCount.entrySet());
        
        // Lines are ordered by ascending interval length.
        Collections.sort(entries,new Comparator<Map.Entry<Double, Integer>>() {
            public int compare(Map.Entry<Double, Integer> e1,
                               Map.Entry<Double, Integer> e2) {
                return (int) (e1.getKey() - e2.getKey());
            }
        });
        
        String s = "";
        for (Map.Entry<Double,Integer> e: entries){
            s += e.getKey().toString() + " " + e.getValue() + "\n";
        }
        return s;
    }
    
    /** build a chart with the distribution of interval lengths
     * @param name description of the chart
     * @return the built chart */
    public Chart graphIntervalDistribution(String name){
        LinkedList<Map.Entry<Double,Integer>> entries = 
            new LinkedList<Map.Entry<Double,Integer>>(intervalCount.entrySet());
        
        Collections.sort(entries,new Comparator<Map.Entry<Double, Integer>>() {
            public int compare(Map.Entry<Double, Integer> e1,
                               Map.Entry<Double, Integer> e2) {
                return (int) (e1.getKey() - e2.getKey());
            }
        });
        
        Chart chart = new Chart("Distribution of Interval Sizes",
            "Interval Length", "Times Seen");
        chart.startAxesAtZero();
        // Points only, with no connecting lines, since each point is a separate count.
        chart.format.setLines(false);
        chart.addDataSeries(name);
        
        for (Map.Entry<Double,Integer> e:entries){
            chart.addPoint(name, e.getKey(),e.getValue());
        }
        
        return chart;
    }
    
    /** build a chart with the distribution representing the progress of 
     * items disseminating through the network.
     * @param name description of the chart
     * @return the built chart */
    public Chart graphDisseminationTimes(String name){
	int totalItems = numberOfIndvidualItemsSeen();
	
        // The total goes into the series name, so the legend shows how many items the curve
        // covers.
        String seriesName = name + ", " + totalItems + " items total";
	
        Chart chart = new Chart("Information Dissemination Rate",
	    "Number of Items Seen", "Time");
        
	chart.startAxesAtZero();
	chart.addDataSeries(seriesName);
        
	LinkedList<Map.Entry<Double,Double>> entries = 
	    new LinkedList<Map.Entry<Double,Double>>(timesItemsFirstSeenAt.entrySet());
		
	Collections.sort(entries,new Comparator<Map.Entry<Double,Double>>() {
		public int compare(Map.Entry<Double,Double> e1,
				   Map.Entry<Double,Double> e2) {
			return (int) (e1.getKey() - e2.getKey());
		}
	});
	// A point is added only when the share of items seen has grown by more than one percentage
	// point, capping the series near 100 points. With 500 items, each item adds 0.2%, so the first
	// point is the 6th item at 1.2% and the next is the 12th at 2.4%.
	double lastRecorded=0;
	for (Map.Entry<Double,Double> e: entries){
	    // If no items were seen the map is empty and this loop never runs, so totalItems is never
	    // zero here.
	    double percent = e.getKey()/totalItems * 100;
	    if (percent - lastRecorded > 1){
		lastRecorded=percent;
		chart.addPoint(seriesName, e.getKey(), e.getValue());
	    }
	    
        }
	return chart;
    }
}
