/*
 * Covers export and import from the time list. XML export waits for storage permission and writes
 * every non-null column, keeping the full precision of floating-point values. CSV export needs pro
 * and writes one quoted line per entry. A failed import leaves the database unchanged, while a
 * successful one restores the exported rows and restarts the screen. Closing the list writes a
 * backup only when autoBackupPref is on.
 */
package com.calvino.timecontrol.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.android.vending.billing.util.IabHelper;
import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.QueryHelper;
import com.calvino.timecontrol.data.TimeControl;
import com.calvino.timecontrol.data.XmlExporter;
import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.FileHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ExportImportTest extends ScreenTest {

  @Test
  public void exportXmlWritesTheFileOnceStorageIsGranted() throws Exception {
    int office = project("Office", 480);
    time("2024-03-04", "08:00", "12:00", office, activity("Dev", 12345.67));
    TimeListActivity list = start(TimeListActivity.class);
    File file = FileHelper.getFile(list, FileHelper.XML_FILENAME);

    clickMenu(list, R.id.export_xml);
    confirm(list, false);
    // A denied permission only shows a toast; no file is written.
    assertEquals("Permission denied.", toast());
    assertFalse(file.exists());

    clickMenu(list, R.id.export_xml);
    confirm(list, true);
    assertEquals("Exported to " + file.getAbsolutePath(), toast());
    // Null columns such as remarks and second time ranges are missing from the rows. 12345.67
    // survives exactly, and dauer is 240 for 08:00 to 12:00.
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<timecontrol>\n"
        + "<table name=\"projekte\">\n<row><col name=\"_id\">1</col><col name=\"name\">Office</col>"
        + "<col name=\"sollzeit\">480</col></row>\n</table>\n"
        + "<table name=\"leistungen\">\n<row><col name=\"_id\">1</col><col name=\"name\">Dev</col>"
        + "<col name=\"stundensatz\">12345.67</col></row>\n</table>\n"
        + "<table name=\"zeiten\">\n<row><col name=\"_id\">1</col><col name=\"datum\">2024-03-04</col>"
        + "<col name=\"dauer\">240</col><col name=\"projekte_id\">1</col>"
        + "<col name=\"leistungen_id\">1</col><col name=\"von_zeit_1\">08:00</col>"
        + "<col name=\"bis_zeit_1\">12:00</col><col name=\"sollzeit_korrektur\">0</col></row>\n"
        + "</table>\n</timecontrol>\n", read(file));
  }

  @Test
  public void csvExportNeedsProThenWritesOneLinePerEntry() throws Exception {
    int late = time("2024-03-05", "08:00", "09:00", project("Office", 480), activity("Dev", 12345.67));
    remark(late, "say \"hi\"");
    time("2024-03-04", "13:00", "14:00", null, null);
    TimeListActivity list = start(TimeListActivity.class);
    File file = FileHelper.getFile(list, FileHelper.CSV_FILENAME);

    clickMenu(list, R.id.export_csv);
    AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
    // Without pro the menu only shows this notice, and confirming it writes no file.
    assertEquals("CSV export needs pro version", shadowOf(info).getMessage().toString());
    answer(BUTTON_POSITIVE);
    assertFalse(file.exists());

    IabHelper.recordPurchase(TimeControl.SKU_PRO);
    // The app is restarted from StartupActivity so that the recorded purchase takes effect, and
    // the test follows it into a new time list.
    list = (TimeListActivity) follow(start(StartupActivity.class));
    clickMenu(list, R.id.export_csv);
    confirm(list, true);
    assertEquals("Exported to " + file.getAbsolutePath(), toast());
    // Lines are sorted by date. An entry without project or activity leaves those fields empty.
    // Embedded quotes are doubled, and every line ends with a comma. One hour at 12345.67 an hour
    // costs 12345.67.
    assertEquals("\"Date\",\"From_\",\"To_\",\"From_\",\"To_\",\"Minutes\",\"Cost\",\"Project\","
        + "\"Activity\",\"Remarks\",\n"
        + "\"2024-03-04\",\"13:00\",\"14:00\",,,\"60\",,,,,\n"
        + "\"2024-03-05\",\"08:00\",\"09:00\",,,\"60\",\"12345.67\",\"Office\",\"Dev\",\"say \"\"hi\"\"\",\n",
        read(file));
  }

  @Test
  public void importRestoresTheExportedRowsAndKeepsTheOldOnesOnErrors() throws Exception {
    // Storage permission is granted up front, so this test answers only the import confirmation.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int office = project("Office", 480);
    int dev = activity("Dev", 12345.67);
    int entry = time("2024-03-04", "08:00", "12:00", office, dev);
    // Markup characters and both quote kinds in the remark check escaping on a full export and
    // import.
    remark(entry, "<b> & \"c\" 'd'");
    time("2024-03-05", "08:00", "09:00", null, dev);
    String before = dump();
    TimeListActivity list = start(TimeListActivity.class);

    clickMenu(list, R.id.import_db);
    answer(BUTTON_POSITIVE);
    assertTrue(toast().startsWith("Import failed: "));
    // This file breaks off inside a row after project X, so the import must fail.
    FileHelper.writeToFile(list, FileHelper.XML_FILENAME, ("<timecontrol><table name=\"projekte\">"
        + "<row><col name=\"name\">X</col></row><row><col").getBytes());
    clickMenu(list, R.id.import_db);
    answer(BUTTON_POSITIVE);
    assertTrue(toast().startsWith("Import failed: "));
    // X is absent afterwards, so a failed import leaves the database exactly as it was.
    assertEquals(before, dump());
    assertFalse(list.isFinishing());

    String path = new XmlExporter().doExport(list);
    // Deleting a time, adding a project and changing a rate all have to be undone by the import
    // below.
    QueryHelper.delete(Entity.TIME, entry);
    project("New", 0);
    ContentValues rate = new ContentValues();
    rate.put("stundensatz", 99);
    QueryHelper.insertOrUpdate(Entity.SERVICE, dev, rate);
    clickMenu(list, R.id.import_db);
    answer(BUTTON_POSITIVE);
    assertEquals("Imported from " + path, toast());
    // The import restores the exported rows with their ids and drops the newer project.
    assertEquals(before, dump());
    assertTrue(list.isFinishing());
    // The screen finishes and restarts itself with its own intent, so it shows the imported data.
    assertSame(list.getIntent(), shadowOf(list).getNextStartedActivity());
  }

  @Test
  public void closingTheTimeListBacksUpOnlyWhenSwitchedOn() throws Exception {
    project("Office", 480);
    Context app = RuntimeEnvironment.getApplication();
    File file = FileHelper.getFile(app, FileHelper.XML_FILENAME);
    // Running the list through its whole lifecycle with the preference unset leaves no backup
    // file.
    Robolectric.buildActivity(TimeListActivity.class).setup().pause().stop().destroy();
    assertFalse(file.exists());

    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean("autoBackupPref", true).commit();
    Robolectric.buildActivity(TimeListActivity.class).setup().pause().stop().destroy();
    assertTrue(read(file).contains("<col name=\"name\">Office</col>"));
  }

  /** Confirms the dialog, then answers the storage permission request the app makes. */
  private static void confirm(BaseActivity screen, boolean grant) {
    answer(BUTTON_POSITIVE);
    // The app must ask for exactly the storage write permission.
    ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
    assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        request.requestedPermissions);
    // The result is fed back directly as the system would deliver it, and idle lets the export
    // that follows run.
    screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {grant ? PERMISSION_GRANTED : PERMISSION_DENIED});
    idle();
  }

  private static void remark(int timeId, String remark) {
    ContentValues values = new ContentValues();
    values.put("bemerkung", remark);
    QueryHelper.insertOrUpdate(Entity.TIME, timeId, values);
  }

  private static String dump() {
    StringBuilder rows = new StringBuilder();
    for (Entity entity : new Entity[] {Entity.PROJECT, Entity.SERVICE, Entity.TIME}) {
      Cursor c = TimeControl.getReadableDatabase()
          .query(entity.getTable(), null, null, null, null, null, "_id");
      while (c.moveToNext()) {
        for (int i = 0; i < c.getColumnCount(); i++) {
          // Floating-point columns are read as double, as the exporter reads them, so a rate such
          // as 12345.67 compares at full precision.
          rows.append(c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? c.getDouble(i) : c.getString(i))
              .append('|');
        }
        rows.append('\n');
      }
      c.close();
    }
    return rows.toString();
  }

  private static String read(File file) throws Exception {
    // Exported files are read back as UTF-8, the encoding the exporter writes.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}
