/* Stand-in for the WST internet monitor UI's MonitorUIPlugin, which no registry serves: see README. */
package org.eclipse.wst.internet.monitor.ui.internal;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Holds the preferences of the monitor view.
 */
public final class MonitorUIPlugin {

	/**
	 * Sets whether the monitor view is shown when a monitor has activity.
	 */
	public static void setShowOnActivityPreference(boolean show) {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode("org.eclipse.wst.internet.monitor.ui"); //$NON-NLS-1$
		node.putBoolean("show-on-activity", show); //$NON-NLS-1$
		try {
			node.flush();
		}
		catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
