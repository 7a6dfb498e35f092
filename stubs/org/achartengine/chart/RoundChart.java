/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.chart;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * A chart of categories around a centre.
 */
public abstract class RoundChart extends AbstractChart {
	protected final CategorySeries dataset;
	protected final DefaultRenderer renderer;

	public RoundChart(CategorySeries dataset, DefaultRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	public DefaultRenderer getRenderer() { return renderer; }
}
