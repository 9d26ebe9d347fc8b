/*
 * Bundle activator that keeps a static reference to the running instance, set on construction and
 * cleared in stop, and logs errors to the bundle log through logError. Because logError goes
 * through getDefault, it may be called only while that reference is set.
 */
package com.quanelia.eclipse.compatibility;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator of the compatibility bundle.
 */
public class CompatibilityCore extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.quanelia.myeclipse4.compatibility"; //$NON-NLS-1$

	/* the singleton plugin instance */
	private static CompatibilityCore plugin;
	
	
	public CompatibilityCore() {
		// Assigned at construction, so getDefault already works before start has run.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault returns null from then on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static CompatibilityCore getDefault() {
		return plugin;
	}

	public static void logError(String theMessage, Throwable theEx) {
		
		if (theMessage == null)
			theMessage = ""; //$NON-NLS-1$
		
		// A null message has already become empty; with no throwable, a new Exception carrying the
		// message is attached so the entry still has a stack trace.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID,
				theMessage, theEx != null ? theEx : (new Exception(theMessage))));
	}
	
}
