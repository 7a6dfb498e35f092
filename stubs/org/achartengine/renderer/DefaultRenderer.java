/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by all charts, and one series renderer per series (or pie slice).
 */
public class DefaultRenderer {
	private String chartTitle = "";
	private float chartTitleTextSize = 15;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	/** Top, left, bottom, right. */
	private int[] margins = {20, 30, 10, 20};
	private boolean zoomButtonsVisible;
	private boolean zoomEnabled = true;
	private boolean panEnabled = true;
	private boolean showLabels = true;
	private boolean showLegend = true;
	private boolean inScroll;
	private boolean clickEnabled;
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	public String getChartTitle() { return chartTitle; }
	public void setChartTitle(String title) { chartTitle = title; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLegendTextSize() { return legendTextSize; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public int[] getMargins() { return margins; }
	public void setMargins(int[] margins) { this.margins = margins; }
	/**
	 * The flag is stored, but nothing in this stub reads it; achartengine's chart view shows zoom
	 * buttons when it is set.
	 */
	public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
	public boolean isZoomEnabled() { return zoomEnabled; }
	public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
	public boolean isPanEnabled() { return panEnabled; }
	public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
	public boolean isShowLabels() { return showLabels; }
	public void setShowLabels(boolean show) { showLabels = show; }
	public boolean isShowLegend() { return showLegend; }
	public void setShowLegend(boolean show) { showLegend = show; }
	/**
	 * This value is stored and never read here; in achartengine it changes how the chart view
	 * handles touches inside a scrolling parent.
	 */
	public void setInScroll(boolean inScroll) { this.inScroll = inScroll; }
	public boolean isClickEnabled() { return clickEnabled; }
	public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
	public int getSeriesRendererCount() { return renderers.size(); }
}
