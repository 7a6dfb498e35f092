package com.calvino.timecontrol.chart;

import android.view.View;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.util.MathHelper;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Abstract super class. Provides behavior and configuration for pie charts.
 * 
 */
public abstract class PieChart extends BaseChart {

    /**
     * Format used for the title when a category is clicked in the chart.
     */
    private final DecimalFormat valuesFormat = new DecimalFormat("0.0 %");

    /**
     * Adds chart title and defines that the chart can be clicked.
     */
    @Override
    void configure(DefaultRenderer renderer) {
        super.configure(renderer);
        // Enables the slice clicks handled in getChartView.
        renderer.setClickEnabled(true);
        renderer.setChartTitleTextSize(getTextSize(R.dimen.ace_text_size_chart_title));
    }

    /**
     * It adds a functionality to highlight the segment which has been touched. Pie charts don't have
     * legends. Instead the category of a value is shown as chart title.
     */
    GraphicalView getChartView(final Map<String, Integer> values) {
        // Raw minutes become shares of the total before drawing, with small shares merged.
        final GraphicalView chartView = getPieChartView(adjustValues(values));
        chartView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null when the click hits no slice; then nothing changes.
                SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();
                if (seriesSelection != null) {
                    // The toggle happens first, so the state read below is the new one. Clicking
                    // the highlighted slice again clears the title.
                    highlightSlice(chartView, seriesSelection);
                    DefaultRenderer renderer = ((org.achartengine.chart.PieChart) chartView.getChart())
                            .getRenderer();
                    // The point index doubles as the renderer index, one renderer per slice.
                    boolean highlighted = renderer.getSeriesRendererAt(seriesSelection.getPointIndex())
                            .isHighlighted();
                    String category = getDataset().getCategory(seriesSelection.getPointIndex());
                    // The percent pattern multiplies by 100, so 0.125 is shown as "12.5 %".
                    String value = valuesFormat.format(seriesSelection.getValue());
                    renderer.setChartTitle(highlighted ? category + " (" + value + ")" : "");
                }
            }
        });
        return chartView;
    }

    /**
     * Causes the slice to be highlighted, un-highlighting any other slice that was previously
     * selected.
     */
    private void highlightSlice(GraphicalView chartView, SeriesSelection seriesSelection) {
        DefaultRenderer renderer = ((org.achartengine.chart.PieChart) chartView.getChart())
                .getRenderer();
        for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            if (i == seriesSelection.getPointIndex()) {
                // Only the touched slice toggles and every other slice is switched off, so at most
                // one stays highlighted.
                seriesRenderer.setHighlighted(!seriesRenderer.isHighlighted());
            } else {
                seriesRenderer.setHighlighted(false);
            }
        }
        chartView.repaint();
    }

    /**
     * Converts data to a percentage value and groups small categories. When too many data points are
     * available, all small values are grouped to an "others" group. If this leaves only one value,
     * the values are presented without grouping.
     * 
     * @param values the raw data
     */
    private Map<String, Double> adjustValues(Map<String, Integer> values) {
        Map<String, Double> percentages = convertToPercent(values);
        // 0.02 is the 2% share below which categories may be merged into the "other" slice.
        return combineSmallCategories(percentages, 0.02, getString(R.string.other));
    }

    /**
     * Evaluates the total values and converts the relative values.
     * 
     * @param data The raw data
     * @return The data converted from raw values to percentages
     */
    private Map<String, Double> convertToPercent(Map<String, Integer> data) {
        Map<String, Double> relativeCategories = new LinkedHashMap<String, Double>();
        int total = MathHelper.getSum(data.values());
        for (Map.Entry<String, Integer> rawEntry : data.entrySet()) {
            // The cast makes this a floating point division, e.g. 30 of 120 minutes gives 0.25. A
            // zero total yields NaN or infinity instead of an exception.
            double rel = (double) rawEntry.getValue() / total;
            relativeCategories.put(rawEntry.getKey(), rel);
        }
        return relativeCategories;
    }

    /**
     * Builds the map including the grouped values if needed.
     * 
     * @param percentages the percentage mapping of all data entries
     * @param minPercent the threshold
     * @param categoryLabel the category label
     * 
     * @return the adjusted data.
     */
    private Map<String, Double> combineSmallCategories(Map<String, Double> percentages, double minPercent, String categoryLabel) {
        int smallCategories = getSmallCategoryCount(percentages, minPercent);
        // only show smaller chunks when too many data points; proceed with clean data
        Map<String, Double> categories = new LinkedHashMap<String, Double>();
        double combinedValue = 0;
        for (Map.Entry<String, Double> entry : percentages.entrySet()) {
            Double value = entry.getValue();
            // Merging only starts with at least two small non-zero shares; a single small share
            // keeps its own slice. When merging, zero shares are added into the combined value as
            // well.
            if (value < minPercent && smallCategories > 1) {
                combinedValue += value;
                // Re-putting the same key updates the running sum, and LinkedHashMap keeps it
                // where the first small share was. Example: A 0.97, B 0.01, C 0.015, D 0.005 gives
                // A 0.97, other 0.03.
                categories.put(categoryLabel, combinedValue);
            } else {
                categories.put(entry.getKey(), value);
            }
        }
        return categories;
    }

    /**
     * Evaluates the number of data points that are below a given threshold and greater than zero.
     */
    private int getSmallCategoryCount(Map<String, Double> values, double minPercent) {
        int smallValues = 0;
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            // Zero shares are not counted, so they never trigger merging on their own.
            if ((entry.getValue() < minPercent) && (entry.getValue() > 0)) {
                smallValues += 1;
            }
        }
        return smallValues;
    }
}
