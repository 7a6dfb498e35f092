/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Look of one series (or one pie slice).
 */
public class SimpleSeriesRenderer {
	private int color = Color.BLUE;
	private boolean highlighted;
	private boolean gradientEnabled;
	private double gradientStartValue;
	private int gradientStartColor;
	private double gradientStopValue;
	private int gradientStopColor;

	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	public boolean isHighlighted() { return highlighted; }
	public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }
	public boolean isGradientEnabled() { return gradientEnabled; }
	public void setGradientEnabled(boolean enabled) { this.gradientEnabled = enabled; }

	public void setGradientStart(double value, int color) {
		gradientStartValue = value;
		gradientStartColor = color;
	}

	public void setGradientStop(double value, int color) {
		gradientStopValue = value;
		gradientStopColor = color;
	}

	public double getGradientStartValue() { return gradientStartValue; }
	public int getGradientStartColor() { return gradientStartColor; }
	public double getGradientStopValue() { return gradientStopValue; }
	public int getGradientStopColor() { return gradientStopColor; }
}
