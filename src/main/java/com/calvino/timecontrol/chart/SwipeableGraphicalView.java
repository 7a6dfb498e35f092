package com.calvino.timecontrol.chart;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.calvino.timecontrol.R;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.RoundChart;
import org.achartengine.chart.XYChart;

/**
 * Wrapper for the achartengine GraphicalView to hook in the touch event handling and fix the
 * conflict with the viewpager.
 * 
 */
public class SwipeableGraphicalView extends GraphicalView {

    /**
     * Raw pixels, not scaled by density.
     */
    private static final int HEIGHT_SWIPEABLE = 100;
    private AbstractChart chart;

    public SwipeableGraphicalView(Context context, AbstractChart chart) {
        super(context, chart);
        this.chart = chart;
    }

    /**
     * Fixes the swipe conflict: the view pager, found with getRootView().findViewById(R.id.pager), may
     * only intercept the touch event where the chart can't consume it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The root view must contain a ViewPager with id pager; otherwise this cast or the call
        // below fails on every touch.
        ViewPager pager = (ViewPager) getRootView().findViewById(R.id.pager);
        // The pager may take the gesture only where isSwipeable allows it. Elsewhere the chart
        // keeps it for panning.
        pager.requestDisallowInterceptTouchEvent(!isSwipeable(event.getY()));
        return super.onTouchEvent(event);
    }

    /**
     * Checks if the pan of the chart is enabled (= could consume the touch event).
     */
    private boolean isPanEnabled() {
        if (chart instanceof RoundChart) {
            return ((RoundChart) chart).getRenderer().isPanEnabled();
        } else if (chart instanceof XYChart) {
            // Only horizontal pan competes with the pager's horizontal swipe.
            return ((XYChart) chart).getRenderer().isPanXEnabled();
        }
        return false;
    }

    /**
     * Keeps a bottom area of 100 pixels height swipeable.
     * 
     * @return if the touch event can be consumed by the parent view
     */
    private boolean isSwipeable(float y) {
        // Example: at a height of 600 px, touches below y 500 go to the pager. Charts without pan
        // are swipeable everywhere.
        return !isPanEnabled() || y > (getMeasuredHeight() - HEIGHT_SWIPEABLE);
    }
}
