/* Stand-in for the WST internet monitor's Monitor, which no registry serves: see README. */
package org.eclipse.wst.internet.monitor.core.internal;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.wst.internet.monitor.core.internal.provisional.IMonitorWorkingCopy;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * A TCP/IP monitor definition; saved ones last in the instance node of the monitor core.
 */
public class Monitor implements IMonitorWorkingCopy {

	private int localPort;
	private String protocol;
	private String remoteHost;
	private int remotePort;
	private int timeout;

	/**
	 * Reads the definition from a memento.
	 */
	protected void load(IMemento memento) {
		localPort = memento.getInteger("local-port"); //$NON-NLS-1$
		protocol = memento.getString("protocol"); //$NON-NLS-1$
		remoteHost = memento.getString("remote-host"); //$NON-NLS-1$
		remotePort = memento.getInteger("remote-port"); //$NON-NLS-1$
		Integer time = memento.getInteger("timeout"); //$NON-NLS-1$
		timeout = time == null ? 0 : time;
	}

	/**
	 * Stores the definition as the next child of the node's "monitors", numbered from 1.
	 */
	public void save() {
		try {
			Preferences monitors = InstanceScope.INSTANCE.getNode("org.eclipse.wst.internet.monitor.core").node("monitors"); //$NON-NLS-1$ //$NON-NLS-2$
			Preferences node = monitors.node(String.valueOf(monitors.childrenNames().length + 1));
			node.putInt("local-port", localPort); //$NON-NLS-1$
			node.put("protocol", protocol); //$NON-NLS-1$
			node.put("remote-host", remoteHost); //$NON-NLS-1$
			node.putInt("remote-port", remotePort); //$NON-NLS-1$
			node.putInt("timeout", timeout); //$NON-NLS-1$
			monitors.flush();
		}
		catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getLocalPort() {
		return localPort;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setLocalPort(int port) {
		localPort = port;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setRemoteHost(String host) {
		remoteHost = host;
	}

	public void setRemotePort(int port) {
		remotePort = port;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
