/*
 * Covers the activity list, detail and edit screens, checking their effects on the SERVICE table
 * through QueryHelper. Rows show the name and the rate with a currency code and two decimals.
 * Saving rejects an empty, negative or non-numeric rate without writing or closing. An edit opened
 * by id updates that row instead of adding one. Deleting asks first: a negative answer keeps the
 * row, and a positive one removes it and clears the reference in its time entries.
 */
package com.calvino.timecontrol.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.calvino.timecontrol.activity.ProjectScreensTest.longPress;
import static com.calvino.timecontrol.activity.ProjectScreensTest.row;
import static com.calvino.timecontrol.activity.ProjectScreensTest.set;
import static com.calvino.timecontrol.activity.ProjectScreensTest.tap;
import static com.calvino.timecontrol.activity.ProjectScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.Entity;

import org.junit.Test;

public class ActivityScreensTest extends ScreenTest {

  @Test
  public void listShowsRateAndTapOpensDetail() throws Exception {
    activity("Design", 45);
    ActivityListActivity list = start(ActivityListActivity.class);
    View row = row(list.getListView(), 0);
    assertEquals("Design", text(row, android.R.id.text1));
    // A rate of 45 is shown with two decimals behind the currency code: 45 becomes "USD 45.00".
    assertEquals("USD 45.00", text(row, android.R.id.text2));

    tap(list.getListView(), 0);
    ActivityDetailActivity detail = (ActivityDetailActivity) follow(list);
    assertEquals("Design", text(detail, R.id.tvName));
    assertEquals("45.00", text(detail, R.id.tvStundensatz));
    // The detail screen shows the bare number and puts the currency code in the label instead.
    assertEquals("Rate per hour (USD)", text(detail, R.id.rateLabel));
  }

  @Test
  public void newAndEditCheckTheRate() throws Exception {
    ActivityListActivity list = start(ActivityListActivity.class);
    clickMenu(list, R.id.add);
    ActivityEditActivity edit = (ActivityEditActivity) follow(list);
    assertEquals("Rate per hour (USD)", text(edit, R.id.rateLabel));
    set(edit, R.id.etName, "Design");
    // Each invalid rate must set an error on the field, leave SERVICE empty and keep the screen
    // open, so a rejected save writes nothing at all.
    for (String invalid : new String[] {"", "-1", "abc"}) {
      set(edit, R.id.etStundensatz, invalid);
      clickMenu(edit, R.id.save);
      assertNotNull(((TextView) edit.findViewById(R.id.etStundensatz)).getError());
      assertEquals(0, QueryHelper.count(Entity.SERVICE));
      assertFalse(edit.isFinishing());
    }
    set(edit, R.id.etStundensatz, "12.5");
    clickMenu(edit, R.id.save);
    assertTrue(edit.isFinishing());
    // The first saved activity is read back with id 1, which holds only because the table starts
    // empty.
    assertEquals(12.5, (Double) QueryHelper.getActivityValues(1).get("stundensatz"), 0);

    ActivityDetailActivity detail = start(ActivityDetailActivity.class, new Intent().putExtra("activityId", 1));
    clickMenu(detail, R.id.edit);
    edit = (ActivityEditActivity) follow(detail);
    assertEquals("Design", text(edit, R.id.etName));
    // 12.5 is loaded back as "12.50", the same two-decimal form the detail screen uses.
    assertEquals("12.50", text(edit, R.id.etStundensatz));
    set(edit, R.id.etBemerkung, "Free");
    set(edit, R.id.etStundensatz, "0");
    clickMenu(edit, R.id.save);
    assertEquals("Free", QueryHelper.getActivityValues(1).get("bemerkung"));
    assertEquals(0.0, (Double) QueryHelper.getActivityValues(1).get("stundensatz"), 0);
    // Still a single row: the save updated activity 1 in place.
    assertEquals(1, QueryHelper.count(Entity.SERVICE));
  }

  @Test
  public void deleteAfterConfirmationFromListAndDetail() {
    int design = activity("Design", 45);
    int test = activity("Test", 30);
    int time = time("2024-03-04", "08:00", "09:00", null, design);
    ActivityListActivity list = start(ActivityListActivity.class);
    // Row 0 is Design, the activity that the time entry references.
    list.onContextItemSelected(longPress(R.id.delete, 0));
    answer(BUTTON_NEGATIVE);
    assertEquals(2, QueryHelper.count(Entity.SERVICE));
    list.onContextItemSelected(longPress(R.id.delete, 0));
    answer(BUTTON_POSITIVE);
    assertNull(QueryHelper.getActivityNameById(design));
    // The time entry survives the delete, but its leistungen_id becomes null.
    assertNull(QueryHelper.getTimeValues(time).get("leistungen_id"));
    // The list reloads after the delete and keeps only Test.
    assertEquals(1, list.getListView().getAdapter().getCount());

    ActivityDetailActivity detail = start(ActivityDetailActivity.class, new Intent().putExtra("activityId", test));
    clickMenu(detail, R.id.delete);
    answer(BUTTON_NEGATIVE);
    assertFalse(detail.isFinishing());
    clickMenu(detail, R.id.delete);
    answer(BUTTON_POSITIVE);
    assertTrue(detail.isFinishing());
    assertEquals(0, QueryHelper.count(Entity.SERVICE));
  }
}
