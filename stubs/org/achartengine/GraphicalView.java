/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * View that draws a chart. A tap picks the point under the finger and reaches the click listener;
 * on XY charts a one-finger drag pans the x range and a pinch zooms.
 */
public class GraphicalView extends View {
	private final AbstractChart chart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ZoomListener> zoomListeners = new ArrayList<ZoomListener>();
	private final List<PanListener> panListeners = new ArrayList<PanListener>();
	private SeriesSelection selection;
	private float downX, downY, lastX;
	/** Distance between the two fingers of a pinch, 0 when there is no pinch. */
	private float pinchDistance;
	private boolean moved;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		this.chart = chart;
	}

	public AbstractChart getChart() { return chart; }

	/** The point picked by the last tap, or null if it hit none. */
	public SeriesSelection getCurrentSeriesAndPoint() { return selection; }
	public void repaint() { invalidate(); }

	/** Adds a listener told about pinch zooms (there are no zoom buttons). */
	public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
		if (onPinch) {
			zoomListeners.add(listener);
		}
	}

	public void addPanListener(PanListener listener) { panListeners.add(listener); }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		chart.layoutIfNeeded(getWidth(), getHeight());
		XYChart xyChart = chart instanceof XYChart ? (XYChart) chart : null;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = event.getY();
			moved = false;
			pinchDistance = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			moved = true;
			if (event.getPointerCount() == 2) {
				pinchDistance = distance(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2 && pinchDistance > 0) {
				float d = distance(event);
				if (xyChart != null && d > 0 && xyChart.getRenderer().isZoomEnabled()) {
					float rate = d / pinchDistance;
					xyChart.zoom(1 / rate);
					for (ZoomListener listener : zoomListeners) {
						listener.zoomApplied(new ZoomEvent(rate > 1, rate));
					}
					invalidate();
				}
				pinchDistance = d;
			} else if (event.getPointerCount() == 1) {
				if (Math.hypot(event.getX() - downX, event.getY() - downY)
						> ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					moved = true;
				}
				if (moved && xyChart != null && xyChart.getRenderer().isPanXEnabled()
						&& event.getX() != lastX) {
					xyChart.pan(event.getX() - lastX);
					for (PanListener listener : panListeners) {
						listener.panApplied();
					}
					invalidate();
				}
				lastX = event.getX();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on panning from where it is.
			pinchDistance = 0;
			lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				selection = chart.getSeriesAndPointForScreenCoordinate(event.getX(), event.getY());
				if (chart.getRenderer().isClickEnabled()) {
					performClick();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
