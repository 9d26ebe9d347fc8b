/* Stand-in for the workbench's AbstractUIPlugin (org.eclipse.ui), which cannot resolve here: see README. */
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * A plug-in with a preference store kept in the instance scope under its symbolic name.
 */
public abstract class AbstractUIPlugin extends Plugin {

	private ScopedPreferenceStore preferenceStore;

	/**
	 * Returns the preference store of this plug-in, made on first use.
	 */
	public IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null)
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, getBundle().getSymbolicName());
		return preferenceStore;
	}

	/**
	 * Saves the preference store, then stops the plug-in.
	 */
	public void stop(BundleContext context) throws Exception {
		if (preferenceStore != null)
			preferenceStore.save();
		super.stop(context);
	}
}
