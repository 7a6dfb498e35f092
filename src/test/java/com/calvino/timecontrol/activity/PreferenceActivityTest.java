/*
 * Checks that choices made on the settings screen take effect in the time screens. The settings
 * screen is opened from the time list's menu, and four list preferences are set directly. Fresh
 * time list and edit screens then show the chosen date pattern and decimal durations, preselect
 * the chosen default project for a new entry, and open a time picker on a long click.
 */
package com.calvino.timecontrol.activity;

import static com.calvino.timecontrol.activity.ProjectScreensTest.row;
import static com.calvino.timecontrol.activity.ProjectScreensTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.Spinner;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PreferenceActivityTest extends ScreenTest {

  @Test
  public void chosenSettingsShowInTheTimeScreens() throws Exception {
    int alpha = project("Alpha", 0);
    // Beta is the project chosen as default, so a new entry's spinner showing Beta proves the
    // setting was used rather than the first project.
    int beta = project("Beta", 0);
    // 08:00 to 09:30 is 90 minutes, which the hundredths hour format later shows as 1.50.
    int time = time("2024-03-04", "08:00", "09:30", beta, null);
    TimeListActivity times = start(TimeListActivity.class);
    clickMenu(times, R.id.show_settings);
    Intent next = shadowOf(times).getNextStartedActivity();
    // The settings screen is built with the intent the time list started, and kept in a controller
    // so its lifecycle can be ended by hand.
    ActivityController<PreferenceActivity> screen = Robolectric.buildActivity(PreferenceActivity.class, next).setup();
    PreferenceActivity settings = screen.get();
    ListPreference projects = choose(settings, PreferenceHelper.KEY_DEFAULT_PROJECT, "" + beta);
    // The default project list starts with a "none" entry whose value is -1, then the projects in
    // insert order.
    assertArrayEquals(new CharSequence[] {settings.getString(R.string.none), "Alpha", "Beta"}, projects.getEntries());
    assertArrayEquals(new CharSequence[] {"-1", "" + alpha, "" + beta}, projects.getEntryValues());
    // The value holds three date patterns separated by semicolons; the first one, yyyy-MM-dd,
    // leaves the stored date 2024-03-04 unchanged on screen.
    choose(settings, PreferenceHelper.KEY_DATE_FORMAT, "yyyy-MM-dd;yy-MM-dd;yy-MM");
    choose(settings, PreferenceHelper.KEY_HOUR_FORMAT, PreferenceHelper.VALUE_HOUR_FORMAT_100);
    choose(settings, PreferenceHelper.KEY_TIME_EDIT_LONG_CLICK_ACTION, PreferenceHelper.VALUE_TIME_PICKER);
    settings.finish();
    // Settings are finished and destroyed before the time list is started again, so the checks run
    // against newly started screens.
    screen.pause().stop().destroy();

    times = start(TimeListActivity.class);
    View row = row(times.getListView(), 0);
    assertEquals("2024-03-04", text(row, R.id.text4));
    assertEquals("1.50", text(row, R.id.text2));
    TimeEditActivity edit = start(TimeEditActivity.class, new Intent().putExtra("timeId", time));
    assertEquals("2024-03-04", text(edit, R.id.etDatum));

    // The add menu is clicked on the first time list, the one that opened the settings.
    clickMenu(times, R.id.add);
    edit = (TimeEditActivity) follow(times);
    assertEquals(beta, WidgetBinder.getSelectedItemId((Spinner) edit.findViewById(R.id.projectSpinner)));
    edit.findViewById(R.id.vonZeit1).performLongClick();
    assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
  }

  private static ListPreference choose(PreferenceActivity settings, String key, String value) {
    // setValue stores the value the way a choice in the list dialog would, without showing the
    // dialog; the preference is returned so its entries can be checked.
    ListPreference preference = (ListPreference) settings.findPreference(key);
    preference.setValue(value);
    return preference;
  }
}
