/*
 * Creates and upgrades the app's SQLite schema at version 2, with tables for projects, activities,
 * time entries and a one-row statistics table. onCreate builds all four tables. onUpgrade adds
 * only the statistics table, for databases at version 1 or below. Both fill that table through
 * insertStatisticsRow.
 */
package com.calvino.timecontrol.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

  private final String TAG = getClass().getSimpleName();

  public DatabaseHelper(Context ctx) {
    // Raising this version makes SQLiteOpenHelper call onUpgrade on existing databases.
    super(ctx, "timecontrol.db", null, 2);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.i(TAG, "creating database "+db.getPath()+" with version "+db.getVersion());
    db.execSQL("CREATE TABLE projekte ( "
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "bemerkung  TEXT, "
        + "name TEXT NOT NULL, "
        + "kontakt_name TEXT, "
        + "kontakt_lookup_key TEXT, "
        + "sollzeit INTEGER NOT NULL DEFAULT 0);");
    db.execSQL("CREATE TABLE leistungen ( "
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "bemerkung  TEXT, "
        + "name TEXT NOT NULL, "
        + "stundensatz REAL);");
    db.execSQL("CREATE TABLE zeiten ( "
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "bemerkung  TEXT, "
        + "datum TEXT NOT NULL, "
        + "dauer INTEGER NOT NULL, "
        + "projekte_id INTEGER REFERENCES projekte (_id) ON DELETE SET NULL, "
        + "leistungen_id INTEGER REFERENCES leistungen (_id) ON DELETE SET NULL, "
        + "von_zeit_1 TEXT, "
        + "bis_zeit_1 TEXT, "
        + "von_zeit_2 TEXT, "
        + "bis_zeit_2 TEXT, "
        + "sollzeit_korrektur INTEGER NOT NULL DEFAULT 0);");
    db.execSQL("CREATE TABLE statistics ( "
        + "app_startups INTEGER, "
        + "review_status TEXT);");
    insertStatisticsRow(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(TAG, "upgrading database "+db.getPath()+" from version "+oldVersion+" to "+newVersion);
    // Only version 1 or older lacks the statistics table, so later versions skip this step.
    if (oldVersion <= 1) {
      db.execSQL("CREATE TABLE statistics ( "
          + "app_startups INTEGER, "
          + "review_status TEXT);");
      insertStatisticsRow(db);
    }
  }

  private void insertStatisticsRow(SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    values.put("app_startups", 0);
    values.put("review_status", "open");
    // Throws if the insert fails, which stops the create or upgrade.
    db.insertOrThrow("statistics", null, values);
  }

}
