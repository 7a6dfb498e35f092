/*
 * Formats, parses and validates dates, clock times and durations, and builds date series for chart
 * labels. The display patterns and formatHourDecimal are mutable static fields, so setDatePattern
 * and the hour-format flag change later output app-wide. Every date conversion goes through
 * getDateFormat, and parse falls back to the current date on bad input. Durations travel as minute
 * counts: getTimeInHoursMinutes renders them and getMinutes reads them back via the private
 * Timestamp holder.
 */
package com.calvino.timecontrol.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("deprecation")
public class DateHelper {
	
	public static final String FMT_DATE_DB = "yyyy-MM-dd";
	public static final String FMT_WEEK_DB = "yyyy-ww";
	public static final String FMT_MONTH_DB = "yyyy-MM";
	public static final String FMT_YEAR = "yyyy";
	public static final String FMT_WEEKDAY = "EE";
	public static final String FMT_WEEK_IN_YEAR = "w";
	public static final String FMT_TIME = "HH:mm";

	public static String FMT_DATE = "dd.MM.yyyy";
	public static String FMT_DATE_LONG = "EE dd.MM.yyyy";
	public static String FMT_DATE_SHORT = "dd.MM.yy";
	public static String FMT_MONTH_SHORT = "MM.yy";
	public static boolean formatHourDecimal = false;

	private static final String TAG = DateHelper.class.getSimpleName();

    private DateHelper() {}
	
	/**
	 * Takes up to three semicolon-separated patterns in the order date, short date, short month,
	 * e.g. "dd.MM.yyyy;dd.MM.yy;MM.yy"; missing parts keep their current value and an empty string
	 * changes nothing.
	 */
	public static void setDatePattern(String pattern) {
		if (pattern.length() != 0) {
			String[] patternArray = pattern.split(";");
			if (patternArray.length > 0) { FMT_DATE = patternArray[0]; FMT_DATE_LONG = "EE " + patternArray[0]; }
			if (patternArray.length > 1) FMT_DATE_SHORT = patternArray[1];
			if (patternArray.length > 2) FMT_MONTH_SHORT = patternArray[2];
		}
	}
	
	public static String getDateFormatted(int year, int month, int day, String pattern) {
		DateFormat df = getDateFormat(pattern);
		Calendar c = Calendar.getInstance(); 
		// Month is zero-based as in Calendar, and the time of day stays at the current time.
		c.set(year, month, day);
		return df.format(c.getTime());
	}
	
	public static String getTimeFormatted(int hourOfDay, int minute, String pattern) {
		DateFormat df = getDateFormat(pattern);
		Calendar c = Calendar.getInstance(); 
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		return df.format(c.getTime());
	}
	
	/**
	 * An unparsable date yields the field of the current date.
	 */
	public static int get(String date, String pattern, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(DateHelper.parse(date, pattern));
		return c.get(field);
	}
	
	public static String getDateFormatted(Date date, String pattern) {
		DateFormat df = getDateFormat(pattern);
		return df.format(date);
	}
	
	public static String convert(String date, String patternFrom, String patternTo) {
		return DateHelper.getDateFormatted(DateHelper.parse(date, patternFrom), patternTo);
	}

	public static Date parse(String date, String pattern) {
		DateFormat df = getDateFormat(pattern);
		Date date1;
		try {
			// Non-lenient parsing rejects out-of-range values such as day 32; those and any other
			// unparsable text yield the current date and time.
			date1 = df.parse(date);
		} catch (ParseException e) {
			date1 = new Date();
		}
		return date1;
	}

	private static DateFormat getDateFormat(String pattern) {
		DateFormat df;
		if (pattern != null) {
			df = new SimpleDateFormat(pattern, Locale.getDefault());
			df.getCalendar().setLenient(false);
		}
		else df = DateFormat.getDateInstance();
		return df;
	}

	public static String getTimeInHoursMinutes(int minutes) {
		return getTimeInHoursMinutes(minutes, false);
	}

	public static String getTimeInHoursMinutes(int minutes, boolean forEdit) {
		String s;
		// Decimal mode shows 90 minutes as 1.50; forEdit uses US symbols so the text reads back
		// through Float.parseFloat in getMinutes.
		if (formatHourDecimal) {
			NumberFormat nf = NumberFormat.getInstance(forEdit ? Locale.US : Locale.getDefault());
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
			s = nf.format((double)minutes / 60d);
		} else {
			// The sign is kept apart because -30 minutes gives hour 0, which cannot carry it; -90
			// becomes "-1:30".
			int hour = Math.abs(minutes / 60);
			int minute = Math.abs(minutes % 60);
			String sign = minutes < 0? "-" : "";
			s = sign + String.format(Locale.getDefault(), "%,d", hour) + ":" + String.format("%02d", minute);
		}
		return s;
	}
	
