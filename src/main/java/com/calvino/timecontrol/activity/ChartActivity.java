/*
 * Shows six charts in a swipeable pager, one chart fragment per page, each page titled from
 * TITLE_IDS. onCreate sets the screen title and attaches a ChartPagerAdapter to the pager. The
 * adapter takes its page count from the length of TITLE_IDS but builds fragments by position in
 * getItem. Adding a chart therefore needs both a title and a case at the same index.
 */
package com.calvino.timecontrol.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.chart.ActivityPieChart;
import com.calvino.timecontrol.chart.MonthBarChart;
import com.calvino.timecontrol.chart.ProjectPieChart;
import com.calvino.timecontrol.chart.TimeBalanceChart;
import com.calvino.timecontrol.chart.TimeDeviationLineChart;
import com.calvino.timecontrol.chart.WeekBarChart;

/**
 * Shows the charts, one pager page each. The charts compute their data themselves.
 */
public class ChartActivity extends BaseActivity {

	/**
	 * Page titles, in the order of the pages built by the adapter.
	 */
	private static final int[] TITLE_IDS = {R.string.projectPieChart, R.string.activityPieChart,
			R.string.monthBarChart, R.string.weekBarChart, R.string.timeBalanceChart,
			R.string.timeDeviationChart};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.charts));
		// The pager is looked up in the layout named by getActivityLayoutId, so that layout must
		// contain R.id.pager.
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new ChartPagerAdapter(getSupportFragmentManager()));
	}

	@Override
	int getActivityLayoutId() {
		return R.layout.view_pager_with_title;
	}

	/**
	 * FragmentStatePagerAdapter may drop the fragments of off-screen pages and later rebuild them
	 * through getItem, so each call returns a fresh chart.
	 */
	private class ChartPagerAdapter extends FragmentStatePagerAdapter {

		public ChartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case 0: return new ProjectPieChart();
			case 1: return new ActivityPieChart();
			case 2: return new MonthBarChart();
			case 3: return new WeekBarChart();
			case 4: return new TimeBalanceChart();
			// Position 5, the last of the six titles, lands here; any higher index would too.
			default: return new TimeDeviationLineChart();
			}
		}

		@Override
		public int getCount() {
			return TITLE_IDS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The position indexes TITLE_IDS directly, which is safe only because getCount bounds
			// it to that array.
			return getString(TITLE_IDS[position]);
		}
	}

}
