/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * A pie: one slice per category, clockwise from three o'clock, coloured by the series renderer of
 * the same index. A highlighted slice is pushed out from the centre.
 */
public class PieChart extends RoundChart {
	private int titleTop;
	private int legendTop;
	private float centerX, centerY, radius;

	public PieChart(CategorySeries dataset, DefaultRenderer renderer) { super(dataset, renderer); }

	private String[] titles() {
		String[] titles = new String[dataset.getItemCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = dataset.getCategory(i);
		}
		return titles;
	}

	private double total() {
		double total = 0;
		for (int i = 0; i < dataset.getItemCount(); i++) {
			total += dataset.getValue(i);
		}
		return total;
	}

	@Override
	protected void layout(int x, int y, int width, int height, Paint paint) {
		int[] m = renderer.getMargins();
		titleTop = y + m[0];
		int legendHeight = drawLegend(null, renderer, titles(), x + m[1], x + width - m[3], 0,
				width, height, 0, paint, true);
		legendTop = y + height - m[2] - legendHeight;
		left = x + m[1];
		right = x + width - m[3];
		top = titleTop + renderer.getChartTitleTextSize() * 1.5f;
		bottom = legendTop;
		centerX = (left + right) / 2;
		centerY = (top + bottom) / 2;
		// The radius is 35% of the shorter side of the plot area and no renderer scale enters it,
		// so in this stub the pie keeps its size whatever the zoom setting; achartengine
		// multiplies it by the renderer's scale.
		radius = Math.max(0, Math.min(right - left, bottom - top) * 0.35f);
	}

	@Override
	protected void drawChart(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		drawTitle(canvas, x, titleTop, width, paint);
		double total = total();
		int count = renderer.getSeriesRendererCount();
		if (total > 0 && count > 0) {
			List<RectF> labelBounds = new ArrayList<RectF>();
			for (int pass = 0; pass < 2; pass++) {
				float angle = 0;
				for (int i = 0; i < dataset.getItemCount(); i++) {
					float sweep = (float) (dataset.getValue(i) / total * 360);
					// Renderers are reused in turn through i % count, so five slices with two
					// renderers are coloured by renderers 0, 1, 0, 1, 0; achartengine takes
					// renderer i for slice i and needs one per slice.
					SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i % count);
					double mid = Math.toRadians(angle + sweep / 2);
					float off = r.isHighlighted() ? radius * 0.1f : 0;
					float cx = centerX + off * (float) Math.cos(mid);
					float cy = centerY + off * (float) Math.sin(mid);
					if (pass == 0) {
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(r.getColor());
						canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius),
								angle, sweep, true, paint);
					} else if (renderer.isShowLabels()) {
						drawLabel(canvas, dataset.getCategory(i), renderer, labelBounds,
								Math.round(cx), Math.round(cy), radius * 0.9f, radius * 1.15f,
								angle, sweep, (int) left, (int) right, TEXT_COLOR, paint, true, true);
					}
					angle += sweep;
				}
			}
		}
		drawLegend(canvas, renderer, titles(), (int) left, (int) right, legendTop, width, height,
				0, paint, false);
	}

	/**
	 * Draws the label of the slice from currentAngle over angle degrees: a leader line from the
	 * short to the long radius and the text beyond it, moved down below earlier labels it would
	 * overlap. With display false only the bounds are recorded.
	 */
	protected void drawLabel(Canvas canvas, String labelText, DefaultRenderer renderer,
			List<RectF> prevLabelsBounds, int centerX, int centerY, float shortRadius,
			float longRadius, float currentAngle, float angle, int left, int right, int color,
			Paint paint, boolean line, boolean display) {
		String text = labelText == null ? "" : labelText;
		double mid = Math.toRadians(currentAngle + angle / 2);
		float cos = (float) Math.cos(mid);
		float sin = (float) Math.sin(mid);
		float x1 = centerX + shortRadius * cos, y1 = centerY + shortRadius * sin;
		float x2 = centerX + longRadius * cos, y2 = centerY + longRadius * sin;
		float size = renderer.getLabelsTextSize();
		paint.setTextSize(size);
		float w = paint.measureText(text);
		boolean onRight = cos >= 0;
		float textX = onRight ? Math.min(x2 + 4, right - w) : Math.max(x2 - 4 - w, left);
		RectF bounds = new RectF(textX, y2 - size / 2, textX + w, y2 + size / 2);
		boolean moved = true;
		while (moved) {
			moved = false;
			for (RectF prev : prevLabelsBounds) {
				if (RectF.intersects(prev, bounds)) {
					bounds.offset(0, prev.bottom - bounds.top + 2);
					moved = true;
				}
			}
		}
		prevLabelsBounds.add(bounds);
		if (display) {
			paint.setColor(color);
			if (line) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				canvas.drawLine(x1, y1, x2, y2, paint);
				canvas.drawLine(x2, y2, onRight ? bounds.left - 2 : bounds.right + 2,
						bounds.centerY(), paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(text, bounds.left, bounds.bottom - size * 0.15f, paint);
		}
	}

	/** The slice under the point, by its angle from the centre, or null outside the pie. */
	@Override
	public SeriesSelection getSeriesAndPointForScreenCoordinate(float x, float y) {
		double total = total();
		float dx = x - centerX, dy = y - centerY;
		if (total <= 0 || dx * dx + dy * dy > radius * radius) {
			return null;
		}
		double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
		double start = 0;
		for (int i = 0; i < dataset.getItemCount(); i++) {
			double end = start + dataset.getValue(i) / total * 360;
			if (angle >= start && angle < end) {
				return new SeriesSelection(0, i, dataset.getValue(i));
			}
			start = end;
		}
		return null;
	}
}
