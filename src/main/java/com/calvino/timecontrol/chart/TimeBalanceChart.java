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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Displays the work balance by month.
 * 
 */
public class TimeBalanceChart extends BaseChart {

    /**
     * Set in onCreateView and read by the configure and label callbacks.
     */
    private Set<Date> months;
    private int maxTime;
    private int minTime;

    /**
     * Creates a view with a {@link CombinedXYChart} with one bar chart showing the monthly balance and
     * one line chart showing the cumulated balance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 for both ids covers all projects and all work activities.
        Map<Date, Integer> monthlyWorkTime = QueryHelper.getWorkTimeByMonth(-1, -1, true);
        Map<Date, Integer> monthlyTargetTime = QueryHelper.getTargetTimeByMonth(-1, -1);
        // Only months present in the work time appear; see getDifference.
        Map<Date, Integer> monthlyBalance = getDifference(monthlyWorkTime, monthlyTargetTime);
        Map<Date, Integer> cumulatedBalance = QueryHelper.getTimeBalances();
        // These keys come from a HashMap, so their order is undefined. Labels are placed by their
        // date, not by order.
        months = monthlyBalance.keySet();
        // Axis limits cover both series; [1] is the maximum and [0] the minimum of each.
        maxTime = Math.max(MathHelper.getMinMax(cumulatedBalance.values())[1],
                MathHelper.getMinMax(monthlyBalance.values())[1]);
        minTime = Math.min(MathHelper.getMinMax(cumulatedBalance.values())[0],
                MathHelper.getMinMax(monthlyBalance.values())[0]);
        // Insertion order matters. MONTHLY becomes series 0, drawn as bars, and CUMULATED becomes
        // series 1, drawn as a line, matching the definitions below.
        Map<DataSeries, Map<Date, Integer>> dataMap = new LinkedHashMap<DataSeries, Map<Date, Integer>>();
        dataMap.put(DataSeries.MONTHLY, monthlyBalance);
        dataMap.put(DataSeries.CUMULATED, cumulatedBalance);
        CombinedXYChart.XYCombinedChartDef[] combinedChart = new CombinedXYChart.XYCombinedChartDef[] {
                new CombinedXYChart.XYCombinedChartDef("Bar", 0),
                new CombinedXYChart.XYCombinedChartDef("Line", 1) };
        return getCombinedXYChartView(dataMap, combinedChart);
    }

    /**
     * Adds the balance as annotation to each value. Annotations of negative monthly values are placed
     * at zero.
     */
    @Override
    void configure(TimeSeries ts, DataSeries dataSeries) {
        for (int i = 0; i < ts.getItemCount(); i++) {
            String annotation = DateHelper.getTimeInHoursMinutes((int) ts.getY(i));
            // Labels of negative monthly bars sit on the zero line, while the text still shows the
            // negative value. Cumulated points are labelled at their own value.
            double y = (ts.getY(i) < 0) && (dataSeries == DataSeries.MONTHLY) ? 0 : ts.getY(i);
            ts.addAnnotation(annotation, ts.getX(i), y);
        }
    }

    /**
     * Sets the renderer for the monthly balance and the cumulated balance.
     */
    @Override
    void configure(XYSeriesRenderer renderer, DataSeries dataSeries) {
        super.configure(renderer, dataSeries);
        renderer.setAnnotationsTextSize(getTextSize(R.dimen.ace_text_size_annotations));
        switch (dataSeries) {
        case MONTHLY:
            // color gradient depending on the value
            renderer.setGradientEnabled(true);
            // The bar colour shifts between these two colours over the range 0 to 1000 minutes.
            renderer.setGradientStart(0, COLOR_BLUE);
            renderer.setGradientStop(1000, COLOR_VIOLET);
            renderer.setColor(COLOR_BLUE);
            renderer.setAnnotationsColor(COLOR_BLUE);
            break;
        case CUMULATED:
            renderer.setLineWidth(2);
            renderer.setPointStyle(PointStyle.CIRCLE);
            renderer.setColor(COLOR_ORANGE);
            renderer.setAnnotationsColor(COLOR_ORANGE);
            break;
        default:
            break;
        }
    }

    /**
     * Makes the bars wider than the default value.
     */
    @Override
    void configure(XYMultipleSeriesRenderer renderer, DateRange maxRange) {
        super.configure(renderer, maxRange);
        renderer.setYTitle(getString(R.string.minutes));
        // Twice the width used by MonthBarChart.
        renderer.setBarWidth(getSize(R.dimen.ace_bar_width) * 2);
        // Both limits scale by 10%, e.g. a minimum of -600 and a maximum of 1200 give an axis from
        // -660 to 1320. A positive minimum moves the axis start above zero.
        renderer.setYAxisMin(minTime * 1.10);
        renderer.setYAxisMax(maxTime * 1.10);
        // only vertical zoom is allowed
        renderer.setZoomEnabled(false, true);
        renderer.setShowCustomTextGridX(false);
        // Same windowing as MonthBarChart. When the full range fits into the visible days it is
        // shown with 20 days before the start. Otherwise the last visible days are shown with 20
        // days after the end.
        if (maxRange.getFrom() != null && maxRange.getTo() != null) {
            Date maxVisible = DateHelper.add(maxRange.getFrom(), Calendar.DAY_OF_MONTH, getVisibleDays());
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
        // Example: 720 px at density 2 gives 720 / 4.571 ≈ 157 days.
        return (int) (displayMetrics.widthPixels / (2.2857 * displayMetrics.density));
    }

    /**
     * Sets the month format for customized labeling.
     */
    @Override
    void setXTextLabels(XYMultipleSeriesRenderer renderer, DateRange maxRange, DateRange visibleRange) {
        renderer.clearXTextLabels();
        // Zero automatic labels, so only the month labels added below show.
        renderer.setXLabels(0);
        for (Date month : months) {
            renderer.addXTextLabel(month.getTime(), DateHelper.getDateFormatted(month, DateHelper.FMT_MONTH_SHORT));
        }
    }

    /**
     * Evaluates the difference between two monthly datasets. The data is expected to be wrapped in a
     * {@code Map<Date,Integer>} format.
     * 
     * @param first the first dataset
     * @param second the second/subtracted dataset
     * @return the difference (if a value in the first dataset doesn't have a counterpart in the
     *         second one the difference is zero)
     */
    private Map<Date, Integer> getDifference(Map<Date, Integer> first, Map<Date, Integer> second) {
        Map<Date, Integer> result = new HashMap<Date, Integer>();
        for (Date month : first.keySet()) {
            // Example: 9600 minutes worked minus a 9000 minute target gives 600. A month without a
            // target gets 0, and months only in the target map are left out.
            result.put(month, (second.get(month) != null) ? first.get(month) - second.get(month) : 0);
        }
        return result;
    }
}
