package com.calvino.timecontrol.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.data.TimeControl;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the screen tests: starts screens as the app does, answers its dialogs and puts rows in
 * through QueryHelper. Each test gets a new database; the app's static settings are reset after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

  @After
  public void resetStatics() {
    TimeControl.setProVersion(false);
    IabHelper.clearPurchases();
    DateHelper.formatHourDecimal = false;
    DateHelper.setDatePattern("dd.MM.yyyy;dd.MM.yy;MM.yy");
  }

  static <T extends Activity> T start(Class<T> screen) {
    return start(screen, new Intent());
  }

  static <T extends Activity> T start(Class<T> screen, Intent intent) {
    T activity = Robolectric.buildActivity(screen, intent).setup().get();
    idle();
    return activity;
  }

  /** Starts the screen that the given one started last, with its intent. */
  static Activity follow(Activity from) throws ClassNotFoundException {
    Intent next = shadowOf(from).getNextStartedActivity();
    return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static boolean clickMenu(Activity activity, int itemId) {
    boolean handled = shadowOf(activity).clickMenuItem(itemId);
    idle();
    return handled;
  }

  /** Clicks a button (DialogInterface.BUTTON_*) of the dialog shown last. */
  static void answer(int which) {
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    idle();
  }

  static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  static int project(String name, int sollzeit) {
    ContentValues values = new ContentValues();
    values.put("name", name);
    values.put("sollzeit", sollzeit);
    return insert(Entity.PROJECT, values);
  }

  static int activity(String name, double stundensatz) {
    ContentValues values = new ContentValues();
    values.put("name", name);
    values.put("stundensatz", stundensatz);
    return insert(Entity.SERVICE, values);
  }

  /** A time entry of one interval, von to bis, on datum (yyyy-MM-dd); ids may be null. */
  static int time(String datum, String von, String bis, Integer projectId, Integer activityId) {
    ContentValues values = new ContentValues();
    values.put("datum", datum);
    values.put("von_zeit_1", von);
    values.put("bis_zeit_1", bis);
    values.put("dauer", DateHelper.getMinutes(bis) - DateHelper.getMinutes(von));
    values.put("projekte_id", projectId);
    values.put("leistungen_id", activityId);
    return insert(Entity.TIME, values);
  }

  static int insert(Entity entity, ContentValues values) {
    QueryHelper.insertOrUpdate(entity, -1, values);
    return (int) DatabaseUtils.longForQuery(TimeControl.getReadableDatabase(),
        "select max(_id) from " + entity.getTable(), null);
  }
}
