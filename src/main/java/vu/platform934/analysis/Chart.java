package vu.platform934.analysis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * 
 * This class implements a Chart, including the data it present.
 * It also includes a main method to provide command-line functionality 
 * for altering and combining already-serialized chart files.
 * Multiple Charts can be combined to create one Chart.
 * 
 * All save methods that have a String 'filename' argument append
 * the image format (png by default) or .ser to the end.
 */
public class Chart implements Serializable {
    
	private static final long serialVersionUID = -4880098684081239547L;
	private static final Logger logger = Logger.getLogger(Chart.class);

	/**
	 * Store series data as HashMap of data series, indexed by series name
	 */
    HashMap<String,ChartDataSeries> dataSeries = new HashMap<String,ChartDataSeries>();
    
    /** Stores the details about how to convert chart points to pixels */
    CoordinateSystem coord;
    
    /** format parameters for the chart */
    public ChartFormat format = new ChartFormat();
    
    /**
     * Create a Chart
     * 
     * @param title
     * @param xAxis
     * @param yAxis
     */
    public Chart(String title, String xAxis, String yAxis) {
        this.format.title = title;
        this.format.xTitle = xAxis;
        this.format.yTitle = yAxis;
    }
    
    /**
     * Create a Chart
     * with minimum x and y of the chart fixed at minX,minY
     * and maximum x and y of the chart fixed at maxX,maxY.
     * 
     * @param title
     * @param xAxis
     * @param yAxis
     */
    public Chart(String title, String xAxis, String yAxis, 
    		double minX, double maxX, double minY, double maxY) {
        this(title, xAxis, yAxis);
        // All four bounds are fixed, so findRange ignores the data range, though each bound is
        // still widened outward to a multiple of the tick interval; e.g. minX 3 with interval 10
        // becomes 0.
        format.fixedXAxisStartPoint = true;
        format.fixedYAxisStartPoint = true;
        format.fixedXAxisEndPoint = true;
        format.fixedYAxisEndPoint = true;
        format.startX = minX;
        format.startY = minY;
        format.endX = maxX;
        format.endY = maxY;
    }
    
    /**
     * Add a new data series to the Chart.
     * If a series by this name already exists, do nothing.
     * 
     * @param name
     * @return true if the series was added, false otherwise
     */
    public boolean addDataSeries(String name){
        if (dataSeries.containsKey(name))
            return false;
        dataSeries.put(name, new ChartDataSeries(name));
        return true;
    }
    
    /**
     * Replaces any series already stored under this name, and stores the given object itself, so
     * later changes through either chart affect both.
     */
    public void addDataSeries(String name, ChartDataSeries series){
        dataSeries.put(name, series);
    }

    // FIXME: we need a better way to combine charts that have the same data series
    // FIXME: maybe in the case of charts that have the same data series, 
    // FIXME: the user should choose to just overlay these on top of each other
    // FIXME: and not try to combine them
    public void addDataSeries(Collection<Chart> charts){
        // FIXME: need to check for datapoint conflicts?
        for (Chart c : charts){
            // Series from later charts replace same-named series from earlier ones; the series
            // objects are shared with the source charts, not copied.
            Set<Map.Entry<String, ChartDataSeries>> entries = c.dataSeries.entrySet();
            for (Map.Entry<String, ChartDataSeries> e : entries)
                addDataSeries(e.getKey(),e.getValue());
        }

    }
    
    /**
     * Remove a dataseries
     * If series does not exist, do nothing.
     * 
     * @param name
     */
    public void removeDataSeries(String name){
        dataSeries.remove(name);
    }
    
    public ChartDataSeries getDataSeries(String name){
        return dataSeries.get(name);
    }
    
    /**
     * add a new point to a data series
     * series must exist
     * 
     * @param series
     * @param x
     * @param y
     */
    public void addPoint(String series, double x, double y){
        // A missing series makes get return null, and the next call throws NullPointerException.
        ChartDataSeries s = dataSeries.get(series);
        s.addPoint(x,y);
    }
    
    
    /**
     * copies the point at x to a new point at newx
     * 
     * @param series
     * @param x
     * @param newx
     */
    public void copyPoint(String series, double x, double newx){
        ChartDataSeries s = dataSeries.get(series);
        // The lookup boxes x to a Double key, so x must equal the stored x exactly.
        ChartPoint p = s.getPoint(x);
        ChartPoint newPoint = p.copy();
        newPoint.setXValue(newx);
        // Any point already at newx is replaced, and the series bounds widen to include the copy.
        s.addPoint(newx,newPoint);
    }
    
