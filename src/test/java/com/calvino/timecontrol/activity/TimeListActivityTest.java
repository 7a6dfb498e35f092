/*
 * Drives the time list screens through Robolectric, using the fixtures and screen helpers
 * inherited from ScreenTest. One test walks the navigation drawer of each top screen. Another
 * seeds four entries and checks the rows, the totals footer and the detail intent while the
 * project, activity and month spinners and the hour format switch change. A third deletes an entry
 * through the long-press menu. The private assertions read row and footer views by id, and
 * longPress is static and package-visible.
 */
package com.calvino.timecontrol.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.Entity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TimeListActivityTest extends ScreenTest {

  @Test
  public void drawerOpensTheOtherTopScreensAndHomeFinishesTheRest() {
    // The order matches the drawer's items: clicking item i is expected to start tops[i].
    Class<?>[] tops = {TimeListActivity.class, ProjectListActivity.class,
        ActivityListActivity.class, ChartActivity.class};
    for (Class<?> top : tops) {
      Activity screen = start(top.asSubclass(Activity.class));
      ListView drawer = screen.findViewById(R.id.left_drawer);
      for (int i = 0; i < tops.length; i++) {
        drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        // getNextStartedActivity takes the queued intent off, so each pass sees only what this
        // click started; the item of the screen already shown starts nothing.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (tops[i] == top) {
          assertNull(next);
        } else {
          // Every other screen is started with CLEAR_TOP and SINGLE_TOP, so an instance already on
          // the back stack is brought forward instead of stacked again.
          assertEquals(tops[i].getName(), next.getComponent().getClassName());
          assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
              next.getFlags());
        }
      }
      // Home leaves a top screen open, while on the edit screen below it finishes the activity.
      clickMenu(screen, android.R.id.home);
      assertFalse(screen.isFinishing());
    }
    TimeEditActivity edit = start(TimeEditActivity.class);
    clickMenu(edit, android.R.id.home);
    assertTrue(edit.isFinishing());
  }

  @Test
  public void listFiltersShowsEntriesAndTotalsAndOpensTheTappedEntry() {
    // Office has a daily target of 480 minutes and Home none; Dev costs 60 and Doc 10 per hour, as
    // the cost totals below work out.
    int office = project("Office", 480);
    int home = project("Home", 0);
    int dev = activity("Dev", 60);
    int doc = activity("Doc", 10);
    // The February entry is outside the default month but still counts in the balance: 600 worked
    // against 480 gives +120.
    time("2024-02-28", "08:00", "18:00", office, dev);
    int mon = time("2024-03-04", "08:00", "12:00", office, dev);
    int tue = time("2024-03-05", "08:00", "10:00", office, dev);
    ContentValues values = new ContentValues();
    // Lowers Tuesday's target by 60, to 420, and adds a remark; its row shows the duration marked
    // with *.
    values.put("sollzeit_korrektur", -60);
    values.put("bemerkung", "Review");
    QueryHelper.insertOrUpdate(Entity.TIME, tue, values);
    int next = time("2024-03-11", "09:00", "10:30", home, doc);

    // For March the footer should show 240+120+90 = 450 minutes as 7:30, and a cost of 240 and 120
    // at 60 per hour plus 15 for 90 minutes at 10, USD 375.00.
    TimeListActivity list = start(TimeListActivity.class);
    ListView lv = list.findViewById(R.id.timeList);
    // The month spinner opens on 2024-03, the newest month, at position 1 after the all-months row
    // at 0.
    assertEquals("2024-03", WidgetBinder.getSelectedItemText(list.findViewById(R.id.monthSpinner)));
    assertEquals(3, lv.getCount());
    // Rows run newest first, and a week separator shows only on the first row of each week, so
    // Monday 04.03 shares Tuesday's week 10 and has none.
    assertRow(lv, 0, "Week 11", "Mon", "11.03.2024", "1:30", "Home", "Doc", null);
    assertRow(lv, 1, "Week 10", "Tue", "05.03.2024", "* 2:00", "Office", "Dev", "Review");
    assertRow(lv, 2, null, "Mon", "04.03.2024", "4:00", "Office", "Dev", null);
    // Home has no target: 120 (February) - 240 - 300
    assertTotals(list, "-7:00", Color.RED, "7:30", "USD 375.00");

    // Tapping the top row, the 11.03 entry, passes every shown id in ascending date order, so the
    // tapped entry is at index 2, not 0.
    lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getItemIdAtPosition(0));
    Intent detail = shadowOf(list).getNextStartedActivity();
    assertEquals(TimeDetailActivity.class.getName(), detail.getComponent().getClassName());
    assertArrayEquals(new int[] {mon, tue, next}, detail.getIntArrayExtra("timeIds"));
    assertEquals(2, detail.getIntExtra("position", -1));

    ((Spinner) list.findViewById(R.id.projectSpinner)).setSelection(1);
    // Spinner rows are the all row and then names in order, so position 1 is Home; the balance
    // stays -7:00, so it does not follow the project filter.
    assertEquals(1, lv.getCount());
    assertTotals(list, "-7:00", Color.RED, "1:30", "USD 15.00");
    ((Switch) list.findViewById(R.id.timeFormat)).setChecked(true);
    // In decimal mode 90 minutes reads 1.50 and -420 reads -7.00, while the cost does not change.
    assertTotals(list, "-7.00", Color.RED, "1.50", "USD 15.00");
    assertRow(lv, 0, "Week 11", "Mon", "11.03.2024", "1.50", "Home", "Doc", null);
    ((Switch) list.findViewById(R.id.timeFormat)).setChecked(false);

    ((Spinner) list.findViewById(R.id.projectSpinner)).setSelection(0);
    ((Spinner) list.findViewById(R.id.activitySpinner)).setSelection(1);
    // Position 1 of the activity spinner is Dev, leaving the two Office entries of March.
    assertEquals(2, lv.getCount());
    ((Spinner) list.findViewById(R.id.monthSpinner)).setSelection(2);
    assertEquals(1, lv.getCount());
    // Month position 2 is 2024-02: its one entry gives 10:00 and USD 600.00, and the balance
    // counts only February's +120, shown green.
    assertTotals(list, "2:00", Color.GREEN, "10:00", "USD 600.00");
    ((Spinner) list.findViewById(R.id.monthSpinner)).setSelection(0);
    // Position 0 covers all months: the three Dev entries add 600+240+120 = 960 minutes, 16:00 and
    // USD 960.00.
    assertEquals(3, lv.getCount());
    assertTotals(list, "-7:00", Color.RED, "16:00", "USD 960.00");
  }

  @Test
  public void longPressDeleteRemovesTheEntryOnlyWhenConfirmed() {
    int project = project("Office", 480);
    // Neither entry has an activity; the newest is listed first, so it is the row the long press
    // hits.
    int old = time("2024-03-04", "08:00", "12:00", project, null);
    int newest = time("2024-03-05", "08:00", "10:00", project, null);
    TimeListActivity list = start(TimeListActivity.class);
    ListView lv = list.findViewById(R.id.timeList);

    longPress(lv, "Delete");
    // Cancelling the confirmation leaves both rows.
    answer(BUTTON_NEGATIVE);
    assertEquals(2, lv.getCount());
    longPress(lv, "Delete");
    answer(BUTTON_POSITIVE);
    assertEquals(1, lv.getCount());
    // Only the newest entry is gone from the database, and the footer drops to the remaining 240
    // minutes.
    assertTrue(QueryHelper.getTimeValues(newest).isEmpty());
    assertFalse(QueryHelper.getTimeValues(old).isEmpty());
    assertEquals("4:00", ((TextView) list.findViewById(R.id.text5)).getText().toString());
  }

  /** Long-presses the list's first row and picks the item with the given title. */
  static void longPress(ListView lv, String title) {
    // getChildAt(0) needs the list laid out with rows attached; the menu then appears as an
    // AlertDialog whose list holds the item titles.
    assertTrue(lv.showContextMenuForChild(lv.getChildAt(0)));
    idle();
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    for (int i = 0; i < items.getCount(); i++) {
      if (title.equals(items.getAdapter().getItem(i).toString())) {
        // Clicks each item whose title matches; the idle after it lets the click's result, such as
        // the delete confirmation, run before the caller answers it.
        items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
      }
    }
    idle();
  }

  private static void assertRow(ListView lv, int position, String week, String... texts) {
    // Builds a fresh view for the position instead of reading an attached child, so rows outside
    // the screen can be checked too.
    View row = lv.getAdapter().getView(position, null, lv);
    TextView separator = row.findViewById(R.id.separator);
    // Visibility is checked on the separator's parent, the container that is hidden, not on the
    // text view itself.
    assertEquals(week == null ? View.GONE : View.VISIBLE,
        ((View) separator.getParent()).getVisibility());
    if (week != null) {
      assertEquals(week, separator.getText().toString());
    }
    // texts holds day, date, duration, project and activity in this order, then the remark as
    // texts[5].
    int[] ids = {R.id.text1, R.id.text4, R.id.text2, R.id.text3, R.id.text6};
    for (int i = 0; i < ids.length; i++) {
      assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
    }
    TextView remark = row.findViewById(R.id.text9);
    assertEquals(texts[5] == null ? View.GONE : View.VISIBLE,
        ((View) remark.getParent()).getVisibility());
    if (texts[5] != null) {
      assertEquals(texts[5], remark.getText().toString());
    }
  }

  /**
   * text2 holds the balance, text5 the total time and text6 the cost; the cases above show the
   * balance red below zero and green above.
   */
  private static void assertTotals(Activity list, String balance, int color, String time,
      String cost) {
    TextView balanceView = list.findViewById(R.id.text2);
    assertEquals(balance, balanceView.getText().toString());
    assertEquals(color, balanceView.getCurrentTextColor());
    assertEquals(time, ((TextView) list.findViewById(R.id.text5)).getText().toString());
    assertEquals(cost, ((TextView) list.findViewById(R.id.text6)).getText().toString());
  }
}
