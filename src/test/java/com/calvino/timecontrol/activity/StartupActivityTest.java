/*
 * Checks the startup screen. Each start is counted in the statistics, and the screen finishes and
 * forwards to the time list. Every fifth start it first asks for a review; the answers later, no
 * and yes keep the question open, close it for good, or open the store. It also checks that a
 * recorded purchase switches on the pro state and that a version 1 database is upgraded on start.
 */
package com.calvino.timecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.android.vending.billing.util.IabHelper;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.data.TimeControl;
import com.calvino.timecontrol.util.Entity;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartupActivityTest extends ScreenTest {

  @Test
  public void startCountsAndOpensTheTimeList() throws Exception {
    StartupActivity startup = start(StartupActivity.class);

    // The first start on a fresh database counts 1, and without a purchase the app is not pro.
    assertEquals(1, QueryHelper.getStatisticValues().get("app_startups"));
    assertFalse(TimeControl.isProVersion());
    assertTrue(startup.isFinishing());
    assertTrue(follow(startup) instanceof TimeListActivity);
  }

  @Test
  public void everyFifthStartAsksForAReview() {
    // A stored count of 4 makes this start the fifth, so the question is shown and nothing is
    // started yet.
    setStartups(4);
    StartupActivity startup = start(StartupActivity.class);
    assertEquals(5, QueryHelper.getStatisticValues().get("app_startups"));
    assertNull(shadowOf(startup).getNextStartedActivity());
    // Later: the question stays open and the time list opens
    answer(DialogInterface.BUTTON_NEUTRAL);
    assertEquals("open", QueryHelper.getStatisticValues().get("review_status"));
    assertEquals(TimeListActivity.class.getName(),
        shadowOf(startup).getNextStartedActivity().getComponent().getClassName());

    // Done: never asked again
    setStartups(9);
    start(StartupActivity.class);
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("done", QueryHelper.getStatisticValues().get("review_status"));
    setStartups(14);
    // The next start is the fifteenth, but with the status done no dialog appears; ShadowDialog is
    // reset first, so a null latest dialog means none was shown.
    ShadowDialog.reset();
    start(StartupActivity.class);
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void okOpensTheStoreAndTheTimeListOnReturn() {
    setStartups(4);
    StartupActivity startup = start(StartupActivity.class);
    answer(DialogInterface.BUTTON_POSITIVE);
    Intent store = shadowOf(startup).getNextStartedActivity();
    assertEquals("market://details?id=com.calvino.timecontrol", store.getDataString());
    // onStart is called directly, as when returning from the store, and then forwards to the time
    // list.
    startup.onStart();
    assertEquals(TimeListActivity.class.getName(),
        shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aRecordedPurchaseMakesThePro() {
    // The purchase is recorded before the start; ScreenTest clears purchases after each test.
    IabHelper.recordPurchase(TimeControl.SKU_PRO);
    start(StartupActivity.class);
    assertTrue(TimeControl.isProVersion());
  }

  @Test
  public void aVersionOneDatabaseIsUpgraded() {
    File path = RuntimeEnvironment.getApplication().getDatabasePath("timecontrol.db");
    TimeControl.getWritableDatabase().close();
    // The app's database is closed and its file deleted, then rebuilt by hand with only the
    // projects table and version 1.
    path.delete();
    SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
    v1.execSQL("CREATE TABLE projekte (_id INTEGER PRIMARY KEY AUTOINCREMENT, bemerkung TEXT,"
        + " name TEXT NOT NULL, kontakt_name TEXT, kontakt_lookup_key TEXT,"
        + " sollzeit INTEGER NOT NULL DEFAULT 0)");
    v1.execSQL("INSERT INTO projekte (name, sollzeit) VALUES ('Old', 480)");
    v1.setVersion(1);
    v1.close();

    // The application's onCreate runs again so the app opens the old file afresh.
    RuntimeEnvironment.getApplication().onCreate();
    start(StartupActivity.class);

    Map<String, Object> statistics = QueryHelper.getStatisticValues();
    assertEquals(1, statistics.get("app_startups"));
    // The upgrade creates the statistics with one start and an open review status, and keeps the
    // old project row as id 1.
    assertEquals("open", statistics.get("review_status"));
    assertEquals("Old", QueryHelper.getProjectNameById(1));
  }

  private static void setStartups(int startups) {
    ContentValues values = new ContentValues();
    values.put("app_startups", startups);
    // The update has no condition, so it sets the count on every row of the statistics table.
    QueryHelper.update(Entity.STATISTICS.getTable(), values);
  }
}
