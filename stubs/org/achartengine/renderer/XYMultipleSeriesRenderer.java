/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.Map;
import java.util.TreeMap;

/**
 * Settings of XY charts: axes, grid, labels and the visible range. An axis bound left unset
 * (NaN) is taken from the data when drawing. Only the custom x text labels are drawn on the x axis.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private String xTitle = "";
	private String yTitle = "";
	private float axisTitleTextSize = 12;
	private boolean showGrid;
	private boolean showCustomTextGrid;
	private boolean showCustomTextGridX = true;
	private float pointSize = 3;
	private int xLabels = 5;
	private int yLabels = 5;
	private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
	private float barWidth = -1;
	private double xMin = Double.NaN;
	private double xMax = Double.NaN;
	private double yMin = Double.NaN;
	private double yMax = Double.NaN;
	private boolean zoomX = true;
	private boolean zoomY = true;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();

	public String getXTitle() { return xTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public boolean isShowGrid() { return showGrid; }
	public void setShowGrid(boolean show) { showGrid = show; }
	public boolean isShowCustomTextGrid() { return showCustomTextGrid; }
	public void setShowCustomTextGrid(boolean show) { showCustomTextGrid = show; }
	public boolean isShowCustomTextGridX() { return showCustomTextGridX; }
	public void setShowCustomTextGridX(boolean show) { showCustomTextGridX = show; }
	public float getPointSize() { return pointSize; }
	public void setPointSize(float size) { pointSize = size; }
	/**
	 * The count is stored and never read, so no numeric x labels are drawn; achartengine draws
	 * about this many.
	 */
	public void setXLabels(int count) { xLabels = count; }
	public int getYLabels() { return yLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public float getBarWidth() { return barWidth; }
	public void setBarWidth(float width) { barWidth = width; }
	public double getXAxisMin() { return xMin; }
	public void setXAxisMin(double min) { xMin = min; }
	public double getXAxisMax() { return xMax; }
	public void setXAxisMax(double max) { xMax = max; }
	public double getYAxisMin() { return yMin; }
	public void setYAxisMin(double min) { yMin = min; }
	public double getYAxisMax() { return yMax; }
	public void setYAxisMax(double max) { yMax = max; }

	@Override
	public void setZoomEnabled(boolean enabled) { setZoomEnabled(enabled, enabled); }

	public void setZoomEnabled(boolean x, boolean y) {
		super.setZoomEnabled(x || y);
		zoomX = x;
		zoomY = y;
	}

	public boolean isZoomXEnabled() { return zoomX; }
	public boolean isZoomYEnabled() { return zoomY; }
	public boolean isPanXEnabled() { return isPanEnabled(); }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void clearXTextLabels() { xTextLabels.clear(); }

	/** The custom x labels by x value, in ascending order. */
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
}
