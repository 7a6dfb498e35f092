/*
 * Checks the QueryHelper reports under Robolectric against five time entries inserted before each
 * test, on two projects, one with a 480-minute daily target and one without, and two activities
 * with hourly rates. The tests cover the list totals, the running time balance, the monthly target
 * and work times, the per-project and per-activity sums, and whether report queries close their
 * cursors. The helpers insert rows as string ContentValues and build the expected month maps.
 */
package com.calvino.timecontrol.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryHelperTest {

  private int home;
  private int office;
  private int admin;
  private int dev;

  @Before
  public void insertEntries() {
    home = insert(Entity.PROJECT, "name", "Home", "sollzeit", 0);
    office = insert(Entity.PROJECT, "name", "Office", "sollzeit", 480);
    admin = insert(Entity.SERVICE, "name", "Admin", "stundensatz", 30);
    dev = insert(Entity.SERVICE, "name", "Dev", "stundensatz", 60);
    // Day balances: 2024-01-30 +120, 2024-03-04 -60; 2024-03-05 is only on Home (no target)
    time("2024-01-30", 540, office, dev, 0);
    time("2024-01-30", 60, office, admin, 0);
    time("2024-03-04", 240, office, null, -180);
    time("2024-03-05", 60, home, admin, 0);
    // The May entry has no project, so it is left out of every monthly and per-project figure
    // below, yet it counts in the list totals.
    time("2024-05-02", 30, null, admin, 0);
  }

  @Test
  public void timeListTotalsCountAnEntryWithoutActivityAsNoCost() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    ListView list = new ListView(activity);
    activity.setContentView(list);
    // -1 for project and activity and a null month leave the list unfiltered.
    QueryHelper.Totals all = QueryHelper.showTimeList(activity, list, null, -1, -1, null);
    assertEquals(930, all.getTime());
    // Cost adds minutes times the hourly rate: 540 at 60 gives 540, the Admin entries of 60, 60
    // and 30 minutes at 30 give 75, and Mar 4 without activity adds nothing, 615 in all.
    assertEquals(615.0, all.getCost(), 1e-9);
    QueryHelper.Totals march = QueryHelper.showTimeList(activity, list, null, office, -1, "2024-03");
    assertEquals(240, march.getTime());
    assertEquals(0.0, march.getCost(), 0);
  }

  @Test
  public void timeBalanceSumsTargetDaysUpToTheCutoffAndCumulatesByMonth() {
    // Only days with an Office target count: +120 - 60 = 60. The cutoff day itself is included, as
    // the Mar 4 case shows.
    assertEquals(60, QueryHelper.getTimeBalance(null));
    assertEquals(0, QueryHelper.getTimeBalance(day("2024-01-29")));
    assertEquals(120, QueryHelper.getTimeBalance(day("2024-03-03")));
    assertEquals(60, QueryHelper.getTimeBalance(day("2024-03-04")));
    // Each month holds the running total up to its end, February and April carried over, through
    // May, the last month with an entry.
    assertEquals(months("2024-01", 120, 120, 60, 60, 60), QueryHelper.getTimeBalances());
  }

  @Test
  public void monthlyTargetAndWorkTimesFillGapsAndFollowTheFilters() {
    // Targets count once per day, not per entry: Jan 30's two entries give 480, March gives Mar
    // 4's 300, and the gap month February is 0.
    assertEquals(months("2024-01", 480, 0, 300), QueryHelper.getTargetTimeByMonth(-1, -1));
    // The filters pick the months; the targets come from all entries of those days
    assertEquals(months("2024-03", 300), QueryHelper.getTargetTimeByMonth(home, -1));
    assertEquals(months("2024-01", 480), QueryHelper.getTargetTimeByMonth(-1, dev));

    assertEquals(months("2024-01", 600, 0, 300), QueryHelper.getWorkTimeByMonth(-1, -1, false));
    // With the flag set, Mar 5's 60 minutes on Home, which has no target, drop out of March: 300
    // becomes 240.
    assertEquals(months("2024-01", 600, 0, 240), QueryHelper.getWorkTimeByMonth(-1, -1, true));
    assertEquals(months("2024-03", 60), QueryHelper.getWorkTimeByMonth(home, -1, false));
    // Admin's January 60 and March 60 show up, but its May 30 without a project does not.
    assertEquals(months("2024-01", 60, 0, 60), QueryHelper.getWorkTimeByMonth(-1, admin, false));
  }

  @Test
  public void workTimeByProjectAndActivityIsSortedByTimeAndFilteredByMonth() {
    // The maps print in descending time order; Office adds 540+60+240 = 840.
    assertEquals("{Office=840, Home=60}", QueryHelper.getWorkTimeByProject(null).toString());
    assertEquals("{Office=600}", QueryHelper.getWorkTimeByProject("2024-01").toString());
    // Dev has 540 and Admin 60+60+30 = 150; the Mar 4 entry without activity gets no row.
    assertEquals("{Dev=540, Admin=150}", QueryHelper.getWorkTimeByActivity(null).toString());
    // In March only Mar 5's Admin entry counts, since Mar 4's 240 minutes have no activity.
    assertEquals("{Admin=60}", QueryHelper.getWorkTimeByActivity("2024-03").toString());
  }

  @Test
  public void countReportsAndBalancesCloseTheirCursors() throws Exception {
    // The database's cursor factory is swapped for one that keeps every cursor it makes
    List<Cursor> cursors = new ArrayList<>();
    // Reflection sets the private factory field on the app's writable database, so cursors that
    // database creates pass through the list.
    Field factory = SQLiteDatabase.class.getDeclaredField("mCursorFactory");
    factory.setAccessible(true);
    factory.set(TimeControl.getWritableDatabase(), (SQLiteDatabase.CursorFactory) (db, driver, table, query) -> {
      cursors.add(new SQLiteCursor(driver, table, query));
      return cursors.get(cursors.size() - 1);
    });
    QueryHelper.count(Entity.TIME);
    QueryHelper.getWorkTimeByProject(null);
    QueryHelper.getTimeBalances();
    // Keeps the loop below from passing with no cursor recorded at all.
    assertFalse(cursors.isEmpty());
    for (Cursor c : cursors) {
      assertTrue(c.isClosed());
    }
  }

  private static Date day(String date) {
    return DateHelper.parse(date, "yyyy-MM-dd");
  }

  /** Consecutive months from first with the given values. */
  private static Map<Date, Integer> months(String first, int... values) {
    // A HashMap equals any Map with the same entries, so the order and type of the returned map do
    // not matter.
    Map<Date, Integer> result = new HashMap<>();
    Date month = DateHelper.parse(first, "yyyy-MM");
    for (int value : values) {
      result.put(month, value);
      month = DateHelper.add(month, Calendar.MONTH, 1);
    }
    return result;
  }

  private static void time(String datum, int dauer, Integer projectId, Integer activityId, int korrektur) {
    insert(Entity.TIME, "datum", datum, "dauer", dauer, "projekte_id", projectId,
        "leistungen_id", activityId, "sollzeit_korrektur", korrektur);
  }

  private static int insert(Entity entity, Object... namesAndValues) {
    ContentValues values = new ContentValues();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      Object value = namesAndValues[i + 1];
      // Each value is stored as its string form, and null stays null so an absent project or
      // activity stays empty.
      values.put((String) namesAndValues[i], value == null ? null : value.toString());
    }
    QueryHelper.insertOrUpdate(entity, -1, values);
    // The new id is taken as the row count, which holds only while the table starts empty and ids
    // run 1, 2, 3 with no deletes.
    return QueryHelper.count(entity);
  }
}