	/**
	 * "-1:30" gives -90 and empty text gives 0; text that is not h:mm is read as decimal hours, so
	 * "1.5" gives 90 and non-numeric text throws NumberFormatException.
	 */
	public static int getMinutes(String time) {
		Timestamp ts = getTimestamp(time, false);
		final int i;
		if (ts != null) {
			i = ts.getHours() * 60 + ts.getMinutes();
			if (ts.isNegative()) return -i;
		} else {
			float minutes = Float.parseFloat(time) * 60;
			i = Math.round(minutes);
		}
		return i;
	}
	
	private static Timestamp getTimestamp(String time, boolean strict) {
		if (time.length() == 0) return new Timestamp(0, 0, false);
		final String pattern;
		// Strict mode needs two digits on each side and no sign; lenient mode allows a minus and
		// any count of hour digits.
		if (strict) pattern = "\\d\\d:\\d\\d";
		else pattern = "-?\\d+:\\d\\d";
		if (time.matches(pattern)) {
			String[] split = time.split(":");
			// Only the negative flag keeps the sign, so "-0:30" still counts as negative.
			final int hours = Math.abs(Integer.parseInt(split[0]));
			final int minutes = Math.abs(Integer.parseInt(split[1]));
			return new Timestamp(hours, minutes, time.startsWith("-"));
		}
		return null;
	}
	
	public static boolean isValidTimestamp(String time, boolean strict) {
		Timestamp ts = getTimestamp(time, strict);
		// Only magnitudes are checked, so a lenient "-5:00" passes, and empty text counts as
		// 00:00.
		return ts != null && ts.getHours() < 24 && ts.getMinutes() < 60;
	}
	
	/**
	 * Empty input is valid; otherwise the value, decimal or h:mm depending on formatHourDecimal,
	 * must stay under 24 hours.
	 */
	public static boolean isValidDuration(String time) {
		boolean b = true;
		if (time.length() != 0) {
			if (formatHourDecimal) {
				try {
					float duration = Float.parseFloat(time);
					b = Math.abs(duration) < 24f;
				} catch (NumberFormatException nfe) {
					b = false;
				}
			}
			else b = isValidTimestamp(time, false);
		}
		return b;
	}
	
	private static class Timestamp {
		private final int hours;
		private final int minutes;
		private final boolean negative;
		private Timestamp(int hours, int minutes, boolean negative) {
			this.hours = hours;
			this.minutes = minutes;
			this.negative = negative;
		}
		private int getHours() {
			return hours;
		}
		private int getMinutes() {
			return minutes;
		}
		public boolean isNegative() {
			return negative;
		}
	}
	
	public static DateRange getMinMaxDate(Set<Date> dates) {
		final DateRange range;
		// An empty set gives null ends, which getDateSeries turns into an empty list.
		if (dates.isEmpty()) {
			range = new DateRange(null, null);
		} else {
			List<Date> d = new ArrayList<Date>(dates);
			Collections.sort(d);
			range = new DateRange(d.get(0), d.get(d.size()-1));
		}
		return range;
	}
	
	/**
	 * Includes the end when it is hit exactly: a ten-day range stepped by 4 days gives days 1, 5
	 * and 9; value must be positive for the loop to end.
	 */
	public static List<Date> getDateSeries(DateRange range, int unit, int value) {
		List<Date> result = new ArrayList<Date>();
		if (range.getFrom() == null || range.getTo() == null) return result;
		Calendar c1 = Calendar.getInstance(); c1.setTime(range.getFrom());
		Calendar c2 = Calendar.getInstance(); c2.setTime(range.getTo());
		while (c1.compareTo(c2) <= 0) {
			result.add(c1.getTime());
			c1.add(unit, value);
		}
		return result;
	}
	
	public static List<Date> getDatesIntervalled(DateRange maxRange, DateRange visibleRange, int visibleCount) {
		// For example 30 days and 7 labels give 4.29, rounded to 4; a result of 0 is raised to 1.
		double interval = 1.0*visibleRange.days()/visibleCount;
		int intervalRounded = (int)Math.round(interval);
		if (intervalRounded == 0) intervalRounded = 1;
		Log.d(TAG, "days: " + visibleRange.days() + ", desired labels: " + visibleCount + ", interval: " + interval + ", rounded: " + intervalRounded);
		// When zoomed in, the series spans the whole maximum range at the spacing derived from the
		// visible part.
		boolean zoomedIn = maxRange.days() > visibleRange.days();
		return getDateSeries(zoomedIn ? maxRange : visibleRange, Calendar.DATE, intervalRounded);
	}
	
	/**
	 * Midnight at the start of the day in the default time zone.
	 */
	public static Date truncate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	public static Date add(Date date, int field, int value) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, value);
		return cal.getTime();
	}
	
	public static Date getMonthEnd(Date start) {
		// A start on the 1st gives that month's last day; a start on the 15th gives the 14th of
		// the next month.
		return DateHelper.add(DateHelper.add(start, Calendar.MONTH, 1), Calendar.DAY_OF_MONTH, -1);
	}
	
}
