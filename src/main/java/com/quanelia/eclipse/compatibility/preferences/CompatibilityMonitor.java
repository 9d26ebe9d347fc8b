/*
 * Monitor subclass whose public load delegates to the superclass to fill a monitor from a saved
 * memento.
 */
package com.quanelia.eclipse.compatibility.preferences;

import org.eclipse.wst.internet.monitor.core.internal.IMemento;
import org.eclipse.wst.internet.monitor.core.internal.Monitor;

public class CompatibilityMonitor extends Monitor {

	public void load(IMemento memento) {
		super.load(memento);
	}
	
}
