package com.calvino.timecontrol.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.TimeControl;
import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.PreferenceHelper;

/**
 * Settings screen. The keys and values are those of PreferenceHelper; they take effect for the
 * screens that follow once this one closes.
 */
@SuppressWarnings("deprecation")
public class PreferenceActivity extends android.preference.PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings);
		addPreferencesFromResource(R.xml.preferences);
		fillList(PreferenceHelper.KEY_DEFAULT_PROJECT, Entity.PROJECT);
		fillList(PreferenceHelper.KEY_DEFAULT_ACTIVITY, Entity.SERVICE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TimeControl.applyPreferences(this);
	}

	/**
	 * Shows the names and stores the ids as strings, which the readers turn back with
	 * Integer.valueOf. The first entry, "-1", stands for none.
	 */
	private void fillList(String key, Entity entity) {
		Cursor c = TimeControl.getReadableDatabase().query(entity.getTable(),
				new String[]{"_id", "name"}, null, null, null, null, "name");
		CharSequence[] entries = new CharSequence[c.getCount() + 1];
		CharSequence[] values = new CharSequence[c.getCount() + 1];
		entries[0] = getString(R.string.none);
		values[0] = "-1";
		while (c.moveToNext()) {
			entries[c.getPosition() + 1] = c.getString(1);
			values[c.getPosition() + 1] = c.getString(0);
		}
		c.close();
		ListPreference list = (ListPreference) findPreference(key);
		list.setEntries(entries);
		list.setEntryValues(values);
	}

}
