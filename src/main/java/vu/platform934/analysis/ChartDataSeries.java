/*
 * Stores one named series as chart points keyed by x value, so repeated x values gather on one
 * point instead of adding a new one. Running min and max of x and y are kept on each add, and
 * Chart's coordinate system reads them to set the axis range.
 */
package vu.platform934.analysis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 
 * The purpose of this class is to store a series of data 
 * and auto-include min and max values for x and y
 */
class ChartDataSeries implements Serializable{
    
	private static final long serialVersionUID = 7322050492440914568L;

	String name;
    
    private HashMap<Double,ChartPoint> values;
    
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    
    public ChartDataSeries(String name){
        this.name = name;
        values = new HashMap<Double,ChartPoint>();
    }
    
    /**
     * An existing point at x gets y as an extra value, and the bounds widen by that raw y.
     */
    public void addPoint(double x, double y){
    	ChartPoint p = values.get(x);
    	if (p == null){
    		p = new ChartPoint(x,y);
    		values.put(x,p);
    	} else {
    		p.addYValue(y);
    	}
        minX = Math.min(x, minX);
        minY = Math.min(y, minY);
        
        maxX = Math.max(x, maxX);
        maxY = Math.max(y, maxY);
    }
    
    /**
     * Replaces any point already at x; the bounds only ever widen, so a replaced point's old
     * extremes stay in them.
     */
    public void addPoint(double x, ChartPoint y){
    	values.put(x,y);
        minX = Math.min(x, minX);
        minY = Math.min(y.getMinY(), minY);
        
        maxX = Math.max(x, maxX);
        maxY = Math.max(y.getMaxY(), maxY);
    }
    
	public void factorY(double f) {
		for (ChartPoint p : values.values())
			p.factorY(f);
		minY *= f;
		maxY *= f;
		// A negative factor flips the order, so the bounds swap: min 2 and max 5 times -1 give -2
		// and -5, stored as min -5, max -2.
		if (f < 0) {
			double oldMinY = minY;
			minY = maxY;
			maxY = oldMinY;
		}
	}
    
    public ArrayList<ChartPoint> getPoints(){
        // Returns a new list sorted by ascending x.
        ArrayList<ChartPoint> a = new ArrayList<ChartPoint>(values.values());
        // sort the list
        Collections.sort(a,
              new Comparator<ChartPoint>() {
              public int compare(ChartPoint e1, ChartPoint e2) {
            	  double result = e1.getX()-e2.getX();
            	  if (result > 0)
            		  return 1;
            	  if (result < 0)
            		  return -1;
                  return 0;
            }
        });
        return a;
    }

	public ChartPoint getPoint(Double x) {
		return values.get(x);
	}

	public void setName(String s) {
		name = s;
	}

	public int size() {
		return values.size();
	}
}