    /**
     * multiply all y values of every series in the chart by a factor
     * 
     * @param factor
     */
    public void scaleYValues(double factor){
        // Changes the series in place, so charts sharing these series objects after a combine are
        // scaled too.
        for (ChartDataSeries s : dataSeries.values())
            s.factorY(factor);
    }
    
    /**
     * change the name of a dataseries
     * 
     * @param oldName
     * @param newName
     * @return true if successful, false otherwise
     */
    public boolean renameSeries(String oldName, String newName){
        logger.info("renaming "+oldName+" to "+newName);
        ChartDataSeries s = dataSeries.get(oldName);
        if (s == null){
            logger.debug("couldn't find series");
            return false;
        }
        // Removal comes before put so that renaming a series to its own name keeps it; a series
        // already named newName is replaced.
        s.setName(newName);
        dataSeries.remove(oldName);
        dataSeries.put(newName, s);
        return true;
    }
    
    public void saveImage(File directory, String filename, String format) {
        RenderedImage rendImage = createImage();
        // The format string is also the file extension, e.g. "png" gives filename.png.
        File file = new File(directory,filename+"."+format);
            try{
                logger.info("writing chart image file "+file);
                // Write failures are only logged, so callers cannot tell whether the file was
                // written.
                ImageIO.write(rendImage, format, file);
            }catch (IOException e){
                logger.error("could not write image to file",e);
            }
    }
    
    public void writeImage(OutputStream out, String format) {
        RenderedImage rendImage = createImage();
            try{
                logger.info("writing chart image file");
                ImageIO.write(rendImage, format, out);
            }catch (IOException e){
                logger.error("could not write image to stream",e);
            }
    }
    
    public void saveImage(File directory, String filename) {
        saveImage(directory,filename,"png");
    }
    
    public void saveImage(String filename) {
        saveImage(new File("."),filename);
    }
    
    public void saveImageAndSerializedChart(File directory, String filename) {
        saveImageAndSerializedChart(directory,filename,"png");
    }
    
    public void saveImageAndSerializedChart(File directory, String filename, String format) {
        saveImage(directory,filename,format);
        saveSerializedChart(directory,filename);
    }
    
