package com.calvino.timecontrol.chart;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.DateRange;
import com.calvino.timecontrol.util.MathHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.achartengine.chart.BarChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Displays the achieved working hours versus the target working hours in a defined month range.
 * 
 */
public class MonthBarChart extends FilterableChart {

    /**
     * Both fields are assigned in getChartView and read by the configure and setXTextLabels
     * callbacks, so they always describe the last built filter.
     */
    private Set<Date> months;
    private int maxTime;

    /**
     * Prepares data for bar chart: target versus actual work time.
     */
    @Override
    View getChartView(int projectId, int activityId) {
        Map<Date, Integer> targetTime = QueryHelper.getTargetTimeByMonth(projectId, activityId);
        Map<Date, Integer> actualTime = QueryHelper.getWorkTimeByMonth(projectId, activityId, false);
        // X labels are only made for months with actual work time; months with only a target get
        // none.
        months = actualTime.keySet();
        // Element [1] of getMinMax is the maximum. The larger maximum of the two series sets the
        // axis top.
        maxTime = Math.max(MathHelper.getMinMax(targetTime.values())[1],
                MathHelper.getMinMax(actualTime.values())[1]);
        Map<DataSeries, Map<Date, Integer>> values = new LinkedHashMap<DataSeries, Map<Date, Integer>>();
        values.put(DataSeries.TARGET, targetTime);
        values.put(DataSeries.ACTUAL, actualTime);
        return getBarChartView(values, BarChart.Type.DEFAULT);
    }

    /**
     * Adds the time as annotation to each non-zero value.
     */
    @Override
    void configure(TimeSeries ts, DataSeries dataSeries) {
        for (int i = 0; i < ts.getItemCount(); i++) {
            // avoid adding an empty annotation on zero values
            if (ts.getY(i) != 0) {
                // The cast drops fractional minutes before formatting.
                String annotation = DateHelper.getTimeInHoursMinutes((int) ts.getY(i));
                ts.addAnnotation(annotation, ts.getX(i), ts.getY(i));
            }
        }
    }

    /**
     * Sets the colors for a comparison of target versus actual work. The annotations are aligned left
     * or right of the bars, depending on the series.
     */
    @Override
    void configure(XYSeriesRenderer renderer, DataSeries dataSeries) {
        super.configure(renderer, dataSeries);
        renderer.setAnnotationsTextSize(getTextSize(R.dimen.ace_text_size_annotations));
        switch (dataSeries) {
        case TARGET:
            renderer.setColor(COLOR_VIOLET);
            renderer.setAnnotationsColor(COLOR_VIOLET);
            renderer.setAnnotationsTextAlign(Paint.Align.RIGHT);
            break;
        case ACTUAL:
            renderer.setColor(COLOR_BLUE);
            renderer.setAnnotationsColor(COLOR_BLUE);
            renderer.setAnnotationsTextAlign(Paint.Align.LEFT);
            break;
        default:
            break;
        }
    }

    /**
     * Adds an overscroll to the axes and Y axis title.
     */
    @Override
    void configure(XYMultipleSeriesRenderer renderer, DateRange maxRange) {
        super.configure(renderer, maxRange);
        renderer.setYTitle(getString(R.string.minutes));
        renderer.setBarWidth(getSize(R.dimen.ace_bar_width));
        renderer.setYAxisMin(0);
        // Leaves 10% headroom above the tallest bar, e.g. 480 minutes gives an axis top of 528.
        renderer.setYAxisMax(maxTime * 1.10);
        // only vertical zoom is allowed
        renderer.setZoomEnabled(false, true);
        renderer.setShowCustomTextGridX(false);
        // Without both ends of the range, the X axis keeps its defaults.
        if (maxRange.getFrom() != null && maxRange.getTo() != null) {
            Date maxVisible = DateHelper.add(maxRange.getFrom(), Calendar.DAY_OF_MONTH, getVisibleDays());
            // If the whole range fits into the visible days, it is shown starting 20 days before
            // the first month. Otherwise only the last visible days are shown, with 20 days of
            // margin after the last month.
            if (maxRange.getTo().before(maxVisible)) {
                renderer.setXAxisMin(DateHelper.add(maxRange.getFrom(), Calendar.DAY_OF_MONTH, -20).getTime());
                renderer.setXAxisMax(maxVisible.getTime());
            } else {
                renderer.setXAxisMin(DateHelper.add(maxRange.getTo(), Calendar.DAY_OF_MONTH, -getVisibleDays())
                        .getTime());
                renderer.setXAxisMax(DateHelper.add(maxRange.getTo(), Calendar.DAY_OF_MONTH, 20).getTime());
            }
        }
    }

    private int getVisibleDays() {
        // calculate length of visible interval based on display metrics
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width in pixels divided by 2.2857 density-independent pixels per day, e.g. 1080 px at
        // density 3 gives 1080 / 6.857 ≈ 157 days.
        return (int) (displayMetrics.widthPixels / (2.2857 * displayMetrics.density));
    }

    /**
     * Customizes X label formatting.
     */
    @Override
    void setXTextLabels(XYMultipleSeriesRenderer renderer, DateRange maxRange, DateRange visibleRange) {
        // Clearing and zeroing the automatic labels leaves only the month labels added below.
        renderer.clearXTextLabels();
        renderer.setXLabels(0);
        for (Date month : months) {
            renderer.addXTextLabel(month.getTime(), DateHelper.getDateFormatted(month, DateHelper.FMT_MONTH_SHORT));
        }
    }
}
