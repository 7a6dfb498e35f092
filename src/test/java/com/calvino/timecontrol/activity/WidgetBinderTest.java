/*
 * Binds a Spinner to the project table through WidgetBinder.bind and checks the rows it gets,
 * which row is selected for a given id and what getSelectedItemId and getSelectedItemText report.
 * Each spinner sits on a plain Robolectric activity, with projects inserted by the ScreenTest
 * helpers.
 */
package com.calvino.timecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Spinner;

import com.calvino.timecontrol.util.Entity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WidgetBinderTest extends ScreenTest {

  @Test
  public void theAllRowComesFirstAndTheSelectionFollowsTheId() {
    // Beta is inserted first, yet after the All row the names sort to Alpha at 1 and Beta at 2, so
    // the selection follows the id, not the insert order.
    int beta = project("Beta", 0);
    project("Alpha", 0);
    Spinner spinner = spinner(Entity.PROJECT, beta, "All");
    assertEquals(3, spinner.getCount());
    Cursor all = (Cursor) spinner.getItemAtPosition(0);
    // The All row is a cursor row with id -1 in column 0 and the given label in column 1.
    assertEquals(-1, all.getInt(0));
    assertEquals("All", all.getString(1));
    assertEquals(2, spinner.getSelectedItemPosition());
    assertEquals(beta, WidgetBinder.getSelectedItemId(spinner));
    assertEquals("Beta", WidgetBinder.getSelectedItemText(spinner));
    spinner.setSelection(0);
    assertEquals(-1, WidgetBinder.getSelectedItemId(spinner));
    assertEquals("All", WidgetBinder.getSelectedItemText(spinner));
  }

  @Test
  public void anUnknownOrNullIdSelectsNothing() {
    int beta = project("Beta", 0);
    int alpha = project("Alpha", 0);
    // The sum of both ids is used as an id no project has; with it or null no row is picked, the
    // id reads -1 and the text null.
    for (Integer id : new Integer[] {beta + alpha, null}) {
      Spinner spinner = spinner(Entity.PROJECT, id, "All");
      assertEquals(-1, spinner.getSelectedItemPosition());
      assertEquals(-1, WidgetBinder.getSelectedItemId(spinner));
      assertNull(WidgetBinder.getSelectedItemText(spinner));
    }
    // Without an all label no extra row is added, so Beta moves to position 1.
    Spinner plain = spinner(Entity.PROJECT, beta, null);
    assertEquals(2, plain.getCount());
    assertEquals(1, plain.getSelectedItemPosition());
    assertEquals("Beta", WidgetBinder.getSelectedItemText(plain));
  }

  private static Spinner spinner(Entity entity, Integer selectedId, String all) {
    Activity activity = Robolectric.setupActivity(Activity.class);
    Spinner spinner = new Spinner(activity);
    WidgetBinder.bind(spinner, entity, selectedId, activity, all);
    return spinner;
  }
}
