/*
 * Checks the time edit screen. A new entry gets its date from a picker, its times typed field
 * after field, and its project and activity from spinners with buttons that open their edit
 * screens. An entry opened from the list is shown and updated. Bad times, out of order times or a
 * bad correction flag the field and save nothing. The decimal hour format and the time picker on
 * long click are tested too. save fills the five fields of FIELDS in order and returns their
 * errors, so one call gives a whole row of checks.
 */
package com.calvino.timecontrol.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.data.TimeControl;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TimeEditActivityTest extends ScreenTest {

  /**
   * The order matches the values passed to save: first from, first to, second from, second to,
   * then the target correction.
   */
  private static final int[] FIELDS =
      {R.id.vonZeit1, R.id.bisZeit1, R.id.vonZeit2, R.id.bisZeit2, R.id.sollzeitKorrektur};

  @Test
  public void newEntryTakesDateTimesCorrectionAndSelections() throws Exception {
    project("Home", 0);
    int office = project("Office", 480);
    activity("Dev", 60);
    int doc = activity("Doc", 10);
    TimeListActivity list = start(TimeListActivity.class);
    clickMenu(list, R.id.add);
    TimeEditActivity edit = (TimeEditActivity) follow(list);
    TextView date = edit.findViewById(R.id.etDatum);
    // A new entry's date defaults to today in ScreenTest's dd.MM.yyyy pattern.
    assertEquals(DateHelper.getDateFormatted(new Date(), "dd.MM.yyyy"), date.getText().toString());
    date.performClick();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePickerDialog months start at 0, so 2 is March and the field shows 04.03.2024.
    picker.updateDate(2024, 2, 4);
    answer(BUTTON_POSITIVE);
    assertEquals("04.03.2024", date.getText().toString());

    EditText[] times = new EditText[4];
    for (int i = 0; i < 4; i++) {
      times[i] = edit.findViewById(FIELDS[i]);
    }
    // Each complete time moves focus to the next time field.
    assertTrue(times[0].isFocused());
    times[0].setText("08:00");
    assertTrue(times[1].isFocused());
    times[1].setText("12:00");
    assertTrue(times[2].isFocused());
    // A long click fills in the current time; the time is read before and after in case the minute
    // turns over.
    String before = now();
    times[2].performLongClick();
    assertTrue(Arrays.asList(before, now()).contains(times[2].getText().toString()));
    assertTrue(times[2].isFocused());
    times[2].setText("13:00");
    assertTrue(times[3].isFocused());
    times[3].setText("17:30");
    ((TextView) edit.findViewById(R.id.sollzeitKorrektur)).setText("-0:30");
    ((TextView) edit.findViewById(R.id.etBemerkung)).setText("Review");
    Spinner projects = edit.findViewById(R.id.projectSpinner);
    // Position 1 ends up saved as Office and Doc in the assertions below.
    projects.setSelection(1);
    ((Spinner) edit.findViewById(R.id.activitySpinner)).setSelection(1);

    ((ViewGroup) projects.getParent()).getChildAt(1).performClick();
    assertEquals(ProjectEditActivity.class.getName(),
        shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    ((ViewGroup) edit.findViewById(R.id.activitySpinner).getParent()).getChildAt(1).performClick();
    assertEquals(ActivityEditActivity.class.getName(),
        shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

    clickMenu(edit, R.id.save);
    assertTrue(edit.isFinishing());
    Map<String, Object> saved = QueryHelper.getTimeValues(1);
    assertEquals("2024-03-04", saved.get("datum"));
    // 08:00 to 12:00 is 240 minutes and 13:00 to 17:30 is 270, so 510; the correction -0:30 is
    // saved as -30.
    assertEquals(510, saved.get("dauer"));
    assertEquals(-30, saved.get("sollzeit_korrektur"));
    assertEquals(office, saved.get("projekte_id"));
    assertEquals(doc, saved.get("leistungen_id"));
    assertEquals("13:00", saved.get("von_zeit_2"));
    assertEquals("Review", saved.get("bemerkung"));
  }

  @Test
  public void editFromTheListShowsAndUpdatesTheEntry() throws Exception {
    int office = project("Office", 480);
    int id = time("2024-03-04", "08:00", "12:00", office, null);
    ContentValues values = new ContentValues();
    values.put("sollzeit_korrektur", -90);
    QueryHelper.insertOrUpdate(Entity.TIME, id, values);
    TimeListActivity list = start(TimeListActivity.class);
    // The list's long press leads to the edit screen for the entry.
    TimeListActivityTest.longPress(list.findViewById(R.id.timeList), "Edit");
    TimeEditActivity edit = (TimeEditActivity) follow(list);

    assertEquals("04.03.2024", text(edit, R.id.etDatum));
    // A correction of -90 minutes is shown as -1:30.
    assertEquals("-1:30", text(edit, R.id.sollzeitKorrektur));
    assertEquals("12:00", text(edit, R.id.bisZeit1));
    assertEquals("Office", WidgetBinder.getSelectedItemText(edit.findViewById(R.id.projectSpinner)));
    ((TextView) edit.findViewById(R.id.bisZeit1)).setText("12:30");
    clickMenu(edit, R.id.save);
    // Still one row: the entry was updated, now 08:00 to 12:30, 270 minutes, and its correction
    // kept.
    assertEquals(1, rows());
    assertEquals(270, QueryHelper.getTimeValues(id).get("dauer"));
    assertEquals(-90, QueryHelper.getTimeValues(id).get("sollzeit_korrektur"));
  }

  @Test
  public void badTimesOrCorrectionAreFlaggedAndNothingIsSaved() {
    TimeEditActivity edit = start(TimeEditActivity.class);
    String format = "Enter the time as HH:mm";
    // "8:00" lacks the leading zero, 25:00 is out of range, 11:00 is before 12:00 and "x" is no
    // correction; each flags only its own field.
    assertEquals(Arrays.asList(format, null, null, null, null),
        save(edit, "8:00", "12:00", "", "", "0:00"));
    assertEquals(Arrays.asList(null, format, null, null, null),
        save(edit, "08:00", "25:00", "", "", "0:00"));
    assertEquals(Arrays.asList(null, "Time must be after 12:00", null, null, null),
        save(edit, "12:00", "11:00", "", "", "0:00"));
    assertEquals(Arrays.asList(null, null, null, null, "Invalid value"),
        save(edit, "08:00", "12:00", "", "", "x"));
    assertFalse(edit.isFinishing());
    assertEquals(0, rows());
  }

  @Test
  public void sequenceRuleSkipsEmptyTimesAndRejectsEqualOnes() {
    TimeEditActivity edit = start(TimeEditActivity.class);
    // The empty first "to" is skipped, so the second "from" is compared with 08:00.
    assertEquals(Arrays.asList(null, null, "Time must be after 08:00", null, null),
        save(edit, "08:00", "", "07:30", "", "0:00"));
    assertEquals(Arrays.asList(null, null, null, "Time must be after 13:00", null),
        save(edit, "08:00", "", "13:00", "12:00", "0:00"));
    // A time equal to the one before is rejected too.
    assertEquals(Arrays.asList(null, "Time must be after 08:00", null, null, null),
        save(edit, "08:00", "08:00", "", "", "0:00"));
    assertEquals(0, rows());
    // A started day: only the first time, no duration yet
    assertEquals(Arrays.asList(null, null, null, null, null),
        save(edit, "08:00", "", "", "", ""));
    assertEquals(0, QueryHelper.getTimeValues(1).get("dauer"));
    assertEquals(0, QueryHelper.getTimeValues(1).get("sollzeit_korrektur"));
  }

  @Test
  public void decimalHoursCorrectionAndTimePickerOnLongClick() {
    DateHelper.formatHourDecimal = true;
    // Sets the long-click preference to the time picker before the screen starts.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("timeEditLongClickActionPref", "timePicker").commit();
    TimeEditActivity edit = start(TimeEditActivity.class);
    assertEquals("0.00", text(edit, R.id.sollzeitKorrektur));
    EditText von = edit.findViewById(R.id.vonZeit1);
    von.setText("08:00");
    von.performLongClick();
    TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    // 9:05 is written back zero-padded as 09:05.
    picker.updateTime(9, 5);
    answer(BUTTON_POSITIVE);
    assertEquals("09:05", von.getText().toString());

    assertEquals("Invalid value", save(edit, "09:05", "", "", "", "24").get(4));
    save(edit, "09:05", "", "", "", "-1.5");
    // 24 is rejected as a decimal correction, while -1.5 hours is saved as -90 minutes.
    assertEquals(-90, QueryHelper.getTimeValues(1).get("sollzeit_korrektur"));
  }

  /** Fills the four times and the correction, saves and returns each field's error. */
  private static List<String> save(TimeEditActivity edit, String... values) {
    for (int i = 0; i < FIELDS.length; i++) {
      TextView field = edit.findViewById(FIELDS[i]);
      field.setText(values[i]);
      // Errors from an earlier call are cleared, so only errors set by this save are returned;
      // values needs at least five entries.
      field.setError(null);
    }
    clickMenu(edit, R.id.save);
    String[] errors = new String[FIELDS.length];
    for (int i = 0; i < FIELDS.length; i++) {
      CharSequence error = ((TextView) edit.findViewById(FIELDS[i])).getError();
      errors[i] = error == null ? null : error.toString();
    }
    return Arrays.asList(errors);
  }

  private static String text(TimeEditActivity edit, int id) {
    return ((TextView) edit.findViewById(id)).getText().toString();
  }

  private static String now() {
    return DateHelper.getDateFormatted(new Date(), "HH:mm");
  }

  private static long rows() {
    // Counts the rows of the zeiten table directly in the database.
    return DatabaseUtils.queryNumEntries(TimeControl.getReadableDatabase(), "zeiten");
  }
}
