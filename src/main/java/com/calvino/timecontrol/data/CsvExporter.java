/*
 * Exports every time entry, joined with its project and activity, as a CSV file and returns the
 * file's absolute path. doExport builds the query, getOutputData turns the cursor rows into text
 * under a header row, and appendValue quotes each field.
 */
package com.calvino.timecontrol.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvino.timecontrol.util.FileHelper;

import java.io.File;
import java.io.IOException;

public class CsvExporter implements Exporter {

  private static final char TEXT_QUALIFIER = '"';
  private final static char SEPARATOR = ',';
  private final SQLiteDatabase db;

  public CsvExporter() {
    db = TimeControl.getReadableDatabase();
  }

  @Override
  public String doExport(Context ctx) throws IOException {
    StringBuilder sql = new StringBuilder();
    sql.append("select z.datum         Date");
    sql.append(", z.von_zeit_1         From_");
    sql.append(", z.bis_zeit_1         To_");
    sql.append(", z.von_zeit_2         From_");
    sql.append(", z.bis_zeit_2         To_");
    sql.append(", z.dauer              Minutes");
    // Cost is the hourly rate times the minutes over 60: a rate of 45.0 for 90 minutes gives 67.5.
    // With no rate the cost is null.
    sql.append(", (a.stundensatz * z.dauer / 60) Cost");
    sql.append(", p.name               Project");
    sql.append(", a.name               Activity");
    sql.append(", z.bemerkung          Remarks");
    sql.append(" from zeiten z");
    // Left joins keep entries that have no project or activity and leave those fields empty.
    sql.append(" left join projekte p on p._id = z.projekte_id");
    sql.append(" left join leistungen a on a._id = z.leistungen_id");
    sql.append(" order by z.datum, z.von_zeit_1");
    // The text is encoded as UTF-8 before it is written.
    File file = FileHelper.writeToFile(ctx, FileHelper.CSV_FILENAME, getOutputData(sql.toString()).getBytes("UTF-8"));
    return file.getAbsolutePath();
  }

  private String getOutputData(String sql) {
    StringBuilder output = new StringBuilder();
    Cursor c = db.rawQuery(sql, new String[]{});
    for (String colName : c.getColumnNames()) {
      appendValue(output, colName);
    }
    output.append('\n');
    // With no rows, only the header line is written.
    if (c.moveToFirst()) {
      int cols = c.getColumnCount();
      do {
        for (int i = 0; i < cols; i++) {
          // getString would round a floating-point value, such as the cost, to six significant digits
          appendValue(output, c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getDouble(i)) : c.getString(i));
        }
        output.append('\n');
      } while (c.moveToNext());
    }
    c.close();
    return output.toString();
  }

  private void appendValue(StringBuilder builder, String value) {
    // Every field, the last one included, is followed by a separator, so each line ends with a
    // comma. A null value becomes an empty field.
    if (value != null) {
      // quotes inside a value are doubled so the field stays intact
      builder.append(TEXT_QUALIFIER).append(value.replace("\"", "\"\"")).append(TEXT_QUALIFIER).append(SEPARATOR);
    }
    else {
      builder.append(SEPARATOR);
    }
  }
}
