package com.calvino.timecontrol.chart;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.activity.WidgetBinder;
import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.PreferenceHelper;

/**
 * Provides filter spinners for project and work activity.
 * 
 */
public abstract class FilterableChart extends BaseChart implements AdapterView.OnItemSelectedListener {

    /**
     * Bundle keys for the spinner positions. onSaveInstanceState writes them and onCreateView
     * reads them back, so both must use the same names.
     */
    private static final String PROJECT_SPINNER_POSITION = "projectSpinnerPosition";
    private static final String ACTIVITY_SPINNER_POSITION = "activitySpinnerPosition";

    private View chartView;
    private Spinner projectSpinner;
    private Spinner activitySpinner;
    private ViewGroup contentView;

    /**
     * Creates a view with a wrapper layout and a project spinner and a work activity spinner. Calls
     * {@link #getChartView(int, int)} to create the actual chart view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null root means the layout is not attached to the container here. Chart views are
        // added to it later, in onItemSelected.
        contentView = (ViewGroup) inflater.inflate(R.layout.filterable_chart, null);
        // set default project and add "all projects" table row
        int defaultProjectId = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(
                getContext()).getString(PreferenceHelper.KEY_DEFAULT_PROJECT, "-1"));
        projectSpinner = (Spinner) contentView.findViewById(R.id.spinner1);
        // Looked up before binding: a selection may reach onItemSelected at once, which reads both.
        activitySpinner = (Spinner) contentView.findViewById(R.id.spinner2);
        projectSpinner.setVisibility(View.VISIBLE);
        projectSpinner.setOnItemSelectedListener(this);
        // Preselects the default project read above. The preference falls back to "-1", meaning
        // all projects, when unset, and a non-numeric value makes Integer.valueOf throw before
        // this point.
        WidgetBinder.bind(projectSpinner, Entity.PROJECT, defaultProjectId, getActivity(),
                getString(R.string.allProjects));
        // set default work activity and add "all activities" table row
        activitySpinner.setVisibility(View.VISIBLE);
        activitySpinner.setOnItemSelectedListener(this);
        // There is no preference for work activities, so -1 preselects the all-activities row.
        WidgetBinder.bind(activitySpinner, Entity.SERVICE, -1, getActivity(),
                getString(R.string.allActivities));
        // Restored after binding so the adapters exist. Positions are saved rather than ids, so
        // they only match if the bound lists keep the same order.
        if (savedInstanceState != null) {
            projectSpinner.setSelection(savedInstanceState.getInt(PROJECT_SPINNER_POSITION));
            activitySpinner.setSelection(savedInstanceState.getInt(ACTIVITY_SPINNER_POSITION));
        }
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(PROJECT_SPINNER_POSITION, projectSpinner.getSelectedItemPosition());
        outState.putInt(ACTIVITY_SPINNER_POSITION, activitySpinner.getSelectedItemPosition());
        super.onSaveInstanceState(outState);
    }

    /**
     * Removes the previous chart view from the content view, calls
     * {@link #getChartView(int, int)} and adds the new view to the content view.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener, so any change rebuilds the chart from both current
        // selections. The old view is removed first so the wrapper holds a single chart.
        if (chartView != null) {
            contentView.removeView(chartView);
        }
        int projectId = WidgetBinder.getSelectedItemId(projectSpinner);
        int activityId = WidgetBinder.getSelectedItemId(activitySpinner);
        chartView = getChartView(projectId, activityId);
        contentView.addView(chartView);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Creates the chart view for the children.
     * 
     * @param projectId -1 for all projects
     * @param activityId -1 for all work activities
     * 
     * @return The child view.
     */
    abstract View getChartView(int projectId, int activityId);
}
