/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
