/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws each series as bars or as a line, as the chart definitions say. Series without a
 * definition are drawn as lines.
 */
public class CombinedXYChart extends XYChart {
	private final XYCombinedChartDef[] defs;

	/** Chart type ("Bar" or "Line") of one series. */
	public static class XYCombinedChartDef {
		private final String type;
		private final int seriesIndex;

		public XYCombinedChartDef(String type, int seriesIndex) {
			this.type = type;
			this.seriesIndex = seriesIndex;
		}
	}

	public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			XYCombinedChartDef[] defs) {
		super(dataset, renderer);
		this.defs = defs;
	}

	@Override
	protected boolean isBar(int seriesIndex) {
		for (XYCombinedChartDef def : defs) {
			if (def.seriesIndex == seriesIndex) {
				return "Bar".equals(def.type);
			}
		}
		return false;
	}
}
