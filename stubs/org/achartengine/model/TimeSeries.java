/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.model;

import java.util.Date;

/**
 * An XY series whose x values are dates, stored as epoch milliseconds.
 */
public class TimeSeries extends XYSeries {

	public TimeSeries(String title) { super(title); }
	public void add(Date x, double y) { add((double) x.getTime(), y); }
}
