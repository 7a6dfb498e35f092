/*
 * Shows a swipeable series of stored time entries, one page per id from the launching intent, with
 * edit and delete actions for the page currently shown. The pager adapter turns each position into
 * a detail fragment whose arguments carry the id from the shared timeIds array. The activity reads
 * the same array at the pager's current item when editing or deleting. Each fragment loads its
 * entry, its project and its activity name through QueryHelper when its view is created. An entry
 * dated today starts a background loop that recalculates work time and progress every ten seconds
 * until the fragment stops; other days are calculated once.
 */
package com.calvino.timecontrol.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class TimeDetailActivity extends BaseActivity implements
		DialogInterface.OnClickListener {

	/**
	 * Ids of the entries to page through, in page order; a page index is an index into this array,
	 * so the adapter and getSelectedTimeId both depend on it.
	 */
	private int[] timeIds;

	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.timeDetails));
		timeIds = getIntent().getIntArrayExtra(EXTRA_TIME_IDS);
		TimeDetailPagerAdapter pagerAdapter = new TimeDetailPagerAdapter(
				getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		// Opens on the page given by the launching intent; without that extra the default -1 is
		// passed, which ViewPager clamps to the first page.
		viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, -1));
	}

	/**
	 * Maps the visible page to its entry id; edit and delete both act on this id.
	 */
	private int getSelectedTimeId() {
		return timeIds[getSelectedPosition()];
	}

	private int getSelectedPosition() {
		return viewPager.getCurrentItem();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Together with getItemPosition returning POSITION_NONE, this makes the pager rebuild its
		// pages, so an entry changed on the edit screen is reloaded when the user returns.
		viewPager.getAdapter().notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.object_detail_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.edit:
			Intent intent = new Intent(this, TimeEditActivity.class);
			intent.putExtra(EXTRA_TIME_ID, getSelectedTimeId());
			startActivity(intent);
			break;
		case R.id.delete:
			// Only opens a yes/no confirmation dialog; nothing is deleted at this point.
			DialogHelper.showYesNoDialog(this, R.string.confirmDeleteTime);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void deleteObject() {
		// Removes the entry of the page currently shown, then closes the screen instead of leaving
		// the pager on a removed id.
		QueryHelper.delete(Entity.TIME, getSelectedTimeId());
		finish();
	}

	@Override
	int getActivityLayoutId() {
		return R.layout.view_pager_with_title;
	}

	/**
	 * Keeps only the saved state of off-screen pages, so fragments are re-created from their
	 * TIME_ID argument as the user swipes.
	 */
	private class TimeDetailPagerAdapter extends FragmentStatePagerAdapter {

		public TimeDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new TimeDetailFragment();
			Bundle args = new Bundle();
			// The id travels in the arguments bundle so it survives the framework re-creating the
			// fragment.
			args.putInt(TimeDetailFragment.TIME_ID, timeIds[i]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return timeIds.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Gives titles such as "3 / 10" for the third of ten entries.
			return (position + 1) + " / " + getCount();
		}

		@Override
		public int getItemPosition(Object object) {
			// Marking every page as stale makes notifyDataSetChanged re-create all pages instead
			// of keeping the old views.
			return POSITION_NONE;
		}
	}

	/**
	 * Detail page for one entry; it is static so the framework can re-create it without an
	 * enclosing activity instance.
	 */
	public static class TimeDetailFragment extends Fragment {

		public static final String TIME_ID = "timeId";

		private View view;

		private Map<String, Object> timeValues = Collections.EMPTY_MAP;

		/**
		 * Stays empty when the entry has no project, so getProgress finds no target time and
		 * returns 0.
		 */
		private Map<String, Object> projectValues = Collections.EMPTY_MAP;

		/**
		 * Written by the refresh thread and read in the runnable it posts to the UI thread.
		 */
		int progress = 0;

		/**
		 * Loop condition of the refresh thread; cleared in onStop or on interruption.
		 */
		boolean alive = true;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			int timeId = getArguments().getInt(TIME_ID);
			Log.d(getClass().getSimpleName(), ">>> creating view for timeId " + timeId);
			view = inflater.inflate(R.layout.time_detail, container, false);

			timeValues = QueryHelper.getTimeValues(timeId);
			((TextView) view.findViewById(R.id.tvDatum))
					.setText(DateHelper.convert((String) timeValues
							.get("datum"), DateHelper.FMT_DATE_DB, DateHelper.FMT_DATE_LONG));
			((TextView) view.findViewById(R.id.vonZeit1))
					.setText((String) timeValues.get("von_zeit_1"));
			((TextView) view.findViewById(R.id.bisZeit1))
					.setText((String) timeValues.get("bis_zeit_1"));
			((TextView) view.findViewById(R.id.vonZeit2))
					.setText((String) timeValues.get("von_zeit_2"));
			((TextView) view.findViewById(R.id.bisZeit2))
					.setText((String) timeValues.get("bis_zeit_2"));
			((TextView) view.findViewById(R.id.tvBemerkung))
					.setText((String) timeValues.get("bemerkung"));
			((TextView) view.findViewById(R.id.sollzeitKorrektur)).setText(DateHelper.getTimeInHoursMinutes((Integer) timeValues.get("sollzeit_korrektur")));
			// Any nonzero correction, positive or negative, is shown in red.
			if ((Integer) timeValues.get("sollzeit_korrektur") != 0) {
				((TextView) view.findViewById(R.id.sollzeitKorrektur)).setTextColor(Color.RED);				
			}
			
			Integer projektId = (Integer) timeValues.get("projekte_id");
			if (projektId != null) {
				projectValues = QueryHelper.getProjectValues(projektId);
				((TextView) view.findViewById(R.id.tvProjekt))
						.setText((String) projectValues.get("name"));
			}
			Integer leistungId = (Integer) timeValues.get("leistungen_id");
			if (leistungId != null) {
				String leistungName = QueryHelper
						.getActivityNameById(leistungId);
				((TextView) view.findViewById(R.id.tvLeistung))
						.setText(leistungName);
			}


			// Only an entry dated today can still be running, so only then does the progress bar
			// appear and the refresh loop start; other days get one static calculation.
			if (isCurrentDay()) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.workProgress);
                progressBar.setVisibility(View.VISIBLE);
                updateProgress(progressBar);
			} else {
                setCalculatedTime();
            }

			return view;
		}

        @Override
        public void onStop() {
            super.onStop();
            // Ends the refresh loop, which sees the flag at its next check, up to ten seconds
            // later.
            alive = false;
        }

		private void updateProgress(final ProgressBar progressBar) {
			// Created on the UI thread, so the runnables posted to it run where views may be
			// touched.
			final Handler handler = new Handler();
			new Thread(new Runnable() {
				public void run() {
					while (alive) {
						// The calculation runs on the worker thread; only the view updates are
						// posted.
						progress = getProgress();
						handler.post(new Runnable() {
							public void run() {
								setCalculatedTime();
								progressBar.setProgress(progress);
							}
						});
						try {
							// Sleep for 10 seconds
							Thread.sleep(10000);
						} catch (InterruptedException e) {
                            alive = false;
						}
					}
				}
			}).start();
		}

        /**
         * Sets the calculated work and idle time to the corresponding views.
         */
		final void setCalculatedTime() {
			TextView workTimeView = (TextView) view
					.findViewById(R.id.workTime);
			workTimeView.setText(DateHelper.getTimeInHoursMinutes(getWorkMinutes()));
			TextView idleTimeView = (TextView) view
					.findViewById(R.id.idleTime);
			idleTimeView.setText(DateHelper.getTimeInHoursMinutes(getIdleMinutes()));
		}

		/**
		 * Percent of today's target reached, where the target is the project's sollzeit plus the
		 * entry's correction. Example: sollzeit 480, correction -60 and 315 worked minutes give
		 * 315 * 100 / 420 = 75. Integer division truncates, values above 100 are possible, and a
		 * zero target returns 0 instead of dividing.
		 */
		final int getProgress() {
			int progress = 0;
			if (projectValues.get("sollzeit") != null) {
				int sollZeit = (Integer) projectValues.get("sollzeit");
				int korrektur = (Integer) timeValues.get("sollzeit_korrektur");
				int todayTotalWorkingTime = sollZeit + korrektur;
				int workMinutes = getWorkMinutes();
				if (todayTotalWorkingTime != 0)
					progress = workMinutes * 100 / (todayTotalWorkingTime);
			}
			return progress;
		}

        /**
         * Returns the working minutes which have been accumulated since the start of the day. For the
         * current day the computation is done using the system time.
         */
		private int getWorkMinutes() {
			// The stored dauer covers completed pairs; a pair dated today with a start but no end
			// adds the minutes from its start until now. If both pairs are open, the second
			// replaces the first. Example: dauer 240, von_zeit_2 13:00 and now 15:30 give 240 +
			// 150 = 390.
			int workTimeUntilNow = 0;
			if (!isEmpty("von_zeit_1") && isEmpty("bis_zeit_1") &&  isCurrentDay()) {
				workTimeUntilNow = getCurrentMinutesOfDay()
						- DateHelper.getMinutes((String) timeValues.get("von_zeit_1"));
			}
			if (!isEmpty("von_zeit_2") && isEmpty("bis_zeit_2") && isCurrentDay()) {
				workTimeUntilNow = getCurrentMinutesOfDay()
						- DateHelper.getMinutes((String) timeValues.get("von_zeit_2"));
			}
			return workTimeUntilNow + (Integer) timeValues.get("dauer");
		}

		private int getIdleMinutes() {
			// While today's first pair is closed and the second has not started, the break runs up
			// to now; once von_zeit_2 is set, on any date, it is the fixed gap. Example:
			// bis_zeit_1 12:00 and von_zeit_2 12:45 give 45.
			int idleTimeUntilNow = 0;
			if (!isEmpty("bis_zeit_1") && isEmpty("von_zeit_2") && isCurrentDay()) {
				idleTimeUntilNow = getCurrentMinutesOfDay()
						- DateHelper.getMinutes((String) timeValues.get("bis_zeit_1"));
			}
			if (!isEmpty("bis_zeit_1") && !isEmpty("von_zeit_2")) {
				idleTimeUntilNow = DateHelper.getMinutes((String) timeValues.get("von_zeit_2"))
						- DateHelper.getMinutes((String) timeValues.get("bis_zeit_1"));
			}
			return idleTimeUntilNow;
		}
		
		private int getCurrentMinutesOfDay() {
			// Minutes elapsed since the start of the day returned by DateHelper.truncate, rounded
			// down.
			Date date = new Date();
			return (int)(date.getTime() - DateHelper.truncate(date).getTime()) / 60000;
		}

		private boolean isCurrentDay() {
			// Both dates come from truncation or a date-only parse, so equals compares just the
			// day; this check gates every live calculation.
			Date today = DateHelper.truncate(new Date());
			Date enteredDay = DateHelper.parse((String) timeValues
					.get("datum"), DateHelper.FMT_DATE_DB);
			return enteredDay.equals(today);
		}

		private boolean isEmpty(String key) {
			// Treats null and an empty string alike; the edit screen saves unfilled times as empty
			// strings.
			return timeValues.get(key) == null || "".equals(timeValues.get(key));
		}
	}

}
