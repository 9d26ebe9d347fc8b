package com.quanelia.eclipse.compatibility.preferences;

import com.quanelia.eclipse.compatibility.CompatibilityCore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.StringTokenizer;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.wst.internet.monitor.core.internal.IMemento;
import org.eclipse.wst.internet.monitor.core.internal.MonitorManager;
import org.eclipse.wst.internet.monitor.core.internal.Trace;
import org.eclipse.wst.internet.monitor.core.internal.XMLMemento;
import org.eclipse.wst.internet.monitor.core.internal.provisional.IMonitorWorkingCopy;
import org.eclipse.wst.internet.monitor.ui.internal.MonitorUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Migrates preferences from deprecated locations.
 */
public final class PreferencesMigration
	implements IStartup
{

	/*
	 * For migration.
	 */    
	/** Persistent storage flag that migration has occurred for the monitors. */
	private static final String PREFERENCES_MIGRATED = "preferencesMigrated"; //$NON-NLS-1$
	
	/** Persistent storage flag that migration has occurred for the proxy settings. */
	private static final String PREFERENCES_MIGRATED_60 = "preferencesMigrated60"; //$NON-NLS-1$
	
	
	/**
	 * Constructor for PreferencesMigration.
	 */
	public PreferencesMigration() {
		super();
	}
	
	/**
	 * Each flag is set only after its migration returns. A migration that throws is therefore
	 * retried on the next start, and each one runs independently of the other.
	 */
	public void earlyStartup()
	{
		IPreferenceStore store = CompatibilityCore.getDefault().getPreferenceStore();
		
		if (!store.getBoolean(PREFERENCES_MIGRATED))
		{
		    // preference migration not yet performed, so migrate
		    updateMonitor();
		    store.setValue(PREFERENCES_MIGRATED, true);
		}		    

		if(!store.getBoolean(PREFERENCES_MIGRATED_60)) {
			// proxy preference migration not yet performed, so migrate
			updateProxy();
			store.setValue(PREFERENCES_MIGRATED_60, true);
		}		    
	}


	private void updateMonitor()
	{
		//Monitor prefs
		InstanceScope instanceScope = new InstanceScope();
		// Old monitor settings are read from this instance-scope node.
		IEclipsePreferences oldPrefs = instanceScope.getNode("org.eclipse.monitor.core"); //$NON-NLS-1$
		copySettings(oldPrefs, new ScopedPreferenceStore(new InstanceScope(), "org.eclipse.wst.internet.monitor.core")); //$NON-NLS-1$
			
		//monitors xml
		MonitorManager mm = MonitorManager.getInstance();
		String monitors = oldPrefs.get("monitors", null);
	
		// A missing or empty "monitors" value skips straight to the UI preference.
		if (monitors != null && monitors.length() > 0){
			try
			{
				// Bytes are encoded as UTF-8 for the XML memento parser.
				ByteArrayInputStream in = new ByteArrayInputStream(monitors.getBytes("UTF-8")); //$NON-NLS-1$
				IMemento memento = XMLMemento.loadMemento(in);
		
				IMemento[] children = memento.getChildren("monitor"); //$NON-NLS-1$
				if (children != null)
				{	
					int size = children.length;
					// Each <monitor> child becomes a newly created monitor with no check for an
					// existing one. The PREFERENCES_MIGRATED flag is what keeps reruns from adding
					// them again.
					for (int i = 0; i < size; i++)
					{
						CompatibilityMonitor oldMonitor = new CompatibilityMonitor();
						oldMonitor.load(children[i]);
						IMonitorWorkingCopy wc = mm.createMonitor();
						wc.setLocalPort(oldMonitor.getLocalPort());
						wc.setProtocol(oldMonitor.getProtocol());
						wc.setRemoteHost(oldMonitor.getRemoteHost());
						wc.setRemotePort(oldMonitor.getRemotePort());
						wc.setTimeout(oldMonitor.getTimeout());
						wc.save();

					}
				}
				
				
			}
			catch (Exception e)
			{
				// One failure ends the loop: monitors already saved stay, the rest are dropped,
				// and the UI preference below is still migrated.
				Trace.trace("/warning", "Could not load monitors: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
			
		//Monitor UI prefs
		IEclipsePreferences oldUiPrefs = instanceScope.getNode("org.eclipse.monitor.ui"); //$NON-NLS-1$
		// Defaults to true when the old key is absent.
		MonitorUIPlugin.setShowOnActivityPreference(oldUiPrefs.getBoolean("show-view", true)); //$NON-NLS-1$							
	}

	/**
	 * Migrate settings from the "old MyEclipse" proxy version to the new model.
	 * 
	 * <br>Migrate the following settings:
	 * 	<li>Non-proxied hosts</li>
	 * 	<li>HTTP Proxy host name</li>
	 * 	<li>HTTP Proxy port number</li>
	 * 	<li>HTTP Proxy username/password (if necessary)</li>
	 * 	<li>SOCKS Proxy host name</li>
	 * 	<li>SOCKS Proxy port number</li>
	 */
	private void updateProxy() {

		// look up the old settings under either of the deprecated nodes
		IEclipsePreferences iep = getProxySettingsFor("org.eclipse.wst.internet.proxy"); //$NON-NLS-1$
		// The first node holding any key wins. The second node is consulted only when the first is
		// missing or empty.
		if(iep == null) {
			iep = getProxySettingsFor("com.ibm.etools.internet"); //$NON-NLS-1$
		}		
		if(iep == null) {
			// migration not necessary.
			return;
		}
			
		BundleContext ctx = CompatibilityCore.getDefault().getBundle().getBundleContext();
		ServiceReference ref = ctx.getServiceReference(IProxyService.class.getName());
		IProxyService ps = (IProxyService)ctx.getService(ref);
		
		// Prepend the hosts already known to the proxy service to the old non-proxied hosts

		String oldNonProxyHostsString = iep.get("nonProxyHostsText", null);
		if(null != oldNonProxyHostsString) {
			try {
				// Old hosts are separated by '|'. For example, "a|b" with existing ["c"] yields
				// ["c", "a", "b"]; entries are not de-duplicated.
				StringTokenizer st = new StringTokenizer(oldNonProxyHostsString, "|");
				ArrayList nonProxyHosts = Collections.list(st);
				String[] existing = ps.getNonProxiedHosts();
				nonProxyHosts.addAll(0, Arrays.asList(existing));
				ps.setNonProxiedHosts((String[])nonProxyHosts.toArray(new String[]{}));
			}
			catch(Exception ex) {
				// A failure here is logged and the proxy migration continues.
				CompatibilityCore.logError("Unable to migrate non-proxied host preferences.", ex); //$NON-NLS-1$
			}						
		}

		/* 
		 * Heuristic:
		 *  the existing proxy settings are not overridden if proxies
		 *  are enabled and there is already a http or socks proxy set.
		 */
		if(ps.isProxiesEnabled()) {
			IProxyData httpdata = ps.getProxyData(IProxyData.HTTP_PROXY_TYPE);
			IProxyData socksdata = ps.getProxyData(IProxyData.SOCKS_PROXY_TYPE);
			// Only an enabled service with a host and a port set (port -1 means none) for HTTP or
			// SOCKS blocks the migration.
			if(
				( !isNullOrEmpty(httpdata.getHost()) && httpdata.getPort() != -1 ) ||
				( !isNullOrEmpty(socksdata.getHost()) && socksdata.getPort() != -1 )
			){
				ctx.ungetService(ref);
				return;
			}
		}
		
		String oldHostnameText = iep.get("hostnameText", null);
		String oldPortText = iep.get("portText", null);
		// Absent boolean keys read as false.
		boolean bProxyCheckBox = iep.getBoolean("proxyCheckBox", false);
		boolean bSocksCheckBox = iep.getBoolean("socksCheckBox", false);
		boolean bNameCheckBox = iep.getBoolean("nameCheckBox", false);
		String oldNameText = iep.get("userNameText", null);
		String oldPassText = iep.get("passwordText", null);

		// configure proxy service with settings from old prefs
		if(bProxyCheckBox) {
			// An unchecked old box never disables proxies that are already enabled.
			ps.setProxiesEnabled(true);
		}
		
		IProxyData proxyData = null;
		// Only one proxy type receives the old host and port: SOCKS when its box was checked,
		// otherwise HTTP.
		if(bSocksCheckBox) {
			proxyData = ps.getProxyData(IProxyData.SOCKS_PROXY_TYPE);
		} else {
			proxyData = ps.getProxyData(IProxyData.HTTP_PROXY_TYPE);
		}
		
		proxyData.setHost(oldHostnameText);
		try {
			proxyData.setPort(Integer.parseInt(oldPortText));
		}
		catch(NumberFormatException ex) {
			// an absent, empty or non-numeric old port means none
			proxyData.setPort(-1);
		}
		
		if(bNameCheckBox) {
			// Credentials are decoded only when Encoder reports them as encoded. Plain values pass
			// through unchanged.
			proxyData.setUserid(Encoder.isEncoded(oldNameText) ? Encoder.decode(oldNameText) : oldNameText);
			proxyData.setPassword(Encoder.isEncoded(oldPassText) ? Encoder.decode(oldPassText) : oldPassText);
		}
		
		try {
			// Only the single chosen proxy entry is handed to the service. A CoreException is
			// logged and not rethrown.
			ps.setProxyData(new IProxyData[] {proxyData});
		}
		catch(CoreException ex) {
			CompatibilityCore.logError("Unable to migrate proxy preferences.", ex); //$NON-NLS-1$
		}
		ctx.ungetService(ref);
	}

	/**
	 * @param text the text to check
	 * @return <code>true</code> if <code>text</code> is <code>null</code> or empty
	 */
	private boolean isNullOrEmpty(String text) {
		if(null == text || "".equals(text)) { //$NON-NLS-1$
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns a node from the persistent model (Eclipse storage) for the given qualifier.
	 * 
	 * @param theNode
	 * @return <code>null</code> if nothing was found for the given node or the node has no keys,
	 * 	otherwise the node (also if a backingstore exception occurred while reading its keys)
	 */
	private IEclipsePreferences getProxySettingsFor(final String theNode) {
		// A node with no keys counts as absent. If reading the keys fails, the error is logged and
		// the node is still returned.
		InstanceScope instanceScope = new InstanceScope();
		IEclipsePreferences oldProxySettings = instanceScope.getNode(theNode);
		if(oldProxySettings == null) {
			return null;
		}
		else {
			try
			{
				String[] keys = oldProxySettings.keys();
				if(null == keys || keys.length < 1) {
					return null;
				}
			}
			catch(BackingStoreException ex) {
				CompatibilityCore.logError("Unable to to load deprecated proxy host preferences.", ex); //$NON-NLS-1$
			}
				
		}
		return oldProxySettings;
	}

	/**
	 * Copies all the key/value pairs of the given preferences <code>node</code> into the
	 * <code>destination</code> store.
	 * 
	 * @param node - must not be <code>null</code>, the source of the key/value pairs
	 * @param destination - must not be <code>null</code>, gets the copied key/value pairs
	 */
	private void copySettings(IEclipsePreferences node, IPreferenceStore destination)
	{
		// Values are copied as strings, and only a persistent destination is saved. Failures are
		// logged under the bundle's symbolic name together with the node.
		try
		{
			String[] keys = node.keys();
			for (int i = 0; i < keys.length; i++)
			{
				String key = keys[i];
				String value = node.get(key, null);
				destination.putValue(key, value);
			}
			// save the changes
			if (destination instanceof IPersistentPreferenceStore)
				((IPersistentPreferenceStore)destination).save();
		}
		catch (BackingStoreException e)
		{
			CompatibilityCore core = CompatibilityCore.getDefault();
			core.getLog().log(new Status(
				IStatus.ERROR,
				core.getBundle().getSymbolicName(),
				0,
				"Failed to migrate preferences: " + node, //$NON-NLS-1$
				e));
		}
		catch (IOException e)
		{
			CompatibilityCore core = CompatibilityCore.getDefault();
			core.getLog().log(new Status(
				IStatus.ERROR,
				core.getBundle().getSymbolicName(),
				0,
				"Failed to persist migrated preferences: " + node, //$NON-NLS-1$
				e));
		}
	}

}
