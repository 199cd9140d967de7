package vu.platform934.energy;

import java.io.Serializable;
import java.util.ArrayList;

import vu.platform934.analysis.Chart;

/**
 * Planned power consumption over time: one value for each tick from the start time on.
 */
public class PowerSequence implements Serializable {
	private static final long serialVersionUID = -5021394722106432953L;

	private int startTime;
	private ArrayList<Double> values;

	/**
	 * An empty sequence
	 * 
	 * @param startTime
	 *            the tick of the first value
	 */
	public PowerSequence(int startTime) {
		this(startTime, new ArrayList<Double>());
	}

	/**
	 * @param startTime
	 *            the tick of the first value
	 * @param values
	 *            the planned power, one value per tick; the sequence keeps a copy, since callers
	 *            such as CoolRoom go on changing their list
	 */
	public PowerSequence(int startTime, ArrayList<Double> values) {
		this.startTime = startTime;
		this.values = new ArrayList<Double>(values);
	}

	public ArrayList<Double> getValues() {
		return values;
	}

	/**
	 * Adds two sequences value by value, over the longer of the two; neither is changed.
	 * 
	 * @param other
	 *            the sequence to add to this one
	 * @return the sum
	 */
	public PowerSequence aggregate(PowerSequence other) {
		ArrayList<Double> sum = new ArrayList<Double>();
		for (int i = 0; i < Math.max(values.size(), other.values.size()); i++) {
			double a = i < values.size() ? values.get(i) : 0.0;
			double b = i < other.values.size() ? other.values.get(i) : 0.0;
			sum.add(a + b);
		}
		return new PowerSequence(startTime, sum);
	}

	/**
	 * @return the peak power, 0 for an empty sequence
	 */
	public double getMaximumValue() {
		double max = 0.0;
		for (double v : values) {
			max = Math.max(max, v);
		}
		return max;
	}

	/**
	 * Flatness of the sequence: average power over peak power. The flatter the sequence, the
	 * higher the value, with 1 for a constant one and 0 for one that draws no power.
	 * 
	 * @return the goodness of this sequence
	 */
	public double calculateGoodness() {
		double peak = getMaximumValue();
		if (peak <= 0.0) {
			return 0.0;
		}
		double sum = 0.0;
		for (double v : values) {
			sum += v;
		}
		return sum / values.size() / peak;
	}

	/**
	 * @param title
	 *            title of the chart
	 * @param seriesName
	 *            name of the one series
	 * @return a chart of the values over time
	 */
	public Chart graphIt(String title, String seriesName) {
		Chart chart = new Chart(title, "time", "power");
		addTo(chart, seriesName);
		return chart;
	}

	/**
	 * @param sequences
	 *            the sequences to chart
	 * @param name
	 *            title of the chart
	 * @return one chart with one series for each sequence, named by its position in the list
	 */
	public static Chart chartSequences(ArrayList<PowerSequence> sequences, String name) {
		Chart chart = new Chart(name, "time", "power");
		for (int i = 0; i < sequences.size(); i++) {
			sequences.get(i).addTo(chart, "" + i);
		}
		return chart;
	}

	private void addTo(Chart chart, String seriesName) {
		chart.addDataSeries(seriesName);
		for (int i = 0; i < values.size(); i++) {
			chart.addPoint(seriesName, startTime + i, values.get(i));
		}
	}
}
