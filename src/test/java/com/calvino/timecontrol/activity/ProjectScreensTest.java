/*
 * Exercises the project list, detail and edit screens. It covers rows and a tap to the detail, the
 * contact link, and target time checks in H:mm and decimal form. It also covers picking and
 * clearing a contact, keeping a pick across recreation, and deleting with a confirmation from the
 * list's context menu and the detail menu. Contacts come from a stub provider registered by
 * pickContact, and the static helpers at the end are imported by the other screen tests.
 */
package com.calvino.timecontrol.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

public class ProjectScreensTest extends ScreenTest {

  @Test
  public void listShowsProjectsAndTapOpensDetailAndContact() throws Exception {
    ContentValues values = new ContentValues();
    values.put("name", "Alpha");
    values.put("sollzeit", 480);
    values.put("bemerkung", "Big");
    values.put("kontakt_name", "Ann Lee");
    values.put("kontakt_lookup_key", "ann-key");
    // The target time is stored in minutes: 480 is shown as 8:00.
    insert(Entity.PROJECT, values);
    ProjectListActivity list = start(ProjectListActivity.class);
    View row = row(list.getListView(), 0);
    assertEquals("Alpha", text(row, android.R.id.text1));
    assertEquals("8:00", text(row, android.R.id.text2));

    tap(list.getListView(), 0);
    // follow starts the detail screen with the same intent the list started on the tap.
    ProjectDetailActivity detail = (ProjectDetailActivity) follow(list);
    assertEquals("Alpha", text(detail, R.id.tvName));
    assertEquals("8:00", text(detail, R.id.sollzeit));
    assertEquals("Big", text(detail, R.id.tvBemerkung));
    assertEquals("Ann Lee", text(detail, R.id.kontakt));
    detail.findViewById(R.id.kontakt).performClick();
    Intent contact = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, contact.getAction());
    // Clicking the contact opens a view intent on the contacts lookup URI with the stored lookup
    // key appended.
    assertEquals(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/ann-key", contact.getDataString());
  }

  @Test
  public void newAndEditCheckTargetTimeAndLinkAContact() throws Exception {
    ProjectListActivity list = start(ProjectListActivity.class);
    clickMenu(list, R.id.add);
    ProjectEditActivity edit = (ProjectEditActivity) follow(list);
    assertEquals("0:00", text(edit, R.id.sollzeit));
    set(edit, R.id.etName, "Alpha");
    set(edit, R.id.etBemerkung, "Big");
    // "abc" cannot be read as a time and "25:00" is out of range; each must flag the field, insert
    // nothing and keep the screen open.
    for (String invalid : new String[] {"abc", "25:00"}) {
      set(edit, R.id.sollzeit, invalid);
      clickMenu(edit, R.id.save);
      assertNotNull(((TextView) edit.findViewById(R.id.sollzeit)).getError());
      assertEquals(0, QueryHelper.count(Entity.PROJECT));
      assertFalse(edit.isFinishing());
    }
    set(edit, R.id.sollzeit, "7:30");
    pickContact(edit, Activity.RESULT_OK);
    assertEquals("Ann Lee", text(edit, R.id.kontakt));
    clickMenu(edit, R.id.save);
    assertTrue(edit.isFinishing());
    Map<String, Object> project = QueryHelper.getProjectValues(1);
    assertEquals("Alpha", project.get("name"));
    assertEquals("Big", project.get("bemerkung"));
    // 7:30 is saved as 7 × 60 + 30 = 450 minutes.
    assertEquals(450, project.get("sollzeit"));
    assertEquals("Ann Lee", project.get("kontakt_name"));
    assertEquals("ann-key", project.get("kontakt_lookup_key"));

    // The project just saved has id 1, as each test starts with an empty database.
    ProjectDetailActivity detail = start(ProjectDetailActivity.class, new Intent().putExtra("projectId", 1));
    clickMenu(detail, R.id.edit);
    edit = (ProjectEditActivity) follow(detail);
    assertEquals("7:30", text(edit, R.id.sollzeit));
    assertEquals("Ann Lee", text(edit, R.id.kontakt));
    set(edit, R.id.etName, "Beta");
    // Button 2 clears the contact, and the save then writes null to both contact columns.
    contactButton(edit, 2).performClick();
    clickMenu(edit, R.id.save);
    project = QueryHelper.getProjectValues(1);
    assertEquals("Beta", project.get("name"));
    assertEquals(450, project.get("sollzeit"));
    assertNull(project.get("kontakt_name"));
    assertNull(project.get("kontakt_lookup_key"));
    // Still one row: saving an opened project updates it rather than inserting a copy.
    assertEquals(1, QueryHelper.count(Entity.PROJECT));
  }

  @Test
  public void deleteAfterConfirmationFromListAndDetail() {
    int alpha = project("Alpha", 0);
    int beta = project("Beta", 0);
    // A time entry is linked to Alpha to check what a project delete does to its entries.
    int time = time("2024-03-04", "08:00", "09:00", alpha, null);
    ProjectListActivity list = start(ProjectListActivity.class);
    list.onContextItemSelected(longPress(R.id.edit, 0));
    // Row 0 is Alpha; the edit item of the context menu starts the edit screen with that project's
    // id.
    assertEquals(alpha, shadowOf(list).getNextStartedActivity().getIntExtra("projectId", -1));
    list.onContextItemSelected(longPress(R.id.delete, 0));
    // Declining the confirmation deletes nothing, so both projects remain.
    answer(BUTTON_NEGATIVE);
    assertEquals(2, QueryHelper.count(Entity.PROJECT));
    list.onContextItemSelected(longPress(R.id.delete, 0));
    answer(BUTTON_POSITIVE);
    assertNull(QueryHelper.getProjectNameById(alpha));
    // The time entry survives the delete, with its project link set to null.
    assertNull(QueryHelper.getTimeValues(time).get("projekte_id"));
    // The list refreshes after the delete and now holds only Beta.
    assertEquals(1, list.getListView().getAdapter().getCount());

    ProjectDetailActivity detail = start(ProjectDetailActivity.class, new Intent().putExtra("projectId", beta));
    clickMenu(detail, R.id.delete);
    answer(BUTTON_NEGATIVE);
    // Declining on the detail screen keeps it open; confirming deletes the project and finishes
    // the screen.
    assertFalse(detail.isFinishing());
    clickMenu(detail, R.id.delete);
    answer(BUTTON_POSITIVE);
    assertTrue(detail.isFinishing());
    assertEquals(0, QueryHelper.count(Entity.PROJECT));
  }

