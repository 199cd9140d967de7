package vu.platform934.analysis;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** 
 *  Collects a series of doubles.
 */

public class CollectionOfDoubles implements Serializable{
    
    /**
     * Collections are serialized inside saved charts; changing this value makes older files
     * unreadable.
     */
    private static final long serialVersionUID = -6693702459367435445L;
    /** list of values collected */
    ArrayList<Double> values;
    /** minimum value observed */
    double min=Double.MAX_VALUE;
    /** maximum value observed */
    double max=-Double.MAX_VALUE;
    
    /** create a new collection for values */
    public CollectionOfDoubles(){
        values= new ArrayList<Double>();
    }
    
    /** create a new collection for values that is an exact copy of the data in
     * this one.
     * @return new collection with same data.
     */
    public CollectionOfDoubles copy(){
        CollectionOfDoubles newColl= new CollectionOfDoubles();
        for (Double d : values){
            newColl.addValue(d);
        }
        return newColl;
    }
    
    /** add a new value to the collection
     * @param d value to add
     */
    public void addValue(double d){
        values.add(d);
        // min and max are kept up to date on every add, so reading them never scans the list.
        max = Math.max(d,max);
        min = Math.min(d,min);
    }
    
    /** scale all values in the collection by a constant factor 
     * @param f factor to scale by
     */
    public void factor(double f){
        for (int i=0;i<values.size();i++){
            values.set(i,values.get(i)*f);
        }
        // The stored extremes are scaled along with the values, so they are not recomputed from
        // the list; a negative factor swaps them.
        min *= f;
        max *= f;
        if (f < 0){
            double oldMin = min;
            min = max;
            max = oldMin;
        }
    }
    
    /** get the maximum value in the collection 
     * @return maximum value
     */
    public double getMaximumValue(){
        return max;
    }
    
    /** get the minimum value in the collection 
     * @return minimum value
     */
    public double getMinimumValue(){
        return min;
    }
    
    /** get the mean average value in the collection 
     * @return average value
     */
    public double getAverageValue(){
        double sum=0;
        for (Double d: values){
            sum += d;
        }
        // An empty collection gives 0.0/0, which is NaN.
        return sum/values.size();
    }
    
    /** get a value at a given point in the collection 
     * should not be used, implementation may change
     * @param pos point to get the value from
     * @return value at point
     */
    public double get(int pos){
        return values.get(pos);
    }
    
    /** get size of the collection 
     * 
     * @return size of the collection
     */
    public int size(){
        return values.size();
    }
    
    /**
     * calculate the times values of each length have been observed, convenience
     *  function for statistical analysis
     * @param intervalLength length assigned to each integer in the range
     * @return a map from integers to the times values in that range have been
     *  observed.
     */
    
    private HashMap<Integer,Integer> calculateDistribution(double intervalLength){
        HashMap<Integer,Integer> intervalCount=new HashMap<Integer,Integer>();
        for (Double d:values){
            // The cast truncates toward zero. With length 10, the value 37.5 counts toward
            // interval 3, and that interval is later printed as 30.0.
            int intervalNum=(int)(d/intervalLength);
            Integer count = intervalCount.get(intervalNum );
            intervalCount.put( intervalNum, count == null ? 1 : count + 1 );
        }
        return intervalCount;
    }
    
    /**
     * describe the distribution of values over intervals of the given length
     * @param intervalLength length of each interval
     * @return one line per interval with its start and the number of values in it
     */
    public String getDistribution(double intervalLength){
        HashMap<Integer,Integer> intervalCount = calculateDistribution(intervalLength);
        LinkedList<Map.Entry<Integer,Integer>> entries = 
            new LinkedList<Map.Entry<Integer,Integer>>(intervalCount.entrySet());
        
        // Entries are sorted by ascending interval number, so output runs from low values to high.
        Collections.sort(entries,new Comparator<Map.Entry<Integer, Integer>>() {
            public int compare(Map.Entry<Integer, Integer> e1,
                               Map.Entry<Integer, Integer> e2) {
                return e1.getKey() - e2.getKey();
            }
        });
        
        String s = "";
        for (Map.Entry<Integer,Integer> e:entries){
            // Each line holds the interval start and its count. For example, interval 3 with
            // length 10 and five values gives "30.0 5".
            s+= (e.getKey() * intervalLength) + " " + e.getValue() + "\n";
        }
        return s;
    }
    
    /**
     * save an image charting the distribution of values over intervals of the
     * given length in the current directory
     * @param intervalLength length of each interval
     * @param name name of the image file
     */
    public void graphDistribution(double intervalLength, String name){
        
        HashMap<Integer,Integer> intervalCount=calculateDistribution(intervalLength);
        
        LinkedList<Map.Entry<Integer,Integer>> entries = 
            new LinkedList<Map.Entry<Integer,Integer>>(intervalCount.entrySet());
        
        Collections.sort(entries,new Comparator<Map.Entry<Integer, Integer>>() {
            public int compare(Map.Entry<Integer, Integer> e1,
                               Map.Entry<Integer, Integer> e2) {
                return e1.getKey() - e2.getKey();
            }
        });
        
        Chart chart = new Chart("Distribution of Sizes","Interval Starting With",
                "Times Seen");
        chart.format.setLines(false);
        chart.addDataSeries("name");
        
        for (Map.Entry<Integer,Integer> e:entries){
            chart.addPoint("name",e.getKey() * intervalLength,e.getValue());
        }
        
        // The image is written to the current working directory, not a chosen one.
        chart.saveImage(new File("."), name);
        
    }
    
}
