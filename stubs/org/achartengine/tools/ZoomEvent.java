/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.tools;

/**
 * Tells zoom listeners how a pinch changed the visible range.
 */
public class ZoomEvent {
	private final boolean zoomIn;
	private final float zoomRate;

	public ZoomEvent(boolean zoomIn, float zoomRate) {
		this.zoomIn = zoomIn;
		this.zoomRate = zoomRate;
	}

	public boolean isZoomIn() { return zoomIn; }
	public float getZoomRate() { return zoomRate; }
}