  @Test
  public void decimalHoursCancelledPickAndNoContact() throws Exception {
    // Targets are then shown and read as decimal hours; ScreenTest restores the H:mm form after
    // the test.
    DateHelper.formatHourDecimal = true;
    int id = project("Alpha", 480);
    ProjectDetailActivity detail = start(ProjectDetailActivity.class, new Intent().putExtra("projectId", id));
    detail.findViewById(R.id.kontakt).performClick();
    // A project without a contact starts nothing when its contact field is clicked.
    assertNull(shadowOf(detail).getNextStartedActivity());
    ProjectEditActivity edit = start(ProjectEditActivity.class, new Intent().putExtra("projectId", id));
    // 480 minutes in decimal hours is 8.00.
    assertEquals("8.00", text(edit, R.id.sollzeit));
    set(edit, R.id.sollzeit, "24");
    clickMenu(edit, R.id.save);
    // 24 is rejected in decimal form as well.
    assertNotNull(((TextView) edit.findViewById(R.id.sollzeit)).getError());
    set(edit, R.id.sollzeit, "7.5");
    pickContact(edit, Activity.RESULT_CANCELED);
    assertEquals("", text(edit, R.id.kontakt));
    clickMenu(edit, R.id.save);
    // 7.5 hours is saved as 450 minutes, and a cancelled pick leaves the contact unset.
    assertEquals(450, QueryHelper.getProjectValues(id).get("sollzeit"));
    assertNull(QueryHelper.getProjectValues(id).get("kontakt_lookup_key"));

    edit = start(ProjectEditActivity.class, new Intent().putExtra("projectId", id));
    set(edit, R.id.sollzeit, "1");
    clickMenu(edit, R.id.cancel);
    // The cancel menu finishes the screen without saving, so the target stays 450.
    assertTrue(edit.isFinishing());
    assertEquals(450, QueryHelper.getProjectValues(id).get("sollzeit"));

    // A contact picked before the screen is recreated (rotation) is the one saved
    ActivityController<ProjectEditActivity> rotated =
        Robolectric.buildActivity(ProjectEditActivity.class, new Intent().putExtra("projectId", id)).setup();
    pickContact(rotated.get(), Activity.RESULT_OK);
    // recreate rebuilds the screen as on rotation; the picked contact must still be shown and
    // saved.
    edit = rotated.recreate().get();
    assertEquals("Ann Lee", text(edit, R.id.kontakt));
    clickMenu(edit, R.id.save);
    assertEquals("ann-key", QueryHelper.getProjectValues(id).get("kontakt_lookup_key"));
  }

  /** Picks "Ann Lee" with the picker button, answered by a contacts provider of the test. */
  private static void pickContact(ProjectEditActivity edit, int resultCode) {
    // Registers a provider for the contacts authority that answers every query with the same
    // single row, whatever the URI, projection or selection.
    ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
      @Override public boolean onCreate() { return true; }
      @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.LOOKUP_KEY});
        c.addRow(new Object[] {"Ann Lee", "555 12 34", "ann-key"});
        return c;
      }
      @Override public String getType(Uri u) { return null; }
      @Override public Uri insert(Uri u, ContentValues v) { return null; }
      @Override public int delete(Uri u, String s, String[] a) { return 0; }
      @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    });
    // Button 1 starts the picker, which must ask for phone contacts; the result is delivered back
    // to the screen with the given code and a Data URI.
    contactButton(edit, 1).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
    assertEquals(Phone.CONTENT_TYPE, pick.intent.getType());
    shadowOf(edit).receiveResult(pick.intent, resultCode,
        new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
  }

  /** 1: pick, 2: clear (the buttons beside the contact). */
  private static View contactButton(Activity edit, int index) {
    // The buttons are found by position among the children of the contact field's parent view.
    return ((ViewGroup) edit.findViewById(R.id.kontakt).getParent()).getChildAt(index);
  }

  /**
   * Builds a context menu item that carries only a list position; its target view is null and its
   * id 0, so the screen must look the entry up by position.
   */
  static MenuItem longPress(int itemId, int position) {
    return new RoboMenuItem(itemId) {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo() {
        return new AdapterView.AdapterContextMenuInfo(null, position, 0);
      }
    };
  }

  static View row(ListView list, int position) {
    // A null convertView makes the adapter build a fresh row view, not attached to the list.
    return list.getAdapter().getView(position, null, list);
  }

  static void tap(ListView list, int position) {
    // The main looper is idled after the click, so work posted by the click runs before the caller
    // checks the result.
    list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    idle();
  }

  static String text(Object parent, int id) {
    // The parent must be an Activity or a View, and the found view a TextView; anything else fails
    // with a ClassCastException.
    View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
    return ((TextView) view).getText().toString();
  }

  /**
   * setText runs the field's text watchers, as typing would.
   */
  static void set(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }
}
