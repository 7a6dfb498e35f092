/*
 * Edit form for one time entry: date, up to two from/to time pairs, a correction to the target
 * time, a remark, and project and activity spinners. With an id in the intent the form is filled
 * from the stored entry. Without one it starts with today's date and a zero correction, and saving
 * creates a row. Long-clicking a time field opens a time picker or inserts the current time,
 * depending on a preference, and a fully typed time moves focus onward. Saving validates the
 * correction and the time order, sums the duration in minutes and writes everything through
 * QueryHelper.insertOrUpdate, then closes the screen.
 */
package com.calvino.timecontrol.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.PreferenceHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class TimeEditActivity extends BaseActivity {

	/**
	 * -1 for a new entry; passed unchanged to insertOrUpdate on save.
	 */
	private int timeId;
	/**
	 * Set by a long click so the text change it causes keeps focus in place; the watcher clears it
	 * again on that same change.
	 */
	private boolean keepFocus;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		EditText vonZeit1 = (EditText) findViewById(R.id.vonZeit1);
		EditText bisZeit1 = (EditText) findViewById(R.id.bisZeit1);
		EditText vonZeit2 = (EditText) findViewById(R.id.vonZeit2);
		EditText bisZeit2 = (EditText) findViewById(R.id.bisZeit2);
		EditText sollZeitKorr = (EditText) findViewById(R.id.sollzeitKorrektur);
		// In decimal-hour mode the correction is typed as a signed decimal number; otherwise the
		// date/time keyboard is offered for an hours:minutes value.
		sollZeitKorr.setInputType(DateHelper.formatHourDecimal ? InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL
				: InputType.TYPE_CLASS_DATETIME);

		Integer projectId = null;
		Integer activityId = null;
		timeId = getIntent().getIntExtra(EXTRA_TIME_ID, -1);
		if (timeId != -1) {
			setTitle(getString(R.string.editTime));
			Map<String, Object> timeValues = QueryHelper.getTimeValues(timeId);
			projectId = (Integer) timeValues.get("projekte_id");
			activityId = (Integer) timeValues.get("leistungen_id");
			((TextView) findViewById(R.id.etDatum))
					.setText(DateHelper.convert((String) timeValues
							.get("datum"), DateHelper.FMT_DATE_DB, DateHelper.FMT_DATE));
			sollZeitKorr.setText(DateHelper.getTimeInHoursMinutes(
							(Integer)timeValues.get("sollzeit_korrektur"), true));
			((TextView) findViewById(R.id.etBemerkung)).setText((String) timeValues.get("bemerkung"));
			vonZeit1.setText((String) timeValues.get("von_zeit_1"));
			bisZeit1.setText((String) timeValues.get("bis_zeit_1"));
			vonZeit2.setText((String) timeValues.get("von_zeit_2"));
			bisZeit2.setText((String) timeValues.get("bis_zeit_2"));
		} else {
			setTitle(getString(R.string.newTime));
			((TextView) findViewById(R.id.etDatum)).setText(DateHelper
					.getDateFormatted(new Date(), DateHelper.FMT_DATE));
			sollZeitKorr.setText(DateHelper.getTimeInHoursMinutes(0, true));
		}
		// Puts the cursor in the first empty time field, so a partly filled entry continues where
		// it stopped.
		initializeTime(vonZeit1, bisZeit1, vonZeit2, bisZeit2);
		setOnLongClickListeners(vonZeit1, bisZeit1, vonZeit2, bisZeit2);
		// bisZeit2 gets no watcher, so completing it leaves focus where it is.
		addTextChangedListeners(vonZeit1, bisZeit1, vonZeit2);
		
		
		// A new entry, or a stored one without a project or activity, falls back to the defaults
		// from preferences. These are stored as strings, hence Integer.valueOf, with "-1" when no
		// default is set.
		if (projectId == null) {
			projectId = Integer.valueOf(preferences.getString(
					PreferenceHelper.KEY_DEFAULT_PROJECT, "-1"));
		}
		if (activityId == null) {
			activityId = Integer.valueOf(preferences.getString(
					PreferenceHelper.KEY_DEFAULT_ACTIVITY, "-1"));
		}
		WidgetBinder.bind((Spinner) findViewById(R.id.projectSpinner),
						Entity.PROJECT, projectId, this, null);
		WidgetBinder.bind((Spinner) findViewById(R.id.activitySpinner),
						Entity.SERVICE, activityId, this, null);

	}

	private void initializeTime(TextView... timeViews) {
		for (TextView t : timeViews) {
			// Stops at the first empty field; if all are filled, no field gets focus here.
			if (t.getText().length() == 0) {
				t.requestFocus();
				break;
			}
		}
	}

	private void setOnLongClickListeners(EditText... timeViews) {
		for (EditText v : timeViews) {
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Set before the text changes, so the watcher sees it and does not move focus
					// away.
					keepFocus = true;
					if (isShowTimePicker()) {
						showTimePickerDialog(v);
					} else {
						((EditText) v).setText(DateHelper.getDateFormatted(
								new Date(), DateHelper.FMT_TIME));
						((EditText) v).setSelection(DateHelper.FMT_TIME.length());
					}
					return true;
				}
			});
		}
	}

	private boolean isShowTimePicker() {
		// Any other value, including no setting at all, means the current time is inserted
		// instead.
		return preferences.getString(PreferenceHelper.KEY_TIME_EDIT_LONG_CLICK_ACTION, "").equals(PreferenceHelper.VALUE_TIME_PICKER);
	}

	private void addTextChangedListeners(TextView... timeViews) {
		for (final TextView v : timeViews) {
			v.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Once the text is as long as the time pattern, focus jumps to the next field
					// below; focusSearch may find none.
					if (v.getText().length() >= DateHelper.FMT_TIME.length()
							&& !keepFocus) {
						View next = v.focusSearch(View.FOCUS_DOWN);
						if (next != null) {
							next.requestFocus();
						}
					} else {
						// A change that does not advance focus clears the long-click flag, so a
						// later typed time advances again.
						keepFocus = false;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.object_edit_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.save:
			save();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	int getActivityLayoutId() {
		return R.layout.time_edit;
	}

	public void save() {
		String datum = ((TextView) findViewById(R.id.etDatum)).getText()
				.toString();
		String bemerkung = ((TextView) findViewById(R.id.etBemerkung))
				.getText().toString();
		TextView vonZeit1 = (TextView) findViewById(R.id.vonZeit1);
		TextView bisZeit1 = (TextView) findViewById(R.id.bisZeit1);
		TextView vonZeit2 = (TextView) findViewById(R.id.vonZeit2);
		TextView bisZeit2 = (TextView) findViewById(R.id.bisZeit2);
		TextView sollZeitKorr = (TextView) findViewById(R.id.sollzeitKorrektur);
		// The && short-circuits, so time fields are only checked and marked once the correction is
		// valid; while either check fails nothing is saved and the screen stays open.
		if (isValidCorrection(sollZeitKorr)
				&& isValidTimes(vonZeit1, bisZeit1, vonZeit2, bisZeit2)) {
			Spinner spinnerProject = (Spinner) findViewById(R.id.projectSpinner);
			int projectId = WidgetBinder.getSelectedItemId(spinnerProject);
			Spinner spinnerActivity = (Spinner) findViewById(R.id.activitySpinner);
			int activityId = WidgetBinder.getSelectedItemId(spinnerActivity);
			ContentValues values = new ContentValues();
			values.put("datum",
					DateHelper.convert(datum, DateHelper.FMT_DATE, DateHelper.FMT_DATE_DB));
			values.put("von_zeit_1", vonZeit1.getText().toString());
			values.put("bis_zeit_1", bisZeit1.getText().toString());
			values.put("von_zeit_2", vonZeit2.getText().toString());
			values.put("bis_zeit_2", bisZeit2.getText().toString());
			// Holds only the completed pairs, so the detail screen adds time just for a pair that
			// is still open.
			values.put(
					"dauer",
					calcMinutes(vonZeit1, bisZeit1,
							vonZeit2, bisZeit2));
			values.put("bemerkung", bemerkung);
			values.put("sollzeit_korrektur", DateHelper.getMinutes(sollZeitKorr.getText().toString()));
			// Ids of zero or below are not written, so this save sets no foreign key for them.
			if (projectId > 0) {
				values.put("projekte_id", projectId);
			}
			if (activityId > 0) {
				values.put("leistungen_id", activityId);
			}
			QueryHelper.insertOrUpdate(Entity.TIME, timeId, values);
			finish();
		}
	}

	public void addProject(View v) {
		startActivity(new Intent(this, ProjectEditActivity.class));
	}

	public void addActivity(View v) {
		startActivity(new Intent(this, ActivityEditActivity.class));
	}

	/**
	 * Every field is checked, so all errors show at once. Non-empty values must be strictly later
	 * than the last non-empty value before them, and empty fields are skipped without resetting
	 * it. The comparison is on strings, which matches time order for zero-padded values of equal
	 * length. Example: 08:00, 12:00, empty, 11:30 flags 11:30 against 12:00.
	 */
	private boolean isValidTimes(TextView... timeViews) {
		String lastTimeValue = "";
		boolean valid = true;
		for (TextView t : timeViews) {
			String timeValue = t.getText().toString();
			if (!DateHelper.isValidTimestamp(timeValue, true)) {
				t.setError(getString(R.string.timeFormat));
				valid = false;
			} else if (timeValue.length() > 0
					&& timeValue.compareTo(lastTimeValue) <= 0) {
				t.setError(getString(R.string.errorTimeSequence, lastTimeValue));
				valid = false;
			} else if (timeValue.length() > 0) {
				lastTimeValue = timeValue;
			}
		}
		return valid;
	}

	private boolean isValidCorrection(TextView correction) {
		boolean valid = true;
		String correctionText = correction.getText().toString();
		if (!DateHelper.isValidDuration(correctionText)) {
			correction.setError(getString(R.string.invalidValue));
			valid = false;
		}
		return valid;
	}

	public void showDatePickerDialog(View v) {
		String datum = ((TextView) v).getText().toString();
		// Starts the picker at the field's current date; the picker takes a zero-based month, as
		// Calendar.MONTH is.
		int year = DateHelper.get(datum, DateHelper.FMT_DATE, Calendar.YEAR);
		int month = DateHelper.get(datum, DateHelper.FMT_DATE, Calendar.MONTH);
		int day = DateHelper.get(datum, DateHelper.FMT_DATE, Calendar.DAY_OF_MONTH);
		DatePickerDialog dateDialog = new DatePickerDialog(this,
				new DateSetListener((TextView) v), year, month, day);
		dateDialog.show();
	}

	private void showTimePickerDialog(View v) {
		String time = ((TextView) v).getText().toString();
		int hour = DateHelper.get(time, DateHelper.FMT_TIME, Calendar.HOUR_OF_DAY);
		int minute = DateHelper.get(time, DateHelper.FMT_TIME, Calendar.MINUTE);
		TimePickerDialog timeDialog = new TimePickerDialog(this,
				new TimeSetListener((EditText) v), hour, minute, true);
		timeDialog.show();
	}

	private class DateSetListener implements DatePickerDialog.OnDateSetListener {

		private TextView dateView;

		public DateSetListener(TextView dateView) {
			this.dateView = dateView;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear arrives zero-based from the picker, as a Calendar month.
			dateView.setText(DateHelper.getDateFormatted(year, monthOfYear,
					dayOfMonth, DateHelper.FMT_DATE));
		}
	}

	private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

		private EditText timeView;

		public TimeSetListener(EditText timeView) {
			this.timeView = timeView;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			timeView.setText(DateHelper.getTimeFormatted(hourOfDay, minute,
					DateHelper.FMT_TIME));
			// Puts the cursor after the chosen time.
			timeView.setSelection(DateHelper.FMT_TIME.length());
		}
	}

	/**
	 * Adds only complete pairs; a pair missing either end adds nothing. Example: 08:00–12:00 and
	 * 12:30–17:00 give 240 + 270 = 510 minutes. save calls it only after isValidTimes has passed.
	 */
	private int calcMinutes(TextView von1, TextView bis1, TextView von2,
			TextView bis2) {
		int dauer = 0;
		if (von1.length() > 0 && bis1.length() > 0) {
			int minVon = DateHelper.getMinutes(von1.getText().toString());
			int minBis = DateHelper.getMinutes(bis1.getText().toString());
			dauer += minBis - minVon;
		}
		if (von2.length() > 0 && bis2.length() > 0) {
			int minVon = DateHelper.getMinutes(von2.getText().toString());
			int minBis = DateHelper.getMinutes(bis2.getText().toString());
			dauer += minBis - minVon;
		}
		return dauer;
	}

}
