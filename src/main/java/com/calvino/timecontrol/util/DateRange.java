package com.calvino.timecontrol.util;

import java.util.Date;

/**
 * Immutable pair of dates. Either end may be null, as for a range over no data.
 */
public class DateRange {

	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	private final Date from;
	private final Date to;

	public DateRange(Date from, Date to) {
		this.from = from;
		this.to = to;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	/**
	 * Whole days from from to to, rounded so that a daylight saving change still counts as a day.
	 * A range with a null end has 0 days.
	 */
	public int days() {
		if (from == null || to == null) return 0;
		return (int) Math.round((double) (to.getTime() - from.getTime()) / MILLIS_PER_DAY);
	}

}
