/*
 * Shows time entries in a list filtered by project, activity and month, with a footer for the time
 * balance, total time and total cost. A spinner change, a delete or a flip of the hour-format
 * switch reruns onItemSelected. It reads all three spinners, reloads the list through QueryHelper
 * and redraws the footer. A row click opens a detail screen with all shown ids in reverse order,
 * and the context menu edits or deletes one entry. On destroy, preferences are applied to the data
 * store and an optional XML backup runs.
 */
package com.calvino.timecontrol.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.data.TimeControl;
import com.calvino.timecontrol.data.XmlExporter;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.MonetaryFormat;
import com.calvino.timecontrol.util.PreferenceHelper;

import java.util.Date;

public class TimeListActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Set in onContextItemSelected before the delete confirmation is shown, and read by
	 * deleteObject.
	 */
	private int selectedTimeId;
	private Spinner projectSpinner;
	private Spinner activitySpinner;
	private Spinner monthSpinner;
	private Switch  timeFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setListView((ListView) findViewById(R.id.timeList));

		setTitle(getString(R.string.times));

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is cast to a Cursor; only its row count is used here, and
				// getTimeIdsReverse then walks all its rows.
				Cursor cursor = (Cursor) getListView().getItemAtPosition(position);
				Intent intent = new Intent(TimeListActivity.this, TimeDetailActivity.class);
				// Position is mirrored to match the reversed id array: with 5 rows and a click on
				// position 1, the detail screen gets index 3, and getTimeIdsReverse put position
				// 1's id at index 3.
				intent.putExtra(EXTRA_POSITION, cursor.getCount() - position - 1);
				intent.putExtra(EXTRA_TIME_IDS, getTimeIdsReverse(cursor));
				startActivity(intent);
			}
		});
		
		// Bind context menu to list view and totals view
		registerForContextMenu(getListView());
		registerForContextMenu(findViewById(R.id.totals));
		
		// The preference is stored as a string; the default "-1" matches the _id of the "all" row
		// WidgetBinder adds, so without a default project the spinner starts on all projects.
		int defaultProjectId = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).
				getString(PreferenceHelper.KEY_DEFAULT_PROJECT, "-1"));
		
		// Bind group by spinners. All three are looked up first: a selection may reach
		// onItemSelected at once, which reads all of them.
		projectSpinner = (Spinner) findViewById(R.id.projectSpinner);
		activitySpinner = (Spinner) findViewById(R.id.activitySpinner);
		monthSpinner = (Spinner) findViewById(R.id.monthSpinner);
		projectSpinner.setOnItemSelectedListener(this);
		WidgetBinder.bind(
				projectSpinner, Entity.PROJECT, defaultProjectId, this, getString(R.string.allProjects));
		activitySpinner.setOnItemSelectedListener(this);
		WidgetBinder.bind(
				activitySpinner, Entity.SERVICE, -1, this, getString(R.string.allActivities));
		monthSpinner.setOnItemSelectedListener(this);
		WidgetBinder.bind(
				monthSpinner, QueryHelper.getWorkingMonths(), 0, this, getString(R.string.allMonths));

		timeFormat = (Switch) findViewById(R.id.timeFormat);
		timeFormat.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The hour format is a static flag in DateHelper, shared by every screen that
				// formats times; the list is redrawn at once to show the new format.
				DateHelper.formatHourDecimal = isChecked;
				refreshDisplay();
			}});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the switch from the shared flag, which another screen may have changed;
		// setChecked fires the listener, and so a refresh, only when the state actually changes.
		timeFormat.setChecked(DateHelper.formatHourDecimal);
	}

	/**
	 * Collects the _id of every cursor row in reverse row order: rows with ids 7, 5, 2 give {2, 5,
	 * 7}. The cursor is left on its last row.
	 */
	private int[] getTimeIdsReverse(Cursor timeCursor) {
		int[] result = new int[timeCursor.getCount()];
		for (int i = 0; i < result.length; i++) {
			timeCursor.moveToPosition(i);
			result[result.length - i - 1] = timeCursor.getInt(timeCursor.getColumnIndex("_id"));
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Apply all preference values to the internal data store.
		TimeControl.applyPreferences(this);
		
		// Automatic backup on.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PreferenceHelper.KEY_AUTO_BACKUP, false)) {
			exportData(new XmlExporter(), false);
		}	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();

		// Only the list inflates a menu here; the totals view is registered too but gets only what
		// super adds.
		if (v.getId() == R.id.timeList) {
			inflater.inflate(R.menu.object_detail_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled;
		// Items from other groups go to super unchanged.
		if (item.getGroupId() == R.id.objectDetailMenuGroup) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			// Lookup id from list view
			selectedTimeId = ((Cursor) getListView().getAdapter().getItem(info.position))
					.getInt(0);

			switch (item.getItemId()) {
			case R.id.edit:
				Intent intent = new Intent(this, TimeEditActivity.class);
				intent.putExtra(EXTRA_TIME_ID, selectedTimeId);
				startActivity(intent);
				handled = true;
				break;
			case R.id.delete:
				// Only asks for confirmation here; the delete itself is done in deleteObject with
				// selectedTimeId.
				DialogHelper.showYesNoDialog(this, R.string.confirmDeleteTime);
				handled = true;
				break;	
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
    }

	@Override
	public void deleteObject() {
		// Deletes by the id stored when the context menu item was chosen, then reloads list and
		// totals with the current filters.
		QueryHelper.delete(Entity.TIME, selectedTimeId);
		refreshDisplay();
	}
	
	private void refreshDisplay() {
		// onItemSelected ignores its arguments and rereads every spinner, so null and zero are
		// enough to rerun the current filter.
		onItemSelected(null, null, 0, 0l);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.object_list_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.add:
			Intent intent = new Intent(this, TimeEditActivity.class);
			startActivity(intent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		int projectId  = WidgetBinder.getSelectedItemId(projectSpinner);
		int activityId = WidgetBinder.getSelectedItemId(activitySpinner);
		String month;
		// Position 0 is the "all months" row that WidgetBinder puts first, so it maps to a null
		// month, meaning no month filter.
		if (monthSpinner.getSelectedItemPosition() > 0) {
			month = WidgetBinder.getSelectedItemText(monthSpinner);
		} else {
			month = null;
		}
		
		// Fills the list or shows the empty-list note, and returns time and cost totals for the
		// same filter.
		QueryHelper.Totals totals =
				QueryHelper.showTimeList(this, getListView(), findViewById(R.id.noteEmptyList),
						projectId, activityId, month);
		
		// The balance ignores project and activity and depends only on the month.
		int balance = getTimeBalance(month);

		((TextView)findViewById(R.id.text1)).setText(getString(R.string.timeBalance));
		((TextView)findViewById(R.id.text2)).setText(DateHelper.getTimeInHoursMinutes(balance));
		((TextView)findViewById(R.id.text2)).setTextColor(balance < 0 ? Color.RED : Color.GREEN);
		((TextView)findViewById(R.id.text4)).setText(getString(R.string.total));
		((TextView)findViewById(R.id.text5)).setText(DateHelper.getTimeInHoursMinutes(totals.getTime()));
		((TextView)findViewById(R.id.text6)).setText(MonetaryFormat.getDefaultInstance().formatWithCcy(totals.getCost()));	
	}
	
	/**
	 * Turns a month string in the DB month format into the end of that month; with no month, the
	 * balance is asked for with a null date.
	 */
	private int getTimeBalance(String asofMonth) {
		Date asof = null;
		if (asofMonth != null) {
			asof = DateHelper.getMonthEnd(DateHelper.parse(asofMonth, DateHelper.FMT_MONTH_DB));
		}
		
		return QueryHelper.getTimeBalance(asof);
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	int getActivityLayoutId() {
		return R.layout.time_list;
	}

}
