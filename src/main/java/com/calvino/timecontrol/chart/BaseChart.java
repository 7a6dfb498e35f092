/*
 * Base fragment that builds achartengine chart views for subclasses: a pie from category values,
 * and bar or combined XY charts from per-series date-to-value maps. Each builder makes a dataset,
 * then a renderer through the overridable configure methods, and wraps the chart in a
 * SwipeableGraphicalView. For XY charts, the date range over all points is computed once and
 * handed to a zoom listener. On every zoom or reset, the listener passes the visible date range to
 * the setXTextLabels and setYTextLabels hooks. The last pie dataset is kept for getDataset.
 */
package com.calvino.timecontrol.chart;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.DateRange;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public abstract class BaseChart extends Fragment {
	
	static final int COLOR_BLUE   = 0xff0099CC;
	static final int COLOR_VIOLET = 0xff9933CC;
	static final int COLOR_GREEN  = 0xff669900;
	static final int COLOR_ORANGE = 0xffE65C00;
	static final int COLOR_RED    = 0xffCC0000;
	
	static final int COLOR_TRANSPARENT = Color.argb(0, 1, 1, 1);
	
	@Override
	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	/**
	 * Set only by getPieChartView; null until a pie has been built.
	 */
	private CategorySeries dataset;
	
	CategorySeries getDataset() {
		return dataset;
	}
	
	SwipeableGraphicalView getPieChartView(Map<String, Double> values) {
		dataset = buildCategoryDataset(values);
		// One slice renderer per dataset item, counted after non-positive values were dropped, so
		// colors line up with the slices shown.
		DefaultRenderer renderer = buildCategoryRenderer(dataset.getItemCount());
		return new SwipeableGraphicalView(getActivity(), new CustomPieChart(dataset, renderer));
	}
	
	SwipeableGraphicalView getBarChartView(Map<DataSeries, Map<Date, Integer>> values, BarChart.Type type) {
		XYMultipleSeriesDataset dataset = buildXYSeriesDataset(values);
		// Spans the earliest to latest date over all series; used for the axis setup and as the
		// full range in zoom handling.
		DateRange range = DateHelper.getMinMaxDate(extractDates(values));
		XYMultipleSeriesRenderer renderer = buildXYSeriesRenderer(values.keySet(), range);
		SwipeableGraphicalView view = new SwipeableGraphicalView(
				getActivity(), new BarChart(dataset, renderer, type));
		
		MyZoomListener zoomListener = new MyZoomListener(renderer, range);
		view.addZoomListener(zoomListener, true, true);
		// Called once by hand so the label hooks run for the initial view before any user zoom.
		zoomListener.zoomReset();
		
		return view;
	}
	
	SwipeableGraphicalView getCombinedXYChartView(Map<DataSeries, Map<Date, Integer>> values, CombinedXYChart.XYCombinedChartDef[] types) {
		XYMultipleSeriesDataset dataset = buildXYSeriesDataset(values);
		DateRange range = DateHelper.getMinMaxDate(extractDates(values));
		XYMultipleSeriesRenderer renderer = buildXYSeriesRenderer(values.keySet(), range);
		SwipeableGraphicalView view = new SwipeableGraphicalView(
				getActivity(), new CombinedXYChart(dataset, renderer, types));
		
		MyZoomListener zoomListener = new MyZoomListener(renderer, range);
		view.addZoomListener(zoomListener, true, true);
		zoomListener.zoomReset();
		
		return view;
	}
	
	/**
	 * Union of the x dates of all series; a date used by several series counts once.
	 */
	private Set<Date> extractDates(Map<DataSeries, Map<Date, Integer>> values) {
		Set<Date> result = new HashSet<>();
		for (DataSeries series : values.keySet()) {
			result.addAll(values.get(series).keySet());
		}

		return result;
	}
	
	private class CustomPieChart extends PieChart {
		private static final long serialVersionUID = 1L;

		public CustomPieChart(CategorySeries dataset, DefaultRenderer renderer) {
			super(dataset, renderer);
		}

		@Override
		protected void drawLabel(Canvas canvas, String labelText, DefaultRenderer renderer,
				List<RectF> prevLabelsBounds, int centerX, int centerY,
				float shortRadius, float longRadius,
				float currentAngle, float angle,
				int left, int right, int color, Paint paint, boolean line,
				boolean display) {
			// Clears the typeface so labels and legend stay regular, while drawTitle sets bold.
			paint.setTypeface(null);
			super.drawLabel(canvas, labelText, renderer, prevLabelsBounds, centerX, centerY,
					shortRadius, longRadius, currentAngle, angle, left, right, 
					color, paint, line, display);
		}

		@Override
		protected int drawLegend(Canvas canvas, DefaultRenderer renderer,
				String[] titles, int left, int right, int y,
				int width, int height, int legendSize, Paint paint, boolean calculate) {
			paint.setTypeface(null);
			return super.drawLegend(canvas, renderer, titles, left, right, y, width, height,
					legendSize, paint, calculate);
		}

		@Override
		public void drawTitle(Canvas canvas, int x, int y, int width, Paint paint) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			super.drawTitle(canvas, x, y, width, paint);
		}
	}

	private CategorySeries buildCategoryDataset(final Map<String, Double> values) {
		CategorySeries dataset = new CategorySeries("");
		for (String cat : values.keySet()) {
			// Only positive values become slices; zero or negative categories are left out, and a
			// null value would fail unboxing.
			if (values.get(cat) > 0) {
				dataset.add(cat, values.get(cat));
			}
		}
		return dataset;
	}
	
	private XYMultipleSeriesDataset buildXYSeriesDataset(Map<DataSeries, Map<Date, Integer>> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		for (DataSeries series : values.keySet()) {
			// Series are added in the map's key order; buildXYSeriesRenderer walks the same key
			// set, so the n-th renderer belongs to the n-th series.
			TimeSeries ts = new TimeSeries(getSeriesTitle(series));	
			Map<Date, Integer> dataPoints = values.get(series);
			
			for (Date x : dataPoints.keySet()) {
				ts.add(x, dataPoints.get(x));
			}
			configure(ts, series);
			dataset.addSeries(ts);
		}
		
		return dataset;
	}

	/**
	 * Hook for subclasses to style a series; does nothing here.
	 */
	void configure(TimeSeries ts, DataSeries series) {
	}

	String getSeriesTitle(DataSeries series) {
		return getString(series.getTitleId());
	}


	private DefaultRenderer buildCategoryRenderer(int itemCount) {
		DefaultRenderer renderer = new DefaultRenderer();
		// Shared settings are applied before the slice renderers are added.
		configure(renderer);

		// Color for each pie slice
		for (int i = 0; i < itemCount; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			renderer.addSeriesRenderer(r);
			configure(r, itemCount, i);
		}
		return renderer;
	}

	private XYMultipleSeriesRenderer buildXYSeriesRenderer(Set<DataSeries> series, DateRange range) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		configure(renderer, range);
		
		for (DataSeries serie : series) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			renderer.addSeriesRenderer(r);
			configure(r, serie);
		}
		return renderer;
	}

	/**
	 * Pie charts get zoom but no panning and no legend; the XY variant below turns both back on.
	 */
	void configure(DefaultRenderer renderer) {
		renderer.setLabelsTextSize(getTextSize(R.dimen.ace_text_size_labels));
		renderer.setMargins(new int[] {
				getSize(R.dimen.ace_margin_top),
				getSize(R.dimen.ace_margin_left),
				getSize(R.dimen.ace_margin_bottom),
				getSize(R.dimen.ace_margin_right)});

		renderer.setZoomButtonsVisible(true);
		renderer.setZoomEnabled(true);
		renderer.setPanEnabled(false);

		renderer.setShowLabels(true);
		renderer.setShowLegend(false);
		
		// Supports being dragged by the own tab view pager.
		renderer.setInScroll(true);
	}

	void configure(XYMultipleSeriesRenderer renderer, DateRange range) {
		// Base settings first, so the pan and legend values set next override them.
		configure(renderer);

		renderer.setPanEnabled(true);

		renderer.setShowGrid(true);
		renderer.setShowCustomTextGrid(true);
		
		renderer.setShowLegend(true);
		
		renderer.setLegendTextSize(getTextSize(R.dimen.ace_text_size_legend));
		renderer.setAxisTitleTextSize(getTextSize(R.dimen.ace_text_size_axis_title));
		renderer.setPointSize(getSize(R.dimen.ace_point_size_s));
		
		// Asks for ten y-axis labels, right-aligned against the axis.
		renderer.setYLabels(10);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);


	}

	
	void configure(SimpleSeriesRenderer renderer, int seriesCount, int seriesIndex) {
		int[] colors = {COLOR_BLUE, COLOR_VIOLET, COLOR_GREEN, COLOR_ORANGE, COLOR_RED};

		int colorIndex = seriesIndex % colors.length;
		// Colors cycle through the five entries, but a last slice that would wrap to blue gets
		// violet so it differs from the first slice beside it: with 6 slices, slice 5 gives 5 % 5
		// = 0 and becomes index 1. A single slice stays blue.
		if (colorIndex == 0 && seriesCount > 1 && seriesCount == seriesIndex + 1) {
			colorIndex = colorIndex + 1;
		}

		renderer.setColor(colors[colorIndex]);
	}

	void configure(XYSeriesRenderer renderer, DataSeries series) {
		renderer.setFillPoints(true);
	}
	
	/**
	 * Two points at the range's ends with the same y value draw a horizontal line; the map is
	 * empty when either end is null. For a three-month range and y 480, both end dates map to 480.
	 */
	Map<Date, Integer> getStraightLine(DateRange range, int yValue) {
		Map<Date, Integer> result = new HashMap<>();

		if (range.getFrom() != null) {
			if (range.getTo() != null) {
				result.put(range.getFrom(), yValue);
				result.put(range.getTo(), yValue);
			}
		}
		
		return result;
	}

	/**
	 * Hooks called on each zoom and reset with the full and visible range; empty here.
	 */
	void setXTextLabels(XYMultipleSeriesRenderer renderer, DateRange maxRange, DateRange visibleRange) {
	}
	
	void setYTextLabels(XYMultipleSeriesRenderer renderer) {
	}
	
	boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Dimension in pixels as a float, used for text sizes; getSize rounds to whole pixels for
	 * margins and point size.
	 */
	float getTextSize(int resourceId) {
		return getResources().getDimension(resourceId);
	}

	int getSize(int resourceId) {
		return getResources().getDimensionPixelSize(resourceId);
	}
	
	/**
	 * Keeps the renderer and full date range so each zoom can report what is visible.
	 */
	private class MyZoomListener implements ZoomListener {
		
		private XYMultipleSeriesRenderer renderer;
		private DateRange maxRange;

		private MyZoomListener(XYMultipleSeriesRenderer renderer, DateRange maxRange) {
			this.renderer = renderer;
			this.maxRange = maxRange;
		}

		@Override
		public void zoomApplied(ZoomEvent event) {
			// The x axis holds dates as millisecond values, so its current bounds are turned back
			// into dates and truncated via DateHelper to give the visible range.
			DateRange visibleRange = new DateRange(
					DateHelper.truncate(new Date((long)renderer.getXAxisMin())),
					DateHelper.truncate(new Date((long)renderer.getXAxisMax())));
			setXTextLabels(renderer, maxRange, visibleRange);
			setYTextLabels(renderer);
		}

		@Override
		public void zoomReset() {
			// A reset is handled like a zoom; the event argument is never read.
			zoomApplied(null);
		}
	}
}
