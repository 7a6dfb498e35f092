/*
 * Holds preference key and value names and applies a chosen locale to the whole app.
 */
package com.calvino.timecontrol.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class PreferenceHelper {
	
    public static final String KEY_DATE_FORMAT = "dateFormatPref";
    public static final String KEY_HOUR_FORMAT = "hourFormatPref";
    public static final String KEY_TIME_EDIT_LONG_CLICK_ACTION = "timeEditLongClickActionPref";
	public static final String KEY_DEFAULT_PROJECT = "defaultProjectPref";
	public static final String KEY_DEFAULT_ACTIVITY = "defaultActivityPref";
	public static final String KEY_AUTO_BACKUP = "autoBackupPref";
	public static final String KEY_LOCALE = "localePref";
	
	public static final String VALUE_HOUR_FORMAT_100 = "100min";
	public static final String VALUE_TIME_PICKER = "timePicker";
    
    private PreferenceHelper() {/* do not instantiate */}

	public static void setPreferredLocale(String localeString, Context context) {
		// Expects language and country joined by an underscore, e.g. "de_CH"; any other shape,
		// such as "en", is ignored.
		String[] languageCountry = localeString.split("_");
		if (languageCountry.length != 2) return;
		final Locale locale = new Locale(languageCountry[0], languageCountry[1]);
		// Setting the default locale changes what DateHelper and MonetaryFormat read through
		// Locale.getDefault, while the resource configuration switches the app's localized
		// resources.
		Locale.setDefault(locale);
		final Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, null);
	}

}
