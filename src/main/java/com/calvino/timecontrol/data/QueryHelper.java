/*
 * Static data access over the app's SQLite database, reached only through TimeControl's static
 * database getters, so TimeControl.onCreate must have run first. Write methods insert, update and
 * delete entity rows, and read methods load one project, activity or time entry into a map keyed
 * by column name. The show methods bind sorted cursors to ListViews, handing each cursor to the
 * activity to manage and formatting selected columns through a ViewBinder. The report methods run
 * grouped SQL and turn the rows into maps; date-keyed reports then go through completeSeries so
 * that dates with no rows are present with 0.
 */
package com.calvino.timecontrol.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.util.DateHelper;
import com.calvino.timecontrol.util.Entity;
import com.calvino.timecontrol.util.MonetaryFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryHelper {
	private static final String TAG = QueryHelper.class.getSimpleName();

	// ---- CRUD -----------------------------------------------------------------

	public static void insertOrUpdate(Entity entity, int id, ContentValues values) {
		insertOrUpdate(entity.getTable(), id, values);
	}

	/**
	 * An id of -1 means a new row, and insertOrThrow raises an SQLException if the insert fails.
	 * Any other id updates the row with that _id; if no row matches, nothing changes and no error
	 * is raised.
	 */
	public static void insertOrUpdate(String table, int id, ContentValues values) {
		if (id == -1) {
			Log.d(TAG, "insert into " + table + ", values: " + values);
			TimeControl.getWritableDatabase().insertOrThrow(table, null, values);
		} else {
			Log.d(TAG, "update " + table + ", id: " + id + ", values: " + values);
			TimeControl.getWritableDatabase().update(table, values, "_id=" + id, null);
		}
	}

	/**
	 * There is no where clause, so every row of the table takes these values.
	 */
	public static void update(String table, ContentValues values) {
		Log.d(TAG, "update " + table + ", values: " + values);
		TimeControl.getWritableDatabase().update(table, values, null, null);
	}

	public static void delete(Entity entity, int id) {
		Log.d(TAG, "delete from " + entity.getTable() + ", id: " + id);
		TimeControl.getWritableDatabase().delete(entity.getTable(), "_id=" + id, null);
	}

	/**
	 * XmlImporter calls this for the time, activity and project tables before it reloads them.
	 */
	public static void deleteAll(Entity entity) {
		Log.d(TAG, "delete from " + entity.getTable());
		TimeControl.getWritableDatabase().delete(entity.getTable(), null, null);
	}

	public static int count(Entity entity) {
		Cursor c = TimeControl.getWritableDatabase()
				.rawQuery("select count(*) from " + entity.getTable(), null);
		// count(*) always returns exactly one row, so the result of moveToNext is not checked.
		c.moveToNext();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	// ---- Configuration --------------------------------------------------------

	/**
	 * @return Map mit den Statistikdaten aus der Statistiktabelle.
	 */
	public static Map<String, Object> getStatisticValues() {
		Map<String, Object> map = new HashMap<String, Object>();
		Cursor c = TimeControl.getReadableDatabase().query(Entity.STATISTICS.getTable(), null, null, null, null, null, null);
		// Only the first row is read. With an empty table the map stays empty, and callers get
		// null for both keys.
		if (c.moveToFirst()) {
			map.put("app_startups", c.getInt(c.getColumnIndex("app_startups")));
			map.put("review_status", c.getString(c.getColumnIndex("review_status")));
		}
		c.close();
		return map;
	}

	// ---- projekte -------------------------------------------------------------

	public static String getProjectNameById(int id) {
		String name = null; 
		Cursor c = TimeControl.getReadableDatabase().query(Entity.PROJECT.getTable(), new String[] {"name"}, "_id = "+id, null, null, null, null);
		// Returns null when no project has this id.
		if (c.moveToFirst()) 
			name = c.getString(0);
		c.close();
		
		return name;
	}
	
	public static void showProjectList(Activity activity, ListView lv, View emptyView) {
		// _id is selected because CursorAdapter needs a column of that name. It is not shown, so
		// viewNames leaves it out.
		String[] colNames = new String[]{"_id", "name", "sollzeit"};
		String[] viewNames = new String[]{"name", "sollzeit"};
		Cursor c = TimeControl.getWritableDatabase().query(Entity.PROJECT.getTable(), colNames, null, null, null, null, "name ASC");
		// The activity manages this cursor's lifecycle, so unlike the one-shot queries it is not
		// closed here.
		activity.startManagingCursor(c);
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(
			activity,
			android.R.layout.two_line_list_item,
			c, 
			viewNames, 
			new int[] {android.R.id.text1, android.R.id.text2},
			CursorAdapter.FLAG_AUTO_REQUERY);
		lv.setAdapter(adapter);
		lv.setEmptyView(emptyView);
		// Only sollzeit is taken over here, and its minutes are shown in hours-and-minutes form.
		// Returning false for name leaves that text to the adapter's default binding.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean result = false;
				if (columnIndex == cursor.getColumnIndex("sollzeit")) {
					TextView tv = (TextView) view;
					tv.setText(DateHelper.getTimeInHoursMinutes(cursor.getInt(columnIndex)));
					result = true;
				} 
				return result;
			}
		});			
	}
	
	public static Map<String, Object> getProjectValues(int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// An unknown id gives an empty map. The keys are the column names, and sollzeit is read as
		// an int.
		Cursor c = TimeControl.getReadableDatabase().query(Entity.PROJECT.getTable(), null, "_id = "+id, null, null, null, null);
		if (c.moveToFirst()) {
			map.put("name", c.getString(c.getColumnIndex("name")));
			map.put("bemerkung", c.getString(c.getColumnIndex("bemerkung")));
			map.put("kontakt_name", c.getString(c.getColumnIndex("kontakt_name")));
			map.put("kontakt_lookup_key", c.getString(c.getColumnIndex("kontakt_lookup_key")));
			map.put("sollzeit", c.getInt(c.getColumnIndex("sollzeit")));
		}
		c.close();
		return map;
	}
	
	// ---- leistungen -----------------------------------------------------------
	
	public static void showActivityList(Activity activity, ListView lv, View emptyView) {
		String[] colNames = new String[]{"_id", "name", "stundensatz"};
		String[] viewNames = new String[]{"name", "stundensatz"};
		Cursor c = TimeControl.getWritableDatabase().query(Entity.SERVICE.getTable(), colNames, null, null, null, null, "name ASC");
		activity.startManagingCursor(c);
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(
			activity,
			android.R.layout.two_line_list_item,
			c, 
			viewNames, 
			new int[] {android.R.id.text1, android.R.id.text2},
			CursorAdapter.FLAG_AUTO_REQUERY);
		lv.setAdapter(adapter);
		lv.setEmptyView(emptyView);
		// Only stundensatz is formatted, as an amount with currency from the default
		// MonetaryFormat. name falls through to the default binding.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean result = false;
				if (columnIndex == cursor.getColumnIndex("stundensatz")) {
					TextView tv = (TextView) view;
					tv.setText(MonetaryFormat.getDefaultInstance().formatWithCcy(cursor.getDouble(columnIndex)));
					result = true;
				} 
				return result;
			}
		});			
	}
	
	public static String getActivityNameById(int id) {
		String name = null; 
		Cursor c = TimeControl.getReadableDatabase().query(Entity.SERVICE.getTable(), new String[] {"name"}, "_id = "+id, null, null, null, null);
		// Returns null when no activity has this id.
		if (c.moveToFirst()) 
			name = c.getString(0);
		c.close();
		
		return name;
	}
	
	public static Map<String, Object> getActivityValues(int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		Cursor c = TimeControl.getReadableDatabase().query(Entity.SERVICE.getTable(), null, "_id = "+id, null, null, null, null);
		if (c.moveToFirst()) {
			map.put("name", c.getString(c.getColumnIndex("name")));
			map.put("bemerkung", c.getString(c.getColumnIndex("bemerkung")));
			// The hourly rate is read as a double, unlike the integer minute columns.
			map.put("stundensatz", c.getDouble(c.getColumnIndex("stundensatz")));
		}
		c.close();
		return map;
	}
	
	// ---- Zeiten ---------------------------------------------------------------

	public static Totals showTimeList(Activity activity, ListView lv, 
						View emptyView, int projectId, int activityId, String month) {
		StringBuilder sql = new StringBuilder();
		sql.append("select z._id, z.datum, z.dauer, z.sollzeit_korrektur, z.bemerkung, ");
		// Computes the ISO week. Going back 3 days and then forward to the next Thursday ('weekday
		// 4') lands on the Thursday of the date's ISO week, and that Thursday's zero-based day of
		// year, divided by 7 with integer division, plus 1, is the week number. For example, a
		// Thursday that is day 10 of the year gives (10-1)/7+1 = 2.
		sql.append("(strftime('%j', date(z.datum, '-3 days', 'weekday 4')) - 1) / 7 + 1 iso_week, ");
		// dauer is in minutes, so cost is rate * dauer / 60; a rate of 80 and 45 minutes give 60.
		// The left joins keep entries that have no project or activity, and their names and cost
		// are then NULL.
		sql.append("p.name project_name, a.name activity_name, (a.stundensatz * z.dauer / 60) cost");
		sql.append(" from zeiten z");
		sql.append(" left join projekte p on p._id = z.projekte_id");
		sql.append(" left join leistungen a on a._id = z.leistungen_id");
		// A negative id turns the filter off. 'where 1 = 1' lets the later clauses always begin
		// with 'and'.
		sql.append(projectId >= 0 ? (" where z.projekte_id = " + projectId) : " where 1 = 1");
		sql.append(activityId >= 0 ? (" and z.leistungen_id = " + activityId) : "");
		// The month is bound as a parameter and matched as a prefix of datum through LIKE
		// 'month%'.
		sql.append(month != null ? " and z.datum like ?" : "");
		// Newest day first, and within a day the later start time first. The week separator relies
		// on this order to keep the rows of one week together.
		sql.append(" order by z.datum desc, z.von_zeit_1 desc");
		String[] args = month != null ? new String[]{month + "%"} : null;

		// cols and ids pair up by position, so they must keep the same length and order. datum
		// appears twice: the binder gives text1 the weekday format and text4 the date format.
		String[] cols = new String[]{
				"datum", "dauer", 
				"project_name", "datum", "activity_name",
				"bemerkung", 
				"iso_week"
				};
		int[] ids = new int[]{
				R.id.text1, R.id.text2, 
				R.id.text3, R.id.text4, R.id.text6, 
				R.id.text9,
				R.id.separator
				};
		Cursor c = TimeControl.getWritableDatabase().rawQuery(sql.toString(), args);
		activity.startManagingCursor(c);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, R.layout.time_list_item, c, 
				cols, ids, CursorAdapter.FLAG_AUTO_REQUERY);
		lv.setAdapter(adapter);
		lv.setEmptyView(emptyView);
		
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean r = false;
				TextView tv = (TextView) view; 
				if (columnIndex == cursor.getColumnIndex("datum")) {
					String fmt = (tv.getId() == R.id.text1) ? DateHelper.FMT_WEEKDAY : DateHelper.FMT_DATE;
					tv.setText(DateHelper.convert(cursor.getString(columnIndex), DateHelper.FMT_DATE_DB, fmt));
					r = true;
				}
				else if (columnIndex == cursor.getColumnIndex("dauer")) {
					// A nonzero target correction puts an asterisk in front of the duration.
					int correction = cursor.getInt(cursor.getColumnIndex("sollzeit_korrektur"));
					tv.setText(correction != 0 ? "* " : "");
					tv.append(DateHelper.getTimeInHoursMinutes(cursor.getInt(columnIndex)));
					r = true;
				}
				else if (columnIndex == cursor.getColumnIndex("bemerkung")) {
					// Hides the remark's parent row when the remark is empty. r stays false, so
					// the adapter still writes the text.
					View tr = (View) view.getParent();
					String txt = cursor.getString(columnIndex);
					tr.setVisibility((txt == null || txt.length() == 0) ? View.GONE : View.VISIBLE);
				}
				// separator between weeks
				else if (columnIndex == cursor.getColumnIndex("iso_week")) {
					View tr = (View) view.getParent();
					tv.setText(view.getContext().getString(R.string.week)+" "+cursor.getString(columnIndex));
					boolean hideSeparator = true;
					// The first row always shows its week header. A later row shows it only when
					// its week differs from the row above, so each week's header appears once,
					// above its newest entry.
					if (cursor.getPosition() == 0) {
						hideSeparator = false;
					} else {
						int week = cursor.getInt(columnIndex);
						// The cursor is stepped back to read the previous row's week.
						cursor.moveToPrevious();
						hideSeparator = (week == cursor.getInt(columnIndex));
					}
					tr.setVisibility(hideSeparator ? View.GONE : View.VISIBLE);
					r = true;
				}
				return r;
			}
		});
		// setAdapter may have moved the cursor (outside touch mode it reads the first row's id), so
		// it is put back before the first row for the loop to visit every listed entry.
		c.moveToPosition(-1);
		// Sums every row of the query, not just the rows on screen; entries of 30 and 90 minutes
		// give a time of 120.
		return getTotals(c, "dauer", "cost");
	}

	
	/**
	 * Immutable pair holding the summed minutes and summed cost of the listed entries.
	 */
	public static class Totals {
		private final int time;
		private final double cost;
		
		public Totals(int time, double cost) {
			this.time = time;
			this.cost = cost;
		}
		public int getTime() {
			return this.time;
		}
		public double getCost() {
			return this.cost;
		}
	}
	
	/**
	 * Walks forward from the cursor's current position to the end, so the caller must place the
	 * cursor before the first row for every row to count.
	 */
	private static Totals getTotals(Cursor c, String timeColName, String costColName) {
		int totalTime = 0;
		double totalCost = 0;
		while (c.moveToNext()) {
			totalTime += c.getInt(c.getColumnIndex(timeColName));
			totalCost += c.getDouble(c.getColumnIndex(costColName));
		}
		return new Totals(totalTime, totalCost);
	}

	/**
	 * Adds the daily differences up to and including asof, or for all days when asof is null. Days
	 * that completeSeries added carry 0 and change nothing. Differences of +30, -10 and +5, with
	 * asof on the second day, give 20.
	 */
	public static int getTimeBalance(Date asof) {
		Map<Date, Integer> balances = getTimeDiffByDay();
		int balance = 0;
		for (Map.Entry<Date, Integer> entry : balances.entrySet()) {
			if (asof == null || entry.getKey().compareTo(asof) <= 0) {
				balance += entry.getValue();
			}
		}
		return balance;
	}
	
	/**
	 * @return Map mit den Zeitdaten des angegebenen Eintrags.
	 */
	public static Map<String, Object> getTimeValues(int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		Cursor c = TimeControl.getReadableDatabase().query(Entity.TIME.getTable(), null, "_id = " + id, null, null, null, null);
		if (c.moveToFirst()) {
			map.put("datum", c.getString(c.getColumnIndex("datum")));
			map.put("dauer", c.getInt(c.getColumnIndex("dauer")));
			map.put("bemerkung", c.getString(c.getColumnIndex("bemerkung")));
			map.put("von_zeit_1", c.getString(c.getColumnIndex("von_zeit_1")));
			map.put("bis_zeit_1", c.getString(c.getColumnIndex("bis_zeit_1")));
			map.put("von_zeit_2", c.getString(c.getColumnIndex("von_zeit_2")));
			map.put("bis_zeit_2", c.getString(c.getColumnIndex("bis_zeit_2")));
			map.put("sollzeit_korrektur", c.getInt(c.getColumnIndex("sollzeit_korrektur")));
			
			// A NULL foreign key is stored as null rather than read with getInt, so callers can
			// tell an unset project or activity apart from id 0.
			int idx = c.getColumnIndex("projekte_id");
			map.put("projekte_id", c.isNull(idx) ? null : c.getInt(idx));
			idx = c.getColumnIndex("leistungen_id");
			map.put("leistungen_id", c.isNull(idx) ? null : c.getInt(idx));
		}
		c.close();
		return map;
		}

	// ---- Statistics -----------------------------------------------------------

	/**
	 * @param month Monat für den die Auswertung gemacht werden soll, im Format yyyy-MM
	 * @return Report: Arbeitszeit pro Leistungsart, absteigend nach Arbeitszeit. 
	 */
	public static Map<String, Integer> getWorkTimeByActivity(String month) {
		StringBuilder sql = new StringBuilder();
		sql.append("select a.name, sum(z.dauer) time");
		// The inner join drops entries that have no activity, and grouping by name merges
		// activities that share a name.
		sql.append(" from zeiten z join leistungen a on a._id = z.leistungen_id");
		sql.append(month != null ? " where z.datum like ?" : "");
		sql.append(" group by a.name order by time desc");
		// The keys keep the SQL order, most time first, because the helper fills a LinkedHashMap.
		return getString2IntegerResult(sql.toString(), month != null ? new String[]{month + "%"} : null);
	}

	/**
	 * @param month Monat für den die Auswertung gemacht werden soll, im Format yyyy-MM
	 * @return Report: Arbeitszeit pro Projekt, absteigend nach Arbeitszeit.
	 */
	public static Map<String, Integer> getWorkTimeByProject(String month) {
		StringBuilder sql = new StringBuilder();
		sql.append("select p.name, sum(z.dauer) time");
		// As with activities, entries without a project are dropped and projects with the same
		// name are merged.
		sql.append(" from zeiten z join projekte p on p._id = z.projekte_id");
		sql.append(month != null ? " where z.datum like ?" : "");
		sql.append(" group by p.name order by time desc");
		return getString2IntegerResult(sql.toString(), month != null ? new String[]{month + "%"} : null);
	}

	/**
	 * Erzeugt eine Map aus dem ersten und zweiten Feld des Rückgabewerts der Abfrage, also eine
	 * Kombination aus dem String des ersten Feldes mit dem Integer des zweiten Feldes.
	 * @param sql Abfrage, mit zwei Feldern: 1) String, 2) Integer
	 * @param selectionArgs Werte für die Platzhalter der Abfrage, oder null
	 * @return Map mit Schlüssel = 1.Feld und Wert = 2.Feld.
	 */
	private static Map<String, Integer> getString2IntegerResult(String sql, String[] selectionArgs) {
		Cursor c = TimeControl.getWritableDatabase().rawQuery(sql, selectionArgs);
		// LinkedHashMap keeps the row order. A repeated key keeps its first position but takes the
		// later value.
		Map<String, Integer> result = new LinkedHashMap<String, Integer>();
		while (c.moveToNext()) {
			result.put(c.getString(0), c.getInt(1));
		}
		c.close();
		return result;
	}

	/**
	 * @return Report: TagesBilanz (Diff zwischen tatsächlicher Arbeitszeit - Sollarbeitszeit) 
	 * pro Tag
	 */
	public static Map<Date, Integer> getTimeDiffByDay() {
		StringBuilder sql = new StringBuilder();
		// Each day gets the total worked minus the day's target minus its corrections.
		// max(p.sollzeit) counts a single target per day, the highest, even when several projects
		// were booked. Entries of 300 and 200 minutes against a target of 480 with no correction
		// give 20.
		sql.append("select z.datum, sum(z.dauer) - max(p.sollzeit) - sum(z.sollzeit_korrektur)");
		sql.append(" from zeiten z join projekte p on p._id = z.projekte_id");
		// Projects with a target of 0 are left out, so days booked only on such projects get no
		// value from the query.
		sql.append(" where p.sollzeit != 0");
		sql.append(" group by z.datum");
		return completeSeries(getDate2IntegerResult(sql.toString(), DateHelper.FMT_DATE_DB), Calendar.DATE);
	}

	/**
	 * @return Report: Arbeitszeit pro Tag (Zeitstrahl von - bis)
	 */
	public static Map<Date, Integer> getWorkTimeByDay(int projectId, int activityId) {
		StringBuilder sql = new StringBuilder();
		sql.append("select z.datum, sum(z.dauer)");
		// There is no join here, so entries without a project count as well.
		sql.append(" from zeiten z");
		sql.append(projectId >= 0 ? (" where z.projekte_id = " + projectId) : " where 1 = 1");
		sql.append(activityId >= 0 ? (" and z.leistungen_id = " + activityId) : "");
		sql.append(" group by z.datum");
		return completeSeries(getDate2IntegerResult(sql.toString(), DateHelper.FMT_DATE_DB), Calendar.DATE);
	}

	/**
	 * @return Report: Arbeitzeit pro Monat (Zeitstrahl von - bis)
	 */
	public static Map<Date, Integer> getWorkTimeByMonth(int projectId, int activityId, 
			boolean skipProjectsWithoutTarget) {
		StringBuilder sql = new StringBuilder();
		// The first seven characters of datum form the month key, which is parsed with
		// FMT_MONTH_DB.
		sql.append("select substr(datum, 1, 7) month, sum(dauer)");
		sql.append(" from zeiten z join projekte p on p._id = z.projekte_id");
		sql.append(projectId >= 0 ? (" where z.projekte_id = " + projectId) : " where 1 = 1");
		sql.append(activityId >= 0 ? (" and z.leistungen_id = " + activityId) : "");
		// When the flag is set, only projects with a nonzero target count.
		sql.append(skipProjectsWithoutTarget ? (" and p.sollzeit != 0") : "");
		sql.append(" group by month");
		return completeSeries(getDate2IntegerResult(sql.toString(), DateHelper.FMT_MONTH_DB), Calendar.MONTH);
	}

	/**
	 * @return Report: Sollzeit pro Monat <br/>
	 * Tage mit Gleitzeitbuchung werden in ihrer Wirkung berücksichtigt.
	 */
	public static Map<Date, Integer> getTargetTimeByMonth(int projectId, int activityId) {
		StringBuilder sql = new StringBuilder();
		// The inner query builds each day's target, the highest project target plus the
		// corrections, from all entries. The filters only decide which months are kept. For
		// example, 20 booked days at 480 with one correction of -480 give 9120.
		sql.append("select substr(datum, 1, 7) month, sum(dailyTime) from (");
		sql.append("  select z.datum, max(p.sollzeit) + sum(z.sollzeit_korrektur) dailyTime");
		sql.append("  from zeiten z join projekte p on p._id = z.projekte_id");
		sql.append("  group by z.datum)");
		sql.append(" where month in (");
		sql.append("  select substr(datum, 1, 7)");
		sql.append("  from zeiten z");
		sql.append(projectId >= 0 ? (" where z.projekte_id = " + projectId) : " where 1 = 1");
		sql.append(activityId >= 0 ? (" and z.leistungen_id = " + activityId) : "");
		sql.append(" ) group by month");
		return completeSeries(getDate2IntegerResult(sql.toString(), DateHelper.FMT_MONTH_DB), Calendar.MONTH);
	}

	/**
	 * Erzeugt eine Map aus Monat und Bilanz (Diff zwischen tatsächlicher Arbeitszeit und
	 * Sollarbeitszeit) bis zum jeweiligen Monatsende.
	 * @return Daten zur Erzeugung des Reports.
	 */
	public static Map<Date, Integer> getTimeBalances() {
		Map<Date, Integer> balances = new HashMap<Date, Integer>();
		Map<Date, Integer> timeDiffPerDay = getTimeDiffByDay();
		// Each month gets the sum of all daily differences up to that month's end, so the values
		// are running balances rather than the month's own change. Differences of +60 and then -20
		// in the next month give 60 and 40. The returned HashMap has no key order.
		for (Date month : getWorkingMonthsSeries()) {
			Date asof = DateHelper.getMonthEnd(month);
			int balance = 0;
			for (Map.Entry<Date, Integer> dayDiff : timeDiffPerDay.entrySet()) {
				if (dayDiff.getKey().compareTo(asof) <= 0) {
					balance += dayDiff.getValue();
				}
			}
			balances.put(month, balance);
		}
		return balances;
	}

	/**
	 * Beinhaltet die Daten der gegebenen Map, wobei fehlende Werte mit Null ergänzt werden,
	 * in der Zeitreihe mit der angegebenen Einheit (Calendar-Konstanten).
	 * @param values Map<Date, Integer> 
	 * @param calendarUnit die Einheit der Zeitreihe.
	 * @return Map mit lückenloser Zeitreihe.
	 */
	private static Map<Date, Integer> completeSeries(Map<Date, Integer> values, int calendarUnit) {
		// Each date of the series that DateHelper builds from the smallest and largest key is
		// first set to 0, then putAll overwrites those entries with the queried values, so real
		// values always win.
		List<Date> series = DateHelper.getDateSeries(DateHelper.getMinMaxDate(values.keySet()), calendarUnit, 1);
		Map<Date, Integer> result = new HashMap<Date, Integer>();
		for (Date key : series) {
			result.put(key, 0);
		}
		result.putAll(values);
		return result;
	}
	
	/**
	 * Erzeugt eine Map aus Datum und Integer, wobei das erste Feld der Abfrage vom String in
	 * ein Datum umgewandelt wird.
	 * @param sql Abfrage mit zwei Feldern: 1) String, 2) Integer. Das erste Feld muss dem
	 * angegebenen datePattern entsprechen (z.B yyyy-MM für einen Wert für einen Monat).
	 * @return Map mit Schlüssel = parse(1.Feld) und Wert = 2.Feld.
	 */
	private static Map<Date, Integer> getDate2IntegerResult(String sql, String datePattern) {
		// The query runs with no selection args, so sql must not contain placeholders.
		Cursor c = TimeControl.getWritableDatabase().rawQuery(sql, null);
		Map<Date, Integer> result = new HashMap<Date, Integer>();
		while (c.moveToNext()) {
			result.put(DateHelper.parse(c.getString(0), datePattern), c.getInt(1));
		}
		c.close();
		return result;
	}

	/**
	 * @return Abfrage mit den Monaten (und der _id 0), in denen eine Arbeitszeitbuchung vorliegt, 
	 * in absteigender Reihenfolge.
	 * Felder: _id, month (im Format yyyy-MM)
	 */
	public static Cursor getWorkingMonths() {
		StringBuilder sql = new StringBuilder();
		// The constant _id 0 supplies the column a CursorAdapter needs. The caller owns the
		// returned cursor and must close it.
		sql.append("select 0 _id, substr(datum, 1, 7) month");
		sql.append(" from zeiten");
		sql.append(" group by month order by month desc");
		return TimeControl.getWritableDatabase().rawQuery(sql.toString(), null);
	}

	private static List<Date> getWorkingMonthsSeries() {
		// The set removes duplicate months before DateHelper builds the month series from the
		// earliest to the latest.
		Set<Date> months = new HashSet<Date>();
		Cursor c = getWorkingMonths();
		while (c.moveToNext()) {
			months.add(DateHelper.parse(c.getString(1), DateHelper.FMT_MONTH_DB));
		}
		c.close();
		return DateHelper.getDateSeries(DateHelper.getMinMaxDate(months), Calendar.MONTH, 1);
	}
}
