/* Stand-in for the WST internet monitor's IMonitorWorkingCopy, which no registry serves: see README. */
package org.eclipse.wst.internet.monitor.core.internal.provisional;

/**
 * A monitor definition being edited; save() keeps it.
 */
public interface IMonitorWorkingCopy {

	void setLocalPort(int port);

	void setProtocol(String protocol);

	void setRemoteHost(String host);

	void setRemotePort(int port);

	void setTimeout(int timeout);

	void save();
}
