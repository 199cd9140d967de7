package vu.platform934.analysis;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Formatting information for a two-dimensional data chart.
 *
 */

public class ChartFormat implements Serializable {
    
    /**
     * Saved charts hold a ChartFormat, so changing this value makes files serialized with the old
     * value unreadable.
     */
    private static final long serialVersionUID = 4572784151554186914L;

    //formatting data for this chart
    /** should lines be dranw, *default* true */
    boolean drawLines = true;
    /** should points be dranw, *default* true */
    boolean drawSymbol = true;
    /** should a legend be added, *default* true */
    boolean drawLegend=true;
    /** size of point symbols, *default* 4 */
    int symbolSize = 4;
    
    /** data series showing error bars, *default* none */
    ArrayList<String> errorBars;
    /** data series showing an error region, *default* none */
    ArrayList<String> errorRegions;
    
    /** if X axis has been fixed at starting at 0, *default* false */
    boolean fixedXAxisStartPoint=false;
    /** if Y axis has been fixed at starting at 0, *default* false */
    boolean fixedYAxisStartPoint=false;
    /** if X axis has been fixed at ending at n, *default* false */
    boolean fixedXAxisEndPoint=false;
    /** if YX axis has been fixed at ending at n, *default* false */
    boolean fixedYAxisEndPoint=false;
    /** starting point of the X axis, if non-zero *default* 0 */
    double startX = 0;
    /** starting point of the Y axis, if non-zero *default* 0 */
    double startY = 0;
    /** end point of the X axis, if non-zero *default* 0 */
    double endX = 0;
    /** end point of the Y axis, if non-zero *default* 0 */
    double endY = 0;
    
    
    /** title of the chart */
    String title;
    /** title for the X axis */
    String xTitle;
    /** title for the Y axis */
    String yTitle;
    
    /** width of the image (in pixels) *default* 700, images will automatically
     * scale to fit this */
    int width = 700;
    /** height of the image (in pixels) *default* 400, images will automatically
     * scale to fit this*/
    int height = 400;
    
    /** size of the margin between the top of the image and the graphed area 
     *  in pixels */
    int topMargin = 50;
    
    /** size of the margin between the right side of the image and the graphed 
     *  area, in pixels */
    int rightMargin=25;
    
    /** size of the margin between the bottom of the image and the graphed 
     *  area, in pixels */
    int bottomMargin=50;
    
    /** size of the margin between the left side of the image and the graphed 
     *  area, in pixels */
    int leftMargin=50;
    
    /** font used to draw the title */
    Font titleFont = new Font("Serif", Font.BOLD, 14);
    /** font used to for the chart axis titles */
    Font axisTitleFont = new Font("Serif", Font.PLAIN, 12);
    /**font used to for the X and Y axis values */
    Font axisValuseFont = new Font("Serif", Font.PLAIN, 10);
    
    /** creates a new set of formatting data */
    public ChartFormat(){
        // Both lists start empty, so no series gets error bars or regions until it is named
        // through the setters below.
        errorBars = new ArrayList<String>();
        errorRegions= new ArrayList<String>();
    }
    
    /**
     * see if a data series should have error bars drawn
     * @param series name of the series in question
     * @return true if error bars should be drawn, false otherwise
     */
    public boolean drawErrorBars(String series){
	// The match is by exact series name and is case-sensitive; a null name matches only if null
	// was added.
	return errorBars.contains(series);
    }
    
    /** sets the option to draw point symbols for data series
     * 
     * @param b should symbols be drawn or not
     */
    public void setDrawSymbol(boolean b){
	this.drawSymbol=b;
    }
    
    /** sets the option to draw a legend
     * 
     * @param b should a legend be drawn or not
     */
    public void setDrawLegend(boolean b){
	this.drawLegend=b;
    }
    
    /**
     * see if a data series should have an error region drawn
     * @param series name of the series in question
     * @return true if an error region should be drawn, false otherwise
     */
    public boolean drawErrorRegion(String series){
	return errorRegions.contains(series);
    }
    
    /**
     * set a data series to have an error bars drawn
     * @param series name of the series to show error bars on
     */
    public void setDrawErrorBars(String series){
	// The same name may be added more than once; drawErrorBars still just reports true.
	errorBars.add(series);
    }
    
    /**
     * set a data series to have an error region drawn
     * @param series name of the series to show an error region on
     */
    public void setDrawErrorRegion(String series){
	errorRegions.add(series);
    }
    
    /** sets the size of the chart in pixels
     * 
     * @param width width od the chart in pixels
     * @param height height o the chart in pixels
     */
    public void setSize(int width, int height){
        // Stored as given, with no check for zero or negative sizes.
        this.width=width;
        this.height=height;
    }
    
    /**
     * set the margins around the graphed data
     * 
     * @param top margin between top of the image and the graphed data
     * @param right margin bewteen right side of image and graphed data
     * @param bottom margin bewteen bottom of image and graphed data
     * @param left margin bewteen left side of image and graphed data
     */
    public void setMargins(int top, int right, int bottom, int left){
        // The graphed area is what the margins leave of the image: with the defaults, 700 - 50 -
        // 25 = 625 pixels wide and 400 - 50 - 50 = 300 high.
        this.topMargin=top;
        this.rightMargin=right;
        this.bottomMargin=bottom;
        this.leftMargin=left;
    }
    
    /** 
     * sets a legend shold be added to the chart.
     * 
     * @param b if a legend should be added
     */
    public void setLegend(boolean b){
        // Sets the same field as setDrawLegend, so whichever call comes last wins.
        drawLegend=b;
    }
    
    /** 
     * sets the font the chart title should be drawn with
     * 
     * @param f font chart title should be drawn with
     */
    public void setTitleFont(Font f){
        titleFont=f;
    }
    
    /** 
     * sets the font axis titles  should be drawn with
     * 
     * @param f font axis titles should be drawn with
     */
    public void setaxisTitleFont(Font f){
        axisTitleFont=f;
    }
    
    /** 
     * sets the font axis values should be drawn with
     * 
     * @param f font axis values should be drawn with
     */
    public void setValuesFont(Font f){
        axisValuseFont=f;
    }
    
    /** 
     * sets if lines should be drawn to connect the points of a data series 
     * @param b if lines should be drawn
     */
    public void setLines(boolean b){
        drawLines = b;
    }
    
    /** 
     * sets the title for the X axis
     * @param s title for the X axis
     */
    public void setXAxisTitle(String s){
        xTitle=s;
    }
    

    /** 
     * sets the title for the Y axis
     * @param s title for the Y axis
     */
    public void setYAxisTitle(String s){
        yTitle=s;
    }
    
    /** 
     * sets the title for the chart
     * @param s title for the chart
     */
    public void setTitle(String s){
        title=s;
    }
    
    
    /**
     * picks the colour of a line, changing shade every four lines
     * @param lineNumber index of the line
     * @return colour to draw the line with
     */
    public Color getLineColor(int lineNumber){
        // Shades repeat in blocks of four: lines 0-3 are black, 4-7 light gray, 8-11 dark gray and
        // 12-15 gray.
        Color c;
        switch (lineNumber/4){
        case(0):
            c = Color.black;
            break;
        case(1):
	    c = Color.lightGray;
	    break;
        case(2):
	    c = Color.darkGray;
	    break;
        case(3):
	    c = Color.gray;
	    break;
        // Lines 16 and up fall back to black. Integer division truncates toward zero, so -1 to -3
        // also give black, through case 0.
        default:
            c = Color.black;
        }
        return c;
    }

}
