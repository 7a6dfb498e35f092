package com.calvino.timecontrol.chart;

import com.calvino.timecontrol.data.QueryHelper;

import java.util.Map;

/**
 * Displays the share of projects on the monthly accumulated work time.
 * 
 */
public class ProjectPieChart extends FilterablePieChart {

    /**
     * Maps the mapping from project name to work time to the <code>Map<String,Integer></code> format.
     */
    @Override
    Map<String, Integer> getChartValues(String month) {
        // A null month asks for all months; the result is passed on unchanged.
        return QueryHelper.getWorkTimeByProject(month);
    }
}
