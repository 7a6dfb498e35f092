/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

/**
 * A chart drawn into a rectangle of a canvas. It keeps the plot area of the last draw, so touches
 * can be mapped back to the data.
 */
public abstract class AbstractChart {
	static final int TEXT_COLOR = Color.LTGRAY;

	/** Plot area of the last draw (or layout). */
	protected float left, top, right, bottom;
	private boolean drawn;

	public abstract DefaultRenderer getRenderer();

	/** Works out the plot area for the given rectangle. */
	protected abstract void layout(int x, int y, int width, int height, Paint paint);

	protected abstract void drawChart(Canvas canvas, int x, int y, int width, int height, Paint paint);

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		layout(x, y, width, height, paint);
		drawn = true;
		drawChart(canvas, x, y, width, height, paint);
	}

	/** Lays the chart out for a view of this size if it was never drawn. */
	public void layoutIfNeeded(int width, int height) {
		if (!drawn) {
			layout(0, 0, width, height, new Paint());
		}
	}

	/** The series point at these view coordinates, or null. */
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) { return null; }

	/** Draws the chart title centred in the given width, with y the top of the title. */
	public void drawTitle(Canvas canvas, int x, int y, int width, Paint paint) {
		String title = getRenderer().getChartTitle();
		if (title != null && title.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(TEXT_COLOR);
			paint.setTextSize(getRenderer().getChartTitleTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, x + width / 2f, y + getRenderer().getChartTitleTextSize(), paint);
		}
	}

	/**
	 * Draws the legend (a colour box and a title per series) in rows from y down, or only measures
	 * it when calculate is true. Returns its height, 0 if the legend is hidden.
	 */
	protected int drawLegend(Canvas canvas, DefaultRenderer renderer, String[] titles, int left,
			int right, int y, int width, int height, int legendSize, Paint paint, boolean calculate) {
		if (!renderer.isShowLegend() || titles.length == 0) {
			return 0;
		}
		float size = renderer.getLegendTextSize();
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		float x = left;
		float line = y + size * 1.2f;
		for (int i = 0; i < titles.length; i++) {
			String title = titles[i] == null ? "" : titles[i];
			float w = size * 2 + paint.measureText(title);
			if (x + w > right && x > left) {
				x = left;
				line += size * 1.4f;
			}
			if (!calculate) {
				paint.setColor(i < renderer.getSeriesRendererCount()
						? renderer.getSeriesRendererAt(i).getColor() : TEXT_COLOR);
				canvas.drawRect(x, line - size * 0.8f, x + size * 0.8f, line, paint);
				paint.setColor(TEXT_COLOR);
				canvas.drawText(title, x + size, line, paint);
			}
			x += w;
		}
		return Math.round(line - y + size * 0.5f);
	}
}
