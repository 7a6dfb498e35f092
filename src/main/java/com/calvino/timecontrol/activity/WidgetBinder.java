/*
 * Fills spinners from database cursors and reads back their selection. bind can put an "all" row
 * with id -1 in front of the cursor. It shows the second column and selects the row whose _id
 * matches the given id. The getters read column 0 as the id and column 1 as the text of the
 * selected row.
 */
package com.calvino.timecontrol.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.calvino.timecontrol.data.TimeControl;
import com.calvino.timecontrol.util.Entity;

public class WidgetBinder {
	
	/**
	 * The cursor must have exactly two columns, _id first and display text second, since the extra
	 * row has two values and column 1 is shown.
	 */
	public static void bind(Spinner spinner, Cursor dbCursor, Integer selectedItemId, Activity activity,
			String itemAll) {
		
		String[] columnNames = dbCursor.getColumnNames();

		Cursor cursor;
		if (itemAll != null) {
			MatrixCursor allCursor = new MatrixCursor(columnNames);
			allCursor.addRow(new String[] {"-1", itemAll});
			// The "all" row comes first, at position 0, which callers treat as no filter.
			cursor = new MergeCursor(new Cursor[]{allCursor, dbCursor});
		} else {
			cursor = dbCursor;
		}

		activity.startManagingCursor(cursor);
		spinner.setAdapter(new SimpleCursorAdapter(activity,
				android.R.layout.simple_spinner_dropdown_item, cursor, new String[]{columnNames[1]},
				new int[]{ android.R.id.text1 }, SimpleCursorAdapter.FLAG_AUTO_REQUERY));
		spinner.setSelection(getItemPosition(cursor, selectedItemId));
	}
	
	/**
	 * Linear scan for the first row whose _id equals itemId; returns -1 when itemId is null or not
	 * found, and leaves the cursor moved.
	 */
	private static int getItemPosition(Cursor cursor, Integer itemId) {
		int result = -1;
		
		if (itemId != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				if (cursor.getInt(cursor.getColumnIndex("_id")) == itemId) {
					result = i;
					break;
				}
			}
		}
			
		return result;
	}
	
	public static void bind(Spinner spinner, Entity entity, Integer selectedItemId, Activity activity,
			String itemAll) {
		// Reads _id and name of every row of the entity's table, sorted by name.
		Cursor dbCursor = TimeControl.getWritableDatabase()
				.query(entity.getTable(), new String[]{"_id", "name"},
						null, null, null, null, "name");
		bind(spinner, dbCursor, selectedItemId, activity, itemAll);
	}
	
	public static int getSelectedItemId(AdapterView<?> spinner) {
		// -1 when nothing is selected, the same id the "all" row carries.
		return spinner.getSelectedItem() != null ? ((Cursor) spinner.getSelectedItem()).getInt(0) : -1;
	}
	
	public static String getSelectedItemText(AdapterView<?> spinner) {
		return spinner.getSelectedItem() != null ? ((Cursor) spinner.getSelectedItem()).getString(1) : null;
	}
}
