/*
 * Chart series kinds, each tied to the string resource that BaseChart.getSeriesTitle shows as its
 * title.
 */
package com.calvino.timecontrol.chart;

import com.calvino.timecontrol.R;

enum DataSeries {
	DEVIATION(R.string.deviation),
	AVERAGE(R.string.average),
	ACTUAL(R.string.actual),
	TARGET(R.string.target),
	MONTHLY(R.string.monthly),
	CUMULATED(R.string.cumulated);

	private final int titleId;

	private DataSeries(int titleId) {
		this.titleId = titleId;
	}

	int getTitleId() {
		return titleId;
	}
}
