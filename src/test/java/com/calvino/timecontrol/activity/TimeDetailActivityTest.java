/*
 * Checks the time detail screen, a pager with one page per entry. Tapping a list row opens the
 * pager on that entry. A past entry's page shows its intervals, work and idle time without a
 * progress bar. For today's entries a background thread keeps the work and idle time and the
 * progress against the target up to date, and assertToday waits for its first update. The menu's
 * edit and delete act on the page shown.
 */
package com.calvino.timecontrol.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TimeDetailActivityTest extends ScreenTest {

  @Test
  public void pagerOpensOnTheTappedEntryAndShowsItsTimes() throws Exception {
    int office = project("Office", 480);
    int dev = activity("Dev", 60);
    time("2024-03-04", "08:00", "12:00", office, dev);
    time("2024-03-05", "08:00", "12:00", office, dev);
    ContentValues values = new ContentValues();
    values.put("von_zeit_2", "12:45");
    values.put("bis_zeit_2", "17:00");
    values.put("dauer", 495);
    values.put("bemerkung", "Review");
    // The third entry gets a second interval, 12:45 to 17:00; its duration is 240 + 255 = 495
    // minutes.
    QueryHelper.insertOrUpdate(Entity.TIME, time("2024-03-06", "08:00", "12:00", office, dev), values);
    TimeListActivity list = start(TimeListActivity.class);
    ListView lv = list.findViewById(R.id.timeList);
    lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getItemIdAtPosition(0));
    TimeDetailActivity detail = (TimeDetailActivity) follow(list);

    ViewPager pager = detail.findViewById(R.id.pager);
    // Row 0 of the list is the entry of 2024-03-06, and the pager opens on it at index 2, the last
    // of three pages, titled "n / 3".
    assertEquals(2, pager.getCurrentItem());
    assertEquals("1 / 3", pager.getAdapter().getPageTitle(0).toString());
    assertEquals("3 / 3", pager.getAdapter().getPageTitle(2).toString());
    View page = page(pager, 2);
    // Work is 8:15, the 495 minutes; idle is 0:45, the gap from 12:00 to 12:45.
    String[] texts = {"Wed 06.03.2024", "08:00", "12:00", "12:45", "17:00", "Office", "Dev",
        "Review", "8:15", "0:45"};
    int[] ids = {R.id.tvDatum, R.id.vonZeit1, R.id.bisZeit1, R.id.vonZeit2, R.id.bisZeit2,
        R.id.tvProjekt, R.id.tvLeistung, R.id.tvBemerkung, R.id.workTime, R.id.idleTime};
    for (int i = 0; i < ids.length; i++) {
      assertEquals(texts[i], ((TextView) page.findViewById(ids[i])).getText().toString());
    }
    assertEquals(View.GONE, page.findViewById(R.id.workProgress).getVisibility());
  }

  @Test
  public void todaysOpenEntryShowsProgressAgainstTheCorrectedTarget() throws Exception {
    // An open entry for today, started at 00:00 with no end, on a project with a target of 480
    // minutes.
    int id = time(today(), "00:00", "", project("Office", 480), null);
    ContentValues values = new ContentValues();
    values.put("sollzeit_korrektur", 960);
    QueryHelper.insertOrUpdate(Entity.TIME, id, values);
    ActivityController<TimeDetailActivity> controller = Robolectric.buildActivity(
        TimeDetailActivity.class, new Intent().putExtra("timeIds", new int[] {id})).setup();
    int now = minutesNow();
    // With the correction, the target is 480 + 960 = 1440 minutes, so progress is now × 100 /
    // 1440; at 12:00 that is 720 minutes and 50. All time since 00:00 counts as work, with no idle
    // time.
    assertToday(page(controller.get().findViewById(R.id.pager), 0), now, 0, now * 100 / 1440);
    controller.pause().stop();
  }

  @Test
  public void breakOrSecondIntervalTodayCountsUntilNowAndNoTargetNoProgress() throws Exception {
    int project = project("Home", 0);
    // Both entries start as 00:00 to 00:01; the first stays in its break, and the second resumes
    // at 00:02 with no end yet.
    int inBreak = time(today(), "00:00", "00:01", project, null);
    int second = time(today(), "00:00", "00:01", project, null);
    ContentValues values = new ContentValues();
    values.put("von_zeit_2", "00:02");
    QueryHelper.insertOrUpdate(Entity.TIME, second, values);
    ActivityController<TimeDetailActivity> controller = Robolectric.buildActivity(
        TimeDetailActivity.class, new Intent().putExtra("timeIds", new int[] {inBreak, second}))
        .setup();
    ViewPager pager = controller.get().findViewById(R.id.pager);
    int now = minutesNow();
    // In the break, work is the 1 minute and idle runs until now; once resumed, work is 1 + (now −
    // 2) = now − 1 and idle is the 1 minute gap. A project target of 0 gives progress 0.
    assertToday(page(pager, 0), 1, now - 1, 0);
    assertToday(page(pager, 1), now - 1, 1, 0);
    controller.pause().stop();
  }

  @Test
  public void menuEditsOrDeletesTheShownEntryAfterConfirmation() {
    int first = time("2024-03-04", "08:00", "12:00", null, null);
    int second = time("2024-03-05", "08:00", "12:00", null, null);
    TimeDetailActivity detail = start(TimeDetailActivity.class,
        new Intent().putExtra("timeIds", new int[] {first, second}).putExtra("position", 1));
    clickMenu(detail, R.id.edit);
    assertEquals(second, shadowOf(detail).getNextStartedActivity().getIntExtra("timeId", -1));

    clickMenu(detail, R.id.delete);
    answer(BUTTON_NEGATIVE);
    assertFalse(detail.isFinishing());
    // Declining the confirmation keeps the entry and the screen; confirming deletes only the shown
    // entry.
    assertFalse(QueryHelper.getTimeValues(second).isEmpty());
    clickMenu(detail, R.id.delete);
    answer(BUTTON_POSITIVE);
    assertTrue(detail.isFinishing());
    assertTrue(QueryHelper.getTimeValues(second).isEmpty());
    assertFalse(QueryHelper.getTimeValues(first).isEmpty());
  }

  private static View page(ViewPager pager, int position) {
    // instantiateItem returns the page's fragment, whose view must already be created for the
    // lookups to work.
    return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
  }

  /** Waits for the progress thread's first update; a minute may pass meanwhile. */
  private static void assertToday(View page, int work, int idle, int progress)
      throws InterruptedException {
    TextView workView = page.findViewById(R.id.workTime);
    // Polls for up to 250 × 20 ms, about 5 seconds, until the work time has text, idling the main
    // looper each round so the thread's posted update runs.
    for (int i = 0; i < 250 && workView.length() == 0; i++) {
      Thread.sleep(20);
      idle();
    }
    ProgressBar bar = page.findViewById(R.id.workProgress);
    assertEquals(View.VISIBLE, bar.getVisibility());
    // A tolerance of 1 covers a minute turning over between reading the clock and the update.
    assertEquals(work, DateHelper.getMinutes(workView.getText().toString()), 1);
    TextView idleView = page.findViewById(R.id.idleTime);
    assertEquals(idle, DateHelper.getMinutes(idleView.getText().toString()), 1);
    assertEquals(progress, bar.getProgress(), 1);
  }

  private static String today() {
    return DateHelper.getDateFormatted(new Date(), "yyyy-MM-dd");
  }

  private static int minutesNow() {
    return DateHelper.getMinutes(DateHelper.getDateFormatted(new Date(), "HH:mm"));
  }
}
