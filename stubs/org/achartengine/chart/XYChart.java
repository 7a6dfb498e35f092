/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine;

/**
 * A chart of XY series over an x and a y axis, each series drawn as bars or as a line.
 */
public abstract class XYChart extends AbstractChart {
	private static final int GRID_COLOR = Color.argb(64, 200, 200, 200);

	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;
	/** Range of the last draw. */
	private double xMin, xMax, yMin, yMax;
	private int titleTop, legendTop;

	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	public XYMultipleSeriesRenderer getRenderer() { return renderer; }

	protected abstract boolean isBar(int seriesIndex);

	/** {xMin, xMax, yMin, yMax}: the renderer's bounds, with unset ones taken from the data. */
	public double[] getRange() {
		double[] r = {renderer.getXAxisMin(), renderer.getXAxisMax(),
				renderer.getYAxisMin(), renderer.getYAxisMax()};
		double[] d = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			for (int k = 0; k < s.getItemCount(); k++) {
				d[0] = Math.min(d[0], s.getX(k));
				d[1] = Math.max(d[1], s.getX(k));
				d[2] = Math.min(d[2], s.getY(k));
				d[3] = Math.max(d[3], s.getY(k));
			}
		}
		for (int i = 0; i < 4; i += 2) {
			if (d[i] > d[i + 1]) {
				d[i] = 0;
				d[i + 1] = 1;
			}
			r[i] = Double.isNaN(r[i]) ? d[i] : r[i];
			r[i + 1] = Double.isNaN(r[i + 1]) ? d[i + 1] : r[i + 1];
			if (r[i + 1] <= r[i]) {
				r[i + 1] = r[i] + 1;
			}
		}
		return r;
	}

	/** Moves the visible x range by dx pixels. */
	public void pan(float dx) {
		double[] r = getRange();
		double shift = -dx * (r[1] - r[0]) / Math.max(1, right - left);
		renderer.setXAxisMin(r[0] + shift);
		renderer.setXAxisMax(r[1] + shift);
	}

	/** Scales the visible range around its centre on the axes where zoom is enabled. */
	public void zoom(double factor) {
		double[] r = getRange();
		if (renderer.isZoomXEnabled()) {
			double c = (r[0] + r[1]) / 2, h = (r[1] - r[0]) / 2 * factor;
			renderer.setXAxisMin(c - h);
			renderer.setXAxisMax(c + h);
		}
		if (renderer.isZoomYEnabled()) {
			double c = (r[2] + r[3]) / 2, h = (r[3] - r[2]) / 2 * factor;
			renderer.setYAxisMin(c - h);
			renderer.setYAxisMax(c + h);
		}
	}

	private String[] titles() {
		String[] titles = new String[dataset.getSeriesCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = dataset.getSeriesAt(i).getTitle();
		}
		return titles;
	}

	private static boolean hasText(String s) { return s != null && s.length() > 0; }

	private float toX(double x) { return (float) (left + (x - xMin) / (xMax - xMin) * (right - left)); }
	private float toY(double y) { return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top)); }

	@Override
	protected void layout(int x, int y, int width, int height, Paint paint) {
		int[] m = renderer.getMargins();
		float labelSize = renderer.getLabelsTextSize();
		float axisSize = renderer.getAxisTitleTextSize();
		titleTop = y + m[0];
		legendTop = y + height - drawLegend(null, renderer, titles(), x + m[1], x + width - m[3], 0,
				width, height, 0, paint, true);
		left = x + Math.max(m[1], labelSize * 3 + (hasText(renderer.getYTitle()) ? axisSize * 1.5f : 0));
		right = x + width - m[3];
		top = titleTop + (hasText(renderer.getChartTitle()) ? renderer.getChartTitleTextSize() * 1.5f : 0);
		bottom = legendTop - Math.max(m[2],
				labelSize * 1.6f + (hasText(renderer.getXTitle()) ? axisSize * 1.4f : 0));
	}

	@Override
	protected void drawChart(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		if (right <= left || bottom <= top) {
			return;
		}
		double[] r = getRange();
		xMin = r[0];
		xMax = r[1];
		yMin = r[2];
		yMax = r[3];
		float labelSize = renderer.getLabelsTextSize();
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(labelSize);
		Paint.Align align = renderer.getYLabelsAlign();
		int yLabels = renderer.getYLabels();
		for (int i = 0; yLabels > 0 && i <= yLabels; i++) {
			double v = yMin + (yMax - yMin) * i / yLabels;
			float py = toY(v);
			if (renderer.isShowGrid()) {
				paint.setColor(GRID_COLOR);
				canvas.drawLine(left, py, right, py, paint);
			}
			// Labels are whole numbers from Math.round, so a 0 to 1 range with five steps reads 0,
			// 0, 0, 1, 1, 1; achartengine formats the values with their decimals and picks rounded
			// steps.
			String text = String.valueOf(Math.round(v));
			paint.setColor(TEXT_COLOR);
			paint.setTextAlign(align);
			canvas.drawText(text, align == Paint.Align.RIGHT ? left - 4 : left + 4,
					py + labelSize / 3, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (label.getKey() >= xMin && label.getKey() <= xMax) {
				float px = toX(label.getKey());
				if (renderer.isShowCustomTextGrid() && renderer.isShowCustomTextGridX()) {
					paint.setColor(GRID_COLOR);
					canvas.drawLine(px, top, px, bottom, paint);
				}
				paint.setColor(TEXT_COLOR);
				canvas.drawText(label.getValue(), px, bottom + labelSize * 1.2f, paint);
			}
		}
		paint.setColor(TEXT_COLOR);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int bars = 0;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			bars += isBar(i) ? 1 : 0;
		}
		// Without a set width, each bar in this stub is 10 pixels wide; achartengine derives the
		// width from the spacing of the x values.
		float barWidth = renderer.getBarWidth() > 0 ? renderer.getBarWidth() : 10;
		float base = Math.max(top, Math.min(bottom, toY(0)));
		int barIndex = 0;
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries s = dataset.getSeriesAt(i);
			XYSeriesRenderer sRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			float offset = 0;
			if (isBar(i)) {
				offset = (barIndex++ - (bars - 1) / 2f) * barWidth;
				drawBars(canvas, paint, s, sRenderer, offset, barWidth, base);
			} else {
				drawLine(canvas, paint, s, sRenderer, base);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(sRenderer.getAnnotationsColor());
			paint.setTextSize(sRenderer.getAnnotationsTextSize());
			paint.setTextAlign(sRenderer.getAnnotationsTextAlign());
			for (int k = 0; k < s.getAnnotationCount(); k++) {
				canvas.drawText(s.getAnnotationAt(k), toX(s.getAnnotationX(k)) + offset,
						toY(s.getAnnotationY(k)) - 4, paint);
			}
		}
		canvas.restore();

		drawTitle(canvas, x, titleTop, width, paint);
		float axisSize = renderer.getAxisTitleTextSize();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(TEXT_COLOR);
		paint.setTextSize(axisSize);
		paint.setTextAlign(Paint.Align.CENTER);
		if (hasText(renderer.getXTitle())) {
			canvas.drawText(renderer.getXTitle(), (left + right) / 2,
					bottom + labelSize * 1.4f + axisSize * 1.1f, paint);
		}
		if (hasText(renderer.getYTitle())) {
			canvas.save();
			canvas.rotate(-90, x + axisSize, (top + bottom) / 2);
			canvas.drawText(renderer.getYTitle(), x + axisSize, (top + bottom) / 2, paint);
			canvas.restore();
		}
		drawLegend(canvas, renderer, titles(), (int) left, (int) right, legendTop, width, height,
				0, paint, false);
	}

	private void drawBars(Canvas canvas, Paint paint, XYSeries s, XYSeriesRenderer r,
			float offset, float width, float base) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getColor());
		if (r.isGradientEnabled()) {
			paint.setShader(new LinearGradient(0, toY(r.getGradientStartValue()), 0,
					toY(r.getGradientStopValue()), r.getGradientStartColor(),
					r.getGradientStopColor(), Shader.TileMode.CLAMP));
		}
		for (int k = 0; k < s.getItemCount(); k++) {
			float px = toX(s.getX(k)) + offset;
			float py = toY(s.getY(k));
			canvas.drawRect(px - width / 2, Math.min(py, base), px + width / 2, Math.max(py, base), paint);
		}
		paint.setShader(null);
	}

	private void drawLine(Canvas canvas, Paint paint, XYSeries s, XYSeriesRenderer r, float base) {
		int n = s.getItemCount();
		if (n == 0) {
			return;
		}
		Path path = new Path();
		for (int k = 0; k < n; k++) {
			if (k == 0) {
				path.moveTo(toX(s.getX(k)), toY(s.getY(k)));
			} else {
				path.lineTo(toX(s.getX(k)), toY(s.getY(k)));
			}
		}
		// Every fill entry is drawn the same way: the area between the line and the zero line,
		// which is clamped into the plot. Only its colour is read. achartengine also uses the
		// entry's type, which picks the area to fill.
		for (FillOutsideLine fill : r.getFillOutsideLine()) {
			Path area = new Path(path);
			area.lineTo(toX(s.getX(n - 1)), base);
			area.lineTo(toX(s.getX(0)), base);
			area.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fill.getColor());
			canvas.drawPath(area, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r.getLineWidth());
		paint.setColor(r.getColor());
		canvas.drawPath(path, paint);
		paint.setStrokeWidth(1);
		if (r.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int k = 0; k < n; k++) {
				canvas.drawCircle(toX(s.getX(k)), toY(s.getY(k)), renderer.getPointSize(), paint);
			}
		}
	}
}
