/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.model;

/**
 * The series and point picked by a tap.
 */
public class SeriesSelection {
	private final int seriesIndex;
	private final int pointIndex;
	private final double value;

	public SeriesSelection(int seriesIndex, int pointIndex, double value) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
		this.value = value;
	}

	public int getSeriesIndex() { return seriesIndex; }
	public int getPointIndex() { return pointIndex; }
	public double getValue() { return value; }
}
