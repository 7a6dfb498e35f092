/*
 * Supplies work time per activity for the given month as the pie chart's values.
 */
package com.calvino.timecontrol.chart;

import com.calvino.timecontrol.data.QueryHelper;

import java.util.Map;

public class ActivityPieChart extends FilterablePieChart {

	@Override
	Map<String, Integer> getChartValues(String month) {
		return QueryHelper.getWorkTimeByActivity(month);
	}
}
