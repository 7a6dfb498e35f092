/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.tools;

public interface PanListener {
	void panApplied();
}
