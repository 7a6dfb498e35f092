package com.calvino.timecontrol.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.FileHelper;

import java.io.File;
import java.io.IOException;

/**
 * Exports projects, activities and times as XML in the format XmlImporter reads: table, row and col
 * elements, each carrying a name attribute.
 */
public class XmlExporter implements Exporter {

  private final SQLiteDatabase db;

  public XmlExporter() {
    db = TimeControl.getReadableDatabase();
  }

  @Override
  public String doExport(Context ctx) throws IOException {
    StringBuilder output = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<timecontrol>\n");
    // The import inserts in file order with foreign keys on, so times come after what they
    // reference.
    appendTable(output, Entity.PROJECT);
    appendTable(output, Entity.SERVICE);
    appendTable(output, Entity.TIME);
    output.append("</timecontrol>\n");
    File file = FileHelper.writeToFile(ctx, FileHelper.XML_FILENAME, output.toString().getBytes("UTF-8"));
    return file.getAbsolutePath();
  }

  /**
   * Null columns are left out, so the import falls back to the column default for them.
   */
  private void appendTable(StringBuilder output, Entity entity) {
    output.append("<table name=\"").append(entity.getTable()).append("\">\n");
    Cursor c = db.query(entity.getTable(), null, null, null, null, null, "_id");
    while (c.moveToNext()) {
      output.append("<row>");
      for (int i = 0; i < c.getColumnCount(); i++) {
        if (!c.isNull(i)) {
          // getString would round a floating-point value to six significant digits
          String value = c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getDouble(i)) : c.getString(i);
          output.append("<col name=\"").append(c.getColumnName(i)).append("\">")
              .append(TextUtils.htmlEncode(value)).append("</col>");
        }
      }
      output.append("</row>\n");
    }
    c.close();
    output.append("</table>\n");
  }
}
