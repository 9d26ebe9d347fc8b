/* Stand-in for the workbench's ScopedPreferenceStore (org.eclipse.ui), which cannot resolve here: see README. */
package org.eclipse.ui.preferences;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.service.prefs.BackingStoreException;

/**
 * A preference store over one preference node: filled from the node, written back by save().
 */
public class ScopedPreferenceStore extends PreferenceStore {

	private final IEclipsePreferences node;

	public ScopedPreferenceStore(IScopeContext context, String qualifier) {
		node = context.getNode(qualifier);
		try {
			for (String key : node.keys())
				putValue(key, node.get(key, null));
		}
		catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	public void save() throws IOException {
		for (String key : preferenceNames())
			node.put(key, getString(key));
		try {
			node.flush();
		}
		catch (BackingStoreException e) {
			throw new IOException(e);
		}
	}
}
