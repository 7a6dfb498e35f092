/*
 * Application subclass that keeps process-wide state in static fields: the SQLite open helper
 * behind the static database getters used by QueryHelper and XmlImporter, a pro-version flag, and
 * a public key string. openHelper is assigned only in onCreate, so the getters work only after it
 * has run. onCreate also turns on foreign key enforcement and loads the date and hour display
 * preferences into DateHelper.
 */
package com.calvino.timecontrol.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.PreferenceHelper;

public class TimeControl extends Application {
	private static final String TAG = TimeControl.class.getSimpleName();

	public static final String SKU_PRO = "pro.version";

	private static SQLiteOpenHelper openHelper;
	private static boolean proVersion = false;
	private static String base64PublicKey;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		openHelper = new DatabaseHelper(this);
		// foreign keys in der Datenbank einschalten
		getWritableDatabase().execSQL("PRAGMA foreign_keys=ON;");
		StringBuilder key = new StringBuilder();
		key.append("YOUR_BASE64_PUBLIC_KEY");
		// Kept in a static field and handed out through getBase64PublicKey.
		base64PublicKey = key.toString();
		applyPreferences(this);
	} 
	
	public static SQLiteDatabase getWritableDatabase() {
		return openHelper.getWritableDatabase();
	}

	public static SQLiteDatabase getReadableDatabase() {
		return openHelper.getReadableDatabase();
	}
	
	public static boolean isProVersion() {
		return proVersion;
	}

	public static void setProVersion(boolean proVersion) {
		TimeControl.proVersion = proVersion;
	}
	
	public static String getBase64PublicKey() {
		return base64PublicKey;
	}
	
	public static void applyPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		DateHelper.setDatePattern(prefs.getString(PreferenceHelper.KEY_DATE_FORMAT, ""));
		// Decimal hours are used only when the stored hour format equals VALUE_HOUR_FORMAT_100. A
		// missing preference reads as empty and selects the other format.
		DateHelper.formatHourDecimal = PreferenceHelper.VALUE_HOUR_FORMAT_100.equals(prefs.getString(PreferenceHelper.KEY_HOUR_FORMAT, ""));
	}

}
