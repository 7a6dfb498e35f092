/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

/**
 * Look of one XY series: line, points, annotations and fills.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private boolean fillPoints;
	private float lineWidth = 1;
	/**
	 * Null until set in this stub; achartengine starts at PointStyle.POINT.
	 */
	private PointStyle pointStyle;
	private float annotationsTextSize = 10;
	private int annotationsColor = Color.LTGRAY;
	private Paint.Align annotationsTextAlign = Paint.Align.CENTER;
	private final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

	/**
	 * Fills the area between the line and the zero line (kept inside the chart bounds).
	 */
	public static class FillOutsideLine {
		/**
		 * Only BOUNDS_ALL exists here; achartengine also defines BOUNDS_BELOW, BOUNDS_ABOVE,
		 * BELOW, ABOVE and NONE.
		 */
		public enum Type { BOUNDS_ALL }

		private final Type type;
		private int color = Color.argb(125, 0, 0, 200);

		public FillOutsideLine(Type type) { this.type = type; }
		public int getColor() { return color; }
		public void setColor(int color) { this.color = color; }
	}

	public boolean isFillPoints() { return fillPoints; }
	public void setFillPoints(boolean fill) { fillPoints = fill; }
	public float getLineWidth() { return lineWidth; }
	public void setLineWidth(float width) { lineWidth = width; }
	public PointStyle getPointStyle() { return pointStyle; }
	public void setPointStyle(PointStyle style) { pointStyle = style; }
	public float getAnnotationsTextSize() { return annotationsTextSize; }
	public void setAnnotationsTextSize(float size) { annotationsTextSize = size; }
	public int getAnnotationsColor() { return annotationsColor; }
	public void setAnnotationsColor(int color) { annotationsColor = color; }
	public Paint.Align getAnnotationsTextAlign() { return annotationsTextAlign; }
	public void setAnnotationsTextAlign(Paint.Align align) { annotationsTextAlign = align; }
	public void addFillOutsideLine(FillOutsideLine fill) { fills.add(fill); }
	/**
	 * Gives the live list; achartengine returns an array copy.
	 */
	public List<FillOutsideLine> getFillOutsideLine() { return fills; }
}
