/* Stand-in for the workbench's IStartup (org.eclipse.ui), which cannot resolve here: see README. */
package org.eclipse.ui;

/**
 * A class run by the workbench once it has started, as registered at org.eclipse.ui.startup.
 */
public interface IStartup {

	/**
	 * Called once after the workbench has started.
	 */
	void earlyStartup();
}
