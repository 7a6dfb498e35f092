/*
 * Exercises DateHelper's static parsing, formatting and validation of dates, clock times and
 * durations, and its date series for chart labels. The hour format flag and the date patterns are
 * static state shared by all tests, so resetFormats restores the defaults after each one.
 */
package com.calvino.timecontrol.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {

  @After
  public void resetFormats() {
    DateHelper.formatHourDecimal = false;
    // The pattern string holds the full date, short date and short month formats, separated by
    // semicolons.
    DateHelper.setDatePattern("dd.MM.yyyy;dd.MM.yy;MM.yy");
  }

  @Test
  public void parsesAndFormatsDates() {
    assertEquals("31.01.2024", DateHelper.convert("2024-01-31", "yyyy-MM-dd", DateHelper.FMT_DATE));
    // 2024 is a leap year, so 29.02 parses and stays in February.
    assertEquals(Calendar.FEBRUARY, DateHelper.get("29.02.2024", DateHelper.FMT_DATE, Calendar.MONTH));
    // an impossible date is not rolled over: it falls back to now
    Date now = new Date();
    // Not before today's midnight means the result is a current time, not 2021-03-02.
    assertFalse(DateHelper.parse("2021-02-30", "yyyy-MM-dd").before(DateHelper.truncate(now)));
    // The month end of February 2024 is the 29th.
    assertEquals("2024-02-29", DateHelper.getDateFormatted(
        DateHelper.getMonthEnd(DateHelper.parse("2024-02", "yyyy-MM")), "yyyy-MM-dd"));

    DateHelper.setDatePattern("dd/MM/yyyy;dd/MM/yy;MM/yy");
    // The long date format is the first pattern with the weekday put in front, and the third
    // pattern becomes the short month.
    assertEquals("EE dd/MM/yyyy", DateHelper.FMT_DATE_LONG);
    assertEquals("MM/yy", DateHelper.FMT_MONTH_SHORT);
    DateHelper.setDatePattern("");
    assertEquals("dd/MM/yyyy", DateHelper.FMT_DATE);
  }

  @Test
  public void formatsAndReadsDurations() {
    assertEquals("1:30", DateHelper.getTimeInHoursMinutes(90));
    // The minus sign is kept even when the hour part is zero.
    assertEquals("-0:30", DateHelper.getTimeInHoursMinutes(-30));
    assertEquals(-90, DateHelper.getMinutes("-1:30"));
    assertEquals(0, DateHelper.getMinutes(""));

    DateHelper.formatHourDecimal = true;
    assertEquals("1.50", DateHelper.getTimeInHoursMinutes(90, true));
    // Once decimal mode is on, input is read as decimal hours: 1.5 is 90 minutes and -0.75 is -45.
    assertEquals(90, DateHelper.getMinutes("1.5"));
    assertEquals(-45, DateHelper.getMinutes("-0.75"));
  }

  @Test
  public void validatesTimesAndDurations() {
    // Clock times need two-digit hours from 00 to 23 and minutes from 00 to 59, and an empty
    // string passes with the flag true.
    assertTrue(DateHelper.isValidTimestamp("08:05", true));
    assertTrue(DateHelper.isValidTimestamp("", true));
    assertFalse(DateHelper.isValidTimestamp("8:05", true));
    assertFalse(DateHelper.isValidTimestamp("24:00", true));
    assertFalse(DateHelper.isValidTimestamp("12:60", true));

    assertTrue(DateHelper.isValidDuration("-1:30"));
    // In h:mm mode a decimal duration is rejected; after the switch a negative decimal under 24
    // passes while 24 does not.
    assertFalse(DateHelper.isValidDuration("1.5"));
    DateHelper.formatHourDecimal = true;
    assertTrue(DateHelper.isValidDuration("-23.5"));
    assertFalse(DateHelper.isValidDuration("24"));
    assertFalse(DateHelper.isValidDuration("abc"));
  }

  @Test
  public void buildsDateSeriesAndLabelSteps() {
    Date from = DateHelper.parse("2024-03-01", "yyyy-MM-dd");
    Date to = DateHelper.parse("2024-03-31", "yyyy-MM-dd");
    DateRange month = new DateRange(from, to);
    // days counts the difference, 30 from Mar 1 to Mar 31, and 0 when the end is null.
    assertEquals(30, month.days());
    assertEquals(0, new DateRange(from, null).days());
    // The daily series includes both ends, 31 dates.
    assertEquals(31, DateHelper.getDateSeries(month, Calendar.DATE, 1).size());
    assertTrue(DateHelper.getDateSeries(new DateRange(null, null), Calendar.DATE, 1).isEmpty());

    // 30 visible days and 7 labels: a label every 4 days
    List<Date> labels = DateHelper.getDatesIntervalled(month, month, 7);
    // 30 days over 7 labels gives a step of 4: Mar 1, 5, ..., 29 makes 8 dates.
    assertEquals(8, labels.size());
    assertEquals(DateHelper.add(from, Calendar.DATE, 4), labels.get(1));
    // zoomed in: the labels span the whole range with the visible range's step
    DateRange week = new DateRange(from, DateHelper.add(from, Calendar.DATE, 7));
    // A 7-day view with 7 labels gives a step of 1, repeated over the whole month's 31 days.
    assertEquals(31, DateHelper.getDatesIntervalled(month, week, 7).size());
  }
}
