/*
 * Draws a line chart of the daily time difference, with a flat line at its average over the same
 * date span. onCreateView loads the per-day values, works out their average and date range, and
 * passes both series to the base class as two line charts. The configure overrides then style each
 * series and pick the window shown at first, and setXTextLabels puts date labels on the X axis.
 */
package com.calvino.timecontrol.chart;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.DateRange;
import com.calvino.timecontrol.util.MathHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.achartengine.chart.CombinedXYChart.XYCombinedChartDef;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer.FillOutsideLine;

public class TimeDeviationLineChart extends BaseChart {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Map<Date, Integer> dataPoints = QueryHelper.getTimeDiffByDay();
    int averageTimeDiff = MathHelper.getAverage(dataPoints.values());
    DateRange range = DateHelper.getMinMaxDate(dataPoints.keySet());
    // The LinkedHashMap keeps DEVIATION ahead of AVERAGE, so the two series always come out in the
    // same order.
    Map<DataSeries, Map<Date, Integer>> values = new LinkedHashMap<DataSeries, Map<Date, Integer>>();
    values.put(DataSeries.DEVIATION, dataPoints);
    // The average line spans the same range as the data, so both series share one X extent.
    values.put(DataSeries.AVERAGE, getStraightLine(range, averageTimeDiff));
    return getCombinedXYChartView(values, new XYCombinedChartDef[] {
        new XYCombinedChartDef("Line", 0),
        new XYCombinedChartDef("Line", 1) });
  }

  @Override
  void configure(XYSeriesRenderer renderer, DataSeries series) {
    super.configure(renderer, series);
    switch (series) {
    case AVERAGE:
      renderer.setColor(COLOR_RED);
      renderer.setLineWidth(1);
      break;
    case DEVIATION:
      FillOutsideLine fill =
          new FillOutsideLine(FillOutsideLine.Type.BOUNDS_ALL);
      fill.setColor(0xff003d52);
      renderer.addFillOutsideLine(fill);
      renderer.setPointStyle(PointStyle.CIRCLE);
      renderer.setColor(COLOR_BLUE);
      renderer.setLineWidth(2);
      break;
    default:
      break;
    }
  }

  @Override
  void configure(XYMultipleSeriesRenderer renderer, DateRange range) {
    super.configure(renderer, range);
    renderer.setYTitle(getString(R.string.minutes));
    // With no start date this step is skipped, and the axis limits stay as the base configuration
    // set them.
    if (range.getFrom() != null) {
      int visibleDays;
      // The window ends one day after the last date and reaches back at most 100 days in landscape
      // or 60 in portrait. A 30-day range in portrait shows all 30 days, while a 200-day range in
      // landscape shows only the last 100.
      if (isLandscape()) {
        visibleDays = Math.min(range.days(), 100);
      }
      else {
        visibleDays = Math.min(range.days(), 60);
      }
      renderer.setXAxisMin(DateHelper.add(range.getTo(), Calendar.DATE, -visibleDays).getTime());
      renderer.setXAxisMax(DateHelper.add(range.getTo(), Calendar.DATE, 1).getTime());
    }
  }

  @Override
  void setXTextLabels(XYMultipleSeriesRenderer renderer, DateRange maxRange, DateRange visibleRange) {
    renderer.clearXTextLabels();
    // Automatic labels are set to zero, so only the date text labels added below appear.
    renderer.setXLabels(0);
    for (Date date : DateHelper.getDatesIntervalled(maxRange, visibleRange, getNumberOfLabels())) {
      renderer.addXTextLabel(date.getTime(), DateHelper.getDateFormatted(date, DateHelper.FMT_DATE_SHORT));
    }
  }

  private int getNumberOfLabels() {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // Gives one label per 65 density-independent pixels of screen width: 1080 px at density 3
    // gives 1080 / 195 = 5.5, which truncates to 5.
    return (int) (metrics.widthPixels / (65 * metrics.density));
  }

}
