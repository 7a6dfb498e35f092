/*
 * Replaces the time, activity and project tables with rows from the app's XML file and returns
 * that file's path. Inside a single transaction it empties the three tables and then streams the
 * file with a pull parser. A table element sets the target table, a row element starts a fresh set
 * of values, and each col element names the column for the text that follows it. The row's end tag
 * inserts the collected values. If parsing or an insert throws, the transaction ends without
 * success, so the deletes are rolled back along with the inserts.
 */
package com.calvino.timecontrol.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlImporter {
	
	private final SQLiteDatabase db = TimeControl.getWritableDatabase();
	private FileReader reader;

	public String doImport(Context ctx) throws XmlPullParserException, IOException {
        String tableName = null;
        String colName = null;
        ContentValues values = new ContentValues();
		File f = FileHelper.getFile(ctx, FileHelper.XML_FILENAME); 
		XmlPullParser parser = getParser(f);
		
		db.beginTransaction();
		try {
			// Time rows are deleted before activities and projects, since foreign keys are
			// enforced and time rows refer to both.
			QueryHelper.deleteAll(Entity.TIME);
			QueryHelper.deleteAll(Entity.SERVICE);
			QueryHelper.deleteAll(Entity.PROJECT);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("table".equals(parser.getName())) {
						tableName = parser.getAttributeValue(null, "name");
					} else if ("row".equals(parser.getName())) {
						values.clear();
					} else if ("col".equals(parser.getName())) {
						colName = parser.getAttributeValue(null, "name");
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if ("row".equals(parser.getName())) {
						QueryHelper.insertOrUpdate(tableName, -1, values);
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Whitespace-only text between tags is skipped, so indentation cannot
					// overwrite the current column's value.
					if (!parser.isWhitespace()) {
						values.put(colName, parser.getText());
					}
				}
				eventType = parser.next();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The reader that getParser opened is closed here, including after a failure.
			reader.close();
		}
		return f.getAbsolutePath();
	}

	private XmlPullParser getParser(File f) throws XmlPullParserException, FileNotFoundException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		// The reader is kept in a field so that doImport can close it.
		reader = new FileReader(f);
		parser.setInput(reader);
		return parser;
	}

}