    public static Chart readSerializedChart(File file){
        Chart c = null;
        try (FileInputStream in = new FileInputStream(file);
            // Each class named in the stream must pass isChartDataClass before it is loaded; any
            // other name ends the read with InvalidClassException.
            ObjectInputStream s = new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!isChartDataClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "unexpected class in chart file");
                    return super.resolveClass(desc);
                }
            }) {
            c = (Chart)s.readObject();
         } catch(Exception e) {
        	 logger.error("Error reading chart file",e);
         }
         return c;
    }
    
    /**
     * Accepts class names from this package and from java.lang, java.util, java.awt and java.text.
     * Array names are unwrapped first: "[[D" leaves "D", a one-letter primitive type, which is
     * accepted, and "[Ljava.lang.String;" becomes "java.lang.String".
     */
    private static boolean isChartDataClass(String name) {
        String n = name;
        int dims = 0;
        while (dims < n.length() && n.charAt(dims) == '[')
            dims++;
        if (dims > 0) {
            n = n.substring(dims);
            if (n.length() == 1)
                return true;
            if (n.startsWith("L") && n.endsWith(";"))
                n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("vu.platform934.analysis.")
            || n.startsWith("java.lang.")
            || n.startsWith("java.util.")
            || n.startsWith("java.awt.")
            || n.startsWith("java.text.");
    }
    
    public void saveSerializedChart(File directory, String filename) {
        // ".ser" is appended to filename, and any existing file of that name is overwritten.
        File pointsFile = new File(directory,filename+".ser");
        try (FileOutputStream out = new FileOutputStream(pointsFile);
            ObjectOutputStream s = new ObjectOutputStream(out)) {
            s.writeObject(this);
            s.flush();
        } catch(IOException e) {
           logger.error("Error creating serialized chart file",e);
        }
    }

    public void printText(){
        // Reuses the coordinates from the last createImage call if there was one; otherwise
        // computes them from the current data.
        if (coord == null){
            coord = new CoordinateSystem();
            coord.findRange(dataSeries.values());
        }

        System.out.println("X Interval "+coord.xAxisInterval);
        System.out.println("Y Interval "+coord.yAxisInterval);

        System.out.println("minY "+coord.minY+" minX "+coord.minX);
        System.out.println("maxY "+coord.maxY+" maxX "+coord.maxX);

        for (ChartDataSeries s : dataSeries.values()){
            ArrayList<ChartPoint> points = s.getPoints();
            System.out.println("series "+s.name+" "+points.size());
            for (ChartPoint p : points){
                System.out.println("point "+p.getX()+" "+p.getY()+" : "+p.getValues());
            }
        }
    }
    
    /**
     * print reduced contents to standard out
     * 
     * @param timescale
     */
    public void printMashed(double timescale){
        if (coord == null){
            coord = new CoordinateSystem();
            coord.findRange(dataSeries.values());
        }

        System.out.println("X Interval "+coord.xAxisInterval);
        System.out.println("Y Interval "+coord.yAxisInterval);

        System.out.println("minY "+coord.minY+" minX "+coord.minX);
        System.out.println("maxY "+coord.maxY+" maxX "+coord.maxX);

        for (ChartDataSeries s : dataSeries.values()){
            ArrayList<ChartPoint> points = s.getPoints();
            System.out.println("series "+s.name+" "+points.size());
            // Prints about 30 points per series: 95 points give step 3 and indices 0, 3, ..., 93;
            // fewer than 30 points give step 1, so every point prints.
            int step = points.size()/30;
            if (step <= 0)
                step = 1;
            for (int i=0 ; i<points.size() ; i=i+step){
                // Only x is multiplied by timescale; y is printed unscaled.
                System.out.println("point "+points.get(i).getX()*timescale+" "+points.get(i).getY());
            }
        }
    }
    
    /**
     * combines this chart with another chart
     * returns the combined chart
     * 
     * TODO: could automatically change series names when both charts have a duplicate name
     * 
     * @param c2
     * @return
     */
    public Chart combine(Chart c2) {
    	ArrayList<Chart> list = new ArrayList<Chart>();
    	list.add(this);
    	list.add(c2);
    	// The combined chart takes this chart's titles; on duplicate series names, c2's series
    	// wins.
    	return combine(format.title,format.xTitle,format.yTitle,list);
    }
    
    /**
     * combines a collection of charts into a new chart
     * 
     * @param newTitle
     * @param newXTitle
     * @param newYTitle
     * @param charts
     * @return
     */
    public static Chart combine(String newTitle, String newXTitle, 
    		String newYTitle, Collection<Chart> charts){
        // Only the titles come from the arguments; all other format settings are the new chart's
        // own.
        Chart newChart = new Chart(newTitle,newXTitle,newYTitle);
        newChart.addDataSeries(charts);
        return newChart;
    }
    
    public static void main(String command[]){

	String newName = null;
	boolean printContents = false;
	boolean printMashed = false;
	double scale = 1;
	String newTitle = null;
	String newXTitle = null;
	String newYTitle = null;
	HashMap<String,String> seriesNames = new HashMap<String,String>();
	
	ArrayList<Chart> charts = new ArrayList<Chart>();

        // Options that take values consume the following arguments by advancing i; every other
        // argument not starting with "-" is read as a chart file, in command-line order.
        for (int i=0 ; i<command.length ; i++){
            
            if (command[i].equals("-n") ||
                    command[i].equals("--new_name")) {
                
                i++;
                newName = command[i];
                
            } else if (command[i].equals("-c") ||
                    command[i].equals("--contents")) {
                
                printContents = true;
                
            } else if (command[i].equals("-t") ||
                    command[i].equals("--set_title")) {
            
                i++;
                newTitle = command[i];
                
            } else if (command[i].equals("-m") ||
                    command[i].equals("--mashed")) {
                
                printMashed = true;
                i++;
                scale = Double.parseDouble(command[i]);
                
            } else if (command[i].equals("-x") ||
                    command[i].equals("--set_xtitle")) {
                
                i++;
                newXTitle = command[i];
                
            } else if (command[i].equals("-y") ||
                    command[i].equals("--set_ytitle")) {
                
                i++;
                newYTitle = command[i];
                
            } else if (command[i].equals("-s") ||
                    command[i].equals("--rename_series")) {
                
                i++;
                String o = command[i];
                i++;
                String n = command[i];
                seriesNames.put(o,n);
                
            } else if (command[i].equals("--help")) {
                
                usage();
                return;
                
            } else {
                // must be a chart to read
                if (command[i].startsWith("-")){
                    System.err.println("unrecognized option: " + command[i]);
                    usage();
                    System.exit(1);
                }
                // a chart file that cannot be read is logged and left out
                Chart chart = readSerializedChart(new File(command[i]));
                if (chart != null)
                    charts.add(chart);
            }
        }
        
        if (charts.size() == 0)
            return;
        
        
        // If asked for a new chart with a given name
        // start with an empty chart using the given titles, or those of the first chart,
        // and add all charts to this
        // then rename the series if requested
        if (newName != null) {
        	
        	// Titles not given on the command line are taken from the first chart file listed.
        	Chart next = charts.get(0);
        	if (newTitle   == null) newTitle   = next.format.title;
        	if (newXTitle  == null) newXTitle  = next.format.xTitle;
        	if (newYTitle  == null) newYTitle  = next.format.yTitle;
        	
            Chart newChart = new Chart(newTitle,newXTitle,newYTitle);
            newChart.addDataSeries(charts);
            
            // Renames run on the combined chart after all series are merged. The map has no
            // defined order, so chained renames such as a to b and b to c may apply in either
            // order.
            for (Map.Entry<String,String> e: seriesNames.entrySet())
            	newChart.renameSeries(e.getKey(), e.getValue());
        	
            // Writes newName.png and newName.ser to the current directory.
            newChart.saveImageAndSerializedChart(new File("."),newName);
            
        }
        
        // Printing uses the charts as read, not the combined chart, so renames and new titles do
        // not show here.
        if (printContents){
            for (Chart c : charts)
                c.printText();
        }
        
        if (printMashed){
            for (Chart c : charts)
                c.printMashed(scale);
        }

    }

	private static void usage() {
        System.out.println("Chart: editing functions for serialized chart files \n" +
        	"usage:  Chart [OPTIONS] <chart1> <chart2> ... <chartN>\n" +
        	"-n,  --new_name <name>                           create a new chart with the given name\n" +
        	"-c,  --contents < file>                           print the contents of the give chart file\n" +
        	"-t,  --set_title <title>                         title of the new chart\n" +
        	"-x,  --set_xtitle <title>                        x-axis title of the new chart\n" +
        	"-y,  --set_ytitle <title>                        y-axis title of the new chart\n" +
        	"-s,  --rename_series <current name> <new name>   change series name in the new chart");
	}
                
    public RenderedImage createImage(){
        
        BufferedImage bufferedImage = null;
        
        // The range is recomputed on every call, so the image reflects the current data and
        // format.
        coord = new CoordinateSystem();
        coord.findRange(dataSeries.values());
        
        // Create an empty image in RGB format.
        bufferedImage = new BufferedImage(format.width, format.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        
        // Order matters: drawTitleEtc paints the white background, so it must come first, and data
        // is drawn last so it lies over the axes.
        drawTitleEtc(g2d);
        drawAxes(g2d,coord);
        drawDataPoints(g2d,coord);
        
        g2d.dispose();
        
        return bufferedImage;
        
    }
    
    /**
     * Two passes over all series: every shaded error region is painted before any line or symbol,
     * so no series' region covers another series' line.
     */
    public void drawDataPoints(Graphics2D g2d , CoordinateSystem coord){
        
        int x, y, yMin, yMax, oldX, oldY, oldYMin, oldYMax, count;
        
        // draw all series for error region
        for ( ChartDataSeries s : dataSeries.values()){
            ArrayList<ChartPoint> points = s.getPoints();
            count=0;
            x=0;
            y=0;
            yMin=0;
            yMax=0;
            
            g2d.setColor(Color.lightGray);
            for (ChartPoint p : points){
                oldX = x;
                oldY = y;
                oldYMin = yMin;
                oldYMax = yMax;
                x    = coord.translateXValueToPixels(p.getX());
                y    = coord.translateYValueToPixels(p.getY());
                yMin = coord.translateYValueToPixels(p.getMinY());
                yMax = coord.translateYValueToPixels(p.getMaxY());
                // The first point only records its pixels. Each later point shades from the
                // previous x to its own x, vertically from the previous point's max to this
                // point's min.
                if ((p.getMaxY() != p.getMinY()) && (count > 0)){
                	if (format.drawErrorRegion(s.name)){
                		g2d.fillRect(oldX, oldYMax, x-oldX, yMin-oldYMax);
                	}
                }
                count++;
            }
        }
        
        // symbol counts series in the same map order that drawTitleEtc uses for the legend, so
        // symbol n here matches legend entry n.
        int symbol = 0;
        // draw all series lines, points, and error bars
        for ( ChartDataSeries s : dataSeries.values()){
            ArrayList<ChartPoint> points = s.getPoints();
            count=0;
            x=0;
            y=0;
            yMin=0;
            yMax=0;
            
            g2d.setColor(format.getLineColor(symbol));
            for (ChartPoint p : points){
                oldX = x;
                oldY = y;
                x    = coord.translateXValueToPixels(p.getX());
                y    = coord.translateYValueToPixels(p.getY());
                yMin = coord.translateYValueToPixels(p.getMinY());
                yMax = coord.translateYValueToPixels(p.getMaxY());
                if ((p.getMaxY() != p.getMinY()) && format.drawErrorBars(s.name)){
                    drawRange(g2d,x,yMin,yMax);
                }
                if (format.drawSymbol){
                    drawSymbol(g2d,x,y,symbol);
                    g2d.setColor(format.getLineColor(symbol));
                }
                // Lines join consecutive points in ascending x, as getPoints sorts them; the first
                // point has no predecessor to join.
                if ((count > 0) && format.drawLines)
                    g2d.drawLine(oldX, oldY, x, y);
                count++;
            }
            symbol++;
        }
    }
    
    public void drawTitleEtc(Graphics2D g2d){
        
        // White background
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, format.width, format.height);
        
        g2d.setColor(Color.BLACK);
        
        FontRenderContext frc = g2d.getFontRenderContext();
        TextLayout layout = new TextLayout(format.title, format.titleFont, frc);
        Rectangle2D bounds = layout.getBounds();
        
        g2d.setFont(format.titleFont);
        
        // The title is centred on the image width, with its baseline at half the top margin.
        g2d.drawString(format.title, (int)(format.width/2-bounds.getWidth()/2), format.topMargin/2);
        
        // Legend entries run left to right on a baseline 12 pixels above the image bottom: symbol,
        // a 5 pixel gap, the name, then 15 pixels before the next entry.
        if (format.drawLegend){
	        g2d.setFont(format.axisTitleFont);
	        int symbol = 0;
	        int x = format.leftMargin;
	        int y = format.height - 12;
	        for (ChartDataSeries i : dataSeries.values()){
	            layout = new TextLayout(i.name, format.axisTitleFont, frc);
	            bounds = layout.getBounds();
	            drawSymbol(g2d, x, y-(int)(bounds.getHeight()/2), symbol);
	            x += format.symbolSize+5;
	            g2d.drawString(i.name, x, y);
	            x+=(int)(bounds.getWidth())+15;
	            symbol++;
	        }
	        // drawSymbol set the colours of the legend; the axes are drawn in black
	        g2d.setColor(Color.BLACK);
        }
        
    }
    
    public void drawAxes(Graphics2D g2d , CoordinateSystem coord){
        
        int x, y;
        FontRenderContext frc = g2d.getFontRenderContext();

        g2d.setFont(format.axisTitleFont);
        
        TextLayout layout = new TextLayout(format.xTitle, format.axisTitleFont, frc);
        Rectangle2D bounds = layout.getBounds();
        
        // Centred under the plot area, with the baseline halfway down the bottom margin.
        g2d.drawString(format.xTitle, (int)(coord.width()/2 + format.leftMargin - bounds.getWidth()/2), 
            format.height-format.bottomMargin/2);
        
        layout = new TextLayout(format.yTitle, format.axisTitleFont, frc);
        bounds = layout.getBounds();
        x = format.leftMargin/2;
        // Adding half the text width centres the title on the plot height once it is rotated to
        // read upward.
        y = (int)(coord.height()/2 + format.topMargin + bounds.getWidth()/2);
        // draw the y-axis title rotated to run vertically
        g2d.rotate(Math.toRadians(-90), x, y);
        g2d.drawString(format.yTitle, x, y);
        g2d.rotate(Math.toRadians(90), x, y);
        
        g2d.drawLine(format.leftMargin, format.topMargin, format.leftMargin, format.height-format.bottomMargin);
        g2d.drawLine(format.leftMargin, format.height-format.bottomMargin, format.width-format.rightMargin, format.height-format.bottomMargin);
        
        g2d.setFont(format.axisValuseFont);
        // The inclusive bound puts a tick at both ends: a range of 0 to 50 with interval 10 gives
        // 5 intervals and 6 ticks.
        for (int j=0 ; j<=coord.xIntervals() ; j++){
            double value = coord.minX + j*coord.xAxisInterval;
            x = coord.translateXValueToPixels(value);
            y = coord.translateYValueToPixels(coord.minY);
            
            g2d.drawLine(x, y, x, y+5);
                        
            String text = ""+round(value,2);
            layout = new TextLayout(text, format.axisValuseFont, frc);
            bounds = layout.getBounds();
            g2d.drawString(text, x-(int)(bounds.getWidth()/2), y+15);
        }
        
        // Ticks point left from the y axis; labels end 5 pixels left of the tick and are
        // vertically centred on it.
        for (int j=0 ; j<=coord.yIntervals() ; j++){
            double value = coord.minY + j*coord.yAxisInterval;
            y = coord.translateYValueToPixels(value);
            x = coord.translateXValueToPixels(coord.minX);
            g2d.drawLine(x, y, x-5, y);
            String text = ""+round(value,2);
            layout = new TextLayout(text, format.axisValuseFont, frc);
            bounds = layout.getBounds();
            g2d.drawString(text, (int)(x-5-bounds.getWidth()), (int)(y+bounds.getHeight()/2));
        }
        
    }
    
    /**
     * Error bar from min to max, with caps reaching symbolSize/2 to each side of x.
     */
    private void drawRange(Graphics2D g2d, int x, int ymin, int ymax){
        int i = format.symbolSize/2;
        g2d.drawLine(x,ymin,x,ymax);
        g2d.drawLine(x-i,ymin,x+i,ymin);
        g2d.drawLine(x-i,ymax,x+i,ymax);
    }
    
    /**
     * symbol / 4 picks the colour and symbol % 4 the shape, so symbol 5 is a gray filled square.
     * The first 20 symbols are distinct; from 20 on all are dark gray.
     */
    private void drawSymbol(Graphics2D g2d, int x, int y, int symbol){
        switch(symbol / 4){
            case 0 : g2d.setColor(Color.black);
            break;
            case 1 : g2d.setColor(Color.gray);
            break;
            case 2 : g2d.setColor(Color.blue);
            break;
            case 3 : g2d.setColor(Color.red);
            break;
            case 4 : g2d.setColor(Color.green);
            break;
            default : g2d.setColor(Color.darkGray);
        }
        int shiftX = x-format.symbolSize/2;
        int shiftY = y-format.symbolSize/2;
        // Shapes in order: diagonal cross, filled square, filled circle, outlined square, each
        // centred on (x, y).
        switch(symbol % 4){
            case 0 : 
                g2d.drawLine(shiftX, shiftY, shiftX+format.symbolSize, shiftY+format.symbolSize);
                g2d.drawLine(shiftX+format.symbolSize, shiftY, shiftX, shiftY+format.symbolSize);
            break;
            case 1 : g2d.fillRect(shiftX, shiftY, format.symbolSize, format.symbolSize);
            break;
            case 2 : g2d.fillOval(shiftX, shiftY, format.symbolSize, format.symbolSize);
            break;
            case 3 : g2d.drawRect(shiftX, shiftY, format.symbolSize, format.symbolSize);
        }

    }
    
    /**
     * Keeps places decimal digits beyond the integer digit count: 12.3456 with places 2 has log10
     * 1.09, so the factor is 10^3 and the result is 12.346. Below 1 they are kept beyond the
     * leading zeros: 0.0012345 has log10 -2.9, so the factor is 10^4 and the result is 0.0012.
     * Zero returns early because log10(0) is negative infinity.
     */
    public double round(double val, int places){
        if (val == 0)
            return val;
        long factor = (long)Math.pow(10,places+(int)Math.abs(Math.log10(val)));
        val = val * factor;
        return (double) Math.round(val)/factor;
    }


    /**
     * Only the start points are fixed; the end points still follow the data.
     */
    public void startAxesAtZero(){
        format.fixedXAxisStartPoint = true;
        format.fixedYAxisStartPoint = true;
        format.startX = 0;
        format.startY = 0;
    }
    
    /**
     * Inner and non-static, so it reads margins and fixed-bound settings from the enclosing
     * chart's format and is serialized together with it.
     */
    class CoordinateSystem implements Serializable{
    
		private static final long serialVersionUID = 2538565976144890154L;
		double minX;
        double maxX;
        double minY;
        double maxY;
        double xSize;
        double ySize;
        double xScale;
        double yScale;
        double xAxisInterval;
        double yAxisInterval;

        public int translateXValueToPixels(double x){
            // minX maps to the left margin; each unit of x adds xScale pixels.
            return (int)((x-minX)*xScale) + format.leftMargin;
        }

        public int translateYValueToPixels(double y){
            // Pixel y grows downward, so the value axis is flipped: minY maps to topMargin plus
            // the plot height, maxY to topMargin. With topMargin 50, plot height 400 and range 0
            // to 100, y = 25 maps to 350.
            return (int)((format.topMargin + (ySize*yScale)) - ((y-minY)*yScale));
        }

        public int width(){
            return (int)(xSize*xScale);
        }

        public int height(){
            return (int)(ySize*yScale);
        }

        public int xIntervals(){
            return (int)Math.ceil(xSize/xAxisInterval);
        }

        public int yIntervals(){
            return (int)Math.ceil(ySize/yAxisInterval);
        }

        public void findRange(Collection<ChartDataSeries> series){
            logger.debug("finding range");

            minX = Double.MAX_VALUE;
            maxX = -Double.MAX_VALUE;
            minY = Double.MAX_VALUE;
            maxY = -Double.MAX_VALUE;

            for (ChartDataSeries i : series) {
                minX = Math.min(minX, i.minX);
                maxX = Math.max(maxX, i.maxX);
                minY = Math.min(minY, i.minY);
                maxY = Math.max(maxY, i.maxY);
            }
            
            logger.debug(minX+" "+maxX+" "+minY+" "+maxY);

            // if there was only one value: a positive v spans v/2 to 2v, zero spans -1 to 1 and a
            // negative v spans 1.5v to 0
            if (minX == maxX){
                minX -= (minX == 0) ? 1 : Math.abs(minX)/2;
                maxX += (maxX == 0) ? 1 : Math.abs(maxX);
            }
            if (minY == maxY){
                minY -= (minY == 0) ? 1 : Math.abs(minY)/2;
                maxY += (maxY == 0) ? 1 : Math.abs(maxY);
            }
            
            // Fixed bounds are applied after that widening, so they override it, but before the
            // rounding below, so they are still widened to a multiple of the interval.
            if (format.fixedXAxisStartPoint)
            	minX = format.startX;
            if (format.fixedYAxisStartPoint)
            	minY = format.startY;
            if (format.fixedXAxisEndPoint)
            	maxX = format.endX;
            if (format.fixedYAxisEndPoint)
            	maxY = format.endY;

            xSize = maxX-minX;
            ySize = maxY-minY;
            
            // the order of magnitude below the order we are working in
            xAxisInterval = Math.pow(10, Math.round(Math.log10(xSize))-1);
            yAxisInterval = Math.pow(10, Math.round(Math.log10(ySize))-1);
            
            // round up to a whole multiple of the interval
            maxX = Math.ceil(maxX/xAxisInterval) * xAxisInterval;
            maxY = Math.ceil(maxY/yAxisInterval) * yAxisInterval;
            
            // round down to a whole multiple of the interval
            minX = Math.floor(minX/xAxisInterval) * xAxisInterval;
            minY = Math.floor(minY/yAxisInterval) * yAxisInterval;

            // redo sizes because of rounding
            xSize = maxX-minX;
            ySize = maxY-minY;

            // Pixels per unit, so that the rounded range exactly fills the plot area between the
            // margins.
            xScale = (format.width-format.rightMargin-format.leftMargin)/xSize;
            yScale = (format.height-format.topMargin-format.bottomMargin)/ySize;
        }
    }
}
