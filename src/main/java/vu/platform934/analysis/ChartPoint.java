package vu.platform934.analysis;

import java.io.Serializable;

/**
 *  Represents a point on a chart. Has x value and one or (usually) more 
 *  associated y values. Allows all the y values to be averaged.
 */
class ChartPoint implements Serializable{
    
    /**
     * Points are serialized inside saved charts; changing this value makes older files unreadable.
     */
    private static final long serialVersionUID = -8392936074681264552L;
    /** X value of this point */
    double xValue;
    /** Y value of this point */
    CollectionOfDoubles yValue;
    
    /** creates new point on the X axis 
     * 
     * @param x x value of the new data point
     * @param y y value of the new data point
     */    
    public ChartPoint (double x, double y){
        xValue=x;
        yValue=new CollectionOfDoubles();
        yValue.addValue(y);
    }
    
    /** creates a new point with the data of the given old point 
     * 
     * @param x x value of the new data point
     * @param y y values of the new data point
     */    
    public ChartPoint (double x, CollectionOfDoubles y){
        xValue=x;
        // The y values are copied, so later changes to the caller's collection do not reach this
        // point.
        yValue=y.copy();
    }
    
    /** creates a copy of this point
     * 
     * @return copy of this point
     */
    public ChartPoint copy (){
        // Goes through the copying constructor, so the copy and the original never share y values.
        return new ChartPoint(xValue, yValue);
    }
    
    /** set the X value of the point 
     * 
     * @param x new x value of the point
     */
    public void setXValue(double x){
        xValue=x;
    }
    
    /** get the X value of the point 
     * 
     * @return x value of the point
     */
    public double getX(){
        return xValue;
    }
    
    /** add a new Y value to the collection of values 
     * 
     *  @param y value to be added to the list
     */
    public void addYValue(double y){
        yValue.addValue(y);
    }
    
    /** get the average Y value of the point 
     * 
     * @return Y value of the point
     */
    public double getY(){
        // This is the mean of all y values added, not the last one. For example, 2, 4 and 9 give
        // 5.0.
        return yValue.getAverageValue();
    }
    /** Alter all Y values by a constant factor 
     * 
     * @param f factor y values should be scaled by.
     */
    public void factorY(double f){
        yValue.factor(f);
    }
    
    /** get all the Y values of the point 
     * 
     * @return Y values of the point
     */
    public String getValues(){
        String s="";
        for (int i=0;i<yValue.size();i++){
            // Each value is preceded by a newline, so two values give "\n2.0\n4.0" and a point
            // with no values gives "".
            s+="\n"+yValue.get(i);
        }
        return s;
    }
    
    /** get the minimum Y value of the point 
     *  @return minimum Y value of the point
     */
    public double getMinY(){
        return yValue.getMinimumValue();
    }
    
    /** get the maximum Y value of the point 
     *  @return maximum Y value of the point
     */
    public double getMaxY(){
        return yValue.getMaximumValue();
    }
    
}
