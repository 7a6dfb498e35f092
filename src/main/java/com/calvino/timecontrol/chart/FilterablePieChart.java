package com.calvino.timecontrol.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.activity.WidgetBinder;
import com.calvino.timecontrol.data.QueryHelper;

import java.util.Map;

/**
 * Provides a filter spinner for months (one pie chart per month).
 * 
 */
public abstract class FilterablePieChart extends PieChart {

    private static final String SPINNER_POSITION = "spinnerPosition";

    private View chartView;
    private Spinner spinner;

    /**
     * Creates a view with a wrapper layout and a month spinner. Calls {@link #getChartValues(String)}
     * and {@link #getChartView(Map)} to create the actual chart view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.filterable_chart, null);
        spinner = (Spinner) contentView.findViewById(R.id.spinner1);
        spinner.setVisibility(View.VISIBLE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /**
             * Removes the previous chart view from the content view, sets the values with the filtered
             * data and adds the new view to the content view.
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The previous pie is removed first so the wrapper holds only one chart.
                if (chartView != null) {
                    contentView.removeView(chartView);
                }
                String month = null;
                // Position 0 is the "all months" row added by bind. It maps to a null month, which
                // getChartValues treats as all months.
                if (parent.getSelectedItemPosition() > 0) {
                    month = WidgetBinder.getSelectedItemText(parent);
                }
                chartView = getChartView(getChartValues(month));
                contentView.addView(chartView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With -1 no month is preselected, so the list starts on the all-months row.
        WidgetBinder.bind(spinner, QueryHelper.getWorkingMonths(), -1, getActivity(),
                getString(R.string.allMonths));
        // Restored after bind so the adapter is set. The saved position points into the
        // working-month list as it was when saved.
        if (savedInstanceState != null) {
            spinner.setSelection(savedInstanceState.getInt(SPINNER_POSITION));
        }
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView under the same key.
        outState.putInt(SPINNER_POSITION, spinner.getSelectedItemPosition());
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the data for the chart.
     * 
     * @param month the selected month if a month was selected in the filter spinner, otherwise null
     *            (all months)
     * @return the chart values
     */
    abstract Map<String, Integer> getChartValues(String month);
}
