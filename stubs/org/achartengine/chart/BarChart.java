/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws every series as bars; the bars of one x value stand side by side.
 */
public class BarChart extends XYChart {

	public enum Type { DEFAULT }

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
	}

	@Override
	protected boolean isBar(int seriesIndex) { return true; }
}
