/*
 * Shows the work time of a project and activity as one bar per week, with week numbers as labels
 * and hours and minutes as annotations. getChartView adds up the daily minutes under the Monday of
 * each week and stores the week keys and the largest total in fields that configure and
 * setXTextLabels read. It then builds the bar chart. The X title shows the year at the middle of
 * the visible span and is refreshed after a pan or a zoom reset, because both change that span.
 */
package com.calvino.timecontrol.chart;

import android.util.DisplayMetrics;
import android.view.View;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.DateRange;
import com.calvino.timecontrol.util.MathHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class WeekBarChart extends FilterableChart {

  /**
   * Holds the Monday dates of all weeks with data; each one becomes one X label.
   */
  private Set<Date> weeks;
  /**
   * Holds the largest weekly total in minutes, which scales the Y axis.
   */
  private int maxTime;

  @Override
  View getChartView(int projectId, int activityId) {
    Map<Date, Integer> timeByDay = QueryHelper.getWorkTimeByDay(projectId, activityId);
    Map<Date, Integer> timeByWeek = getTimeByWeek(timeByDay);
    // These are kept in fields because configure and setXTextLabels read them.
    weeks = timeByWeek.keySet();
    maxTime = MathHelper.getMinMax(timeByWeek.values())[1];
    Map<DataSeries, Map<Date, Integer>> values = new LinkedHashMap<DataSeries, Map<Date, Integer>>();
    values.put(DataSeries.ACTUAL, timeByWeek);
    GraphicalView view = getBarChartView(values, BarChart.Type.DEFAULT);
    // The renderer is final so the listeners below can update its X title.
    final XYMultipleSeriesRenderer renderer = ((XYChart) view.getChart()).getRenderer();
    view.addPanListener(new PanListener() {
      @Override
      public void panApplied() {
        setXTitle(renderer);
      }
    });
    view.addZoomListener(new ZoomListener() {
      @Override
      public void zoomReset() {
        setXTitle(renderer);
      }
      @Override
      public void zoomApplied(ZoomEvent e) {}
    }, true, true);
    return view;
  }

  /**
   * Adds up the daily minutes per week under that week's Monday, so 10 minutes on a Tuesday and 20
   * on the Thursday of the same week give 30. A HashMap is used, so the weeks come back in no
   * particular order.
   */
  private Map<Date, Integer> getTimeByWeek(Map<Date, Integer> timeByDay) {
    Map<Date, Integer> result = new HashMap<Date, Integer>();
    for (Entry<Date, Integer> entry : timeByDay.entrySet()) {
      Date startOfWeek = getStartOfWeek(entry.getKey());
      if (result.get(startOfWeek) == null) {
        result.put(startOfWeek, 0);
      }
      int val = result.get(startOfWeek);
      result.put(startOfWeek, entry.getValue() + val);
    }
    return result;
  }

  private Date getStartOfWeek(Date date) {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    // Moves the date to Monday of the same calendar week and leaves the time of day as it was.
    c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    return c.getTime();
  }

  @Override
  void configure(TimeSeries ts, DataSeries series) {
    for (int i = 0; i < ts.getItemCount(); i++) {
      // Weeks totalling zero get no annotation.
      if (ts.getY(i) != 0) {
        String annotation = DateHelper.getTimeInHoursMinutes((int) ts.getY(i));
        ts.addAnnotation(annotation, ts.getX(i), ts.getY(i));
      }
    }
  }

  @Override
  void configure(XYSeriesRenderer renderer, DataSeries series) {
    super.configure(renderer, series);
    renderer.setAnnotationsTextSize(getTextSize(R.dimen.ace_text_size_annotations));
    switch (series) {
    case ACTUAL:
      renderer.setGradientEnabled(true);
      renderer.setGradientStart(0, COLOR_BLUE);
      // The gradient runs by Y value, from blue at 0 minutes to violet at 2500.
      renderer.setGradientStop(2500, COLOR_VIOLET);
      renderer.setColor(COLOR_BLUE);
      renderer.setAnnotationsColor(COLOR_BLUE);
      break;
    default:
      break;
    }
  }

  @Override
  void configure(XYMultipleSeriesRenderer renderer, DateRange range) {
    super.configure(renderer, range);
    renderer.setYTitle(getString(R.string.minutes));
    renderer.setBarWidth(getSize(R.dimen.ace_bar_width));
    renderer.setYAxisMin(0);
    // Leaves ten percent headroom above the tallest bar, so a 2400-minute maximum puts the axis
    // top at 2640.
    renderer.setYAxisMax(maxTime * 1.1);
    // Zoom works only along Y; X stays at the window chosen below.
    renderer.setZoomEnabled(false, true);
    renderer.setShowCustomTextGridX(false);
    if (range.getFrom() != null && range.getTo() != null) {
      Date maxVisible = DateHelper.add(range.getFrom(), Calendar.DATE, getVisibleDays());
      // If all the data fits within the visible days counted from the first date, the view starts
      // 5 days before that date. Otherwise it shows the last visible days, ending 5 days after the
      // latest date. With 78 visible days and 40 days of data, the first case applies.
      if (range.getTo().before(maxVisible)) {
        renderer.setXAxisMin(DateHelper.add(range.getFrom(), Calendar.DATE, -5).getTime());
        renderer.setXAxisMax(maxVisible.getTime());
      }
      else {
        renderer.setXAxisMin(DateHelper.add(range.getTo(), Calendar.DATE, -getVisibleDays()).getTime());
        renderer.setXAxisMax(DateHelper.add(range.getTo(), Calendar.DATE, 5).getTime());
      }
    }
    setXTitle(renderer);
  }

  private int getVisibleDays() {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // At 1080 px and density 3 this gives 1080 / 13.714 = 78.75, which truncates to 78 days.
    return (int) (metrics.widthPixels / (4.5714 * metrics.density));
  }

  private void setXTitle(XYMultipleSeriesRenderer renderer) {
    // The cast applies to the sum before it is halved.
    Date middleDate =
        new Date((long) (renderer.getXAxisMin() + renderer.getXAxisMax()) / 2);
    renderer.setXTitle(DateHelper.getDateFormatted(middleDate, DateHelper.FMT_YEAR));
  }

  @Override
  void setXTextLabels(XYMultipleSeriesRenderer renderer, DateRange maxRange, DateRange visibleRange) {
    renderer.clearXTextLabels();
    renderer.setXLabels(0);
    // Every stored week gets a label, whatever the ranges passed in.
    for (Date week : weeks) {
      renderer.addXTextLabel(week.getTime(), DateHelper.getDateFormatted(week, DateHelper.FMT_WEEK_IN_YEAR));
    }
  }

}
