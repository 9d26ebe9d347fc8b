/* Stand-in for the WST internet monitor's Trace, which no registry serves: see README. */
package org.eclipse.wst.internet.monitor.core.internal;

/**
 * Prints trace messages to the standard error stream.
 */
public final class Trace {

	public static void trace(String option, String message) {
		System.err.println(option + " " + message); //$NON-NLS-1$
	}
}
