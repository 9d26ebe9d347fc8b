/* Stand-in for the WST internet monitor's MonitorManager, which no registry serves: see README. */
package org.eclipse.wst.internet.monitor.core.internal;

import org.eclipse.wst.internet.monitor.core.internal.provisional.IMonitorWorkingCopy;

/**
 * Makes monitors; a monitor is kept once its working copy is saved.
 */
public final class MonitorManager {

	private static final MonitorManager INSTANCE = new MonitorManager();

	public static MonitorManager getInstance() {
		return INSTANCE;
	}

	public IMonitorWorkingCopy createMonitor() {
		return new Monitor();
	}
}
