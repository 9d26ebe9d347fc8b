/*
 * Writes old preference files into a fresh temporary workspace, runs the example host over it, and
 * checks the preference files and proxy service it leaves. run() goes from startup to shutdown, so
 * preferences are flushed to disk before read() parses them. start() leaves the framework running
 * so the proxy service can be queried by reflection; the test or the @After method shuts it down.
 * Each test gets its own workspace from the rule, and proxyRules switches to a second one partway
 * through.
 */
package com.quanelia.eclipse.compatibility.preferences;

import static com.quanelia.eclipse.compatibility.EclipseHost.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quanelia.eclipse.compatibility.EclipseHost;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;

/**
 * Runs the migration through the example host on old settings written into a fresh workspace.
 */
public class PreferencesMigrationTest {

	/**
	 * Old proxy host and port lines; it ends with a newline because tests append further keys
	 * after it.
	 */
	private static final String PROXY = "hostnameText=proxy.example.org\nportText=3128\n";
	/**
	 * Instance-scope preference files live here, relative to the workspace; write() and read()
	 * both build their paths from it.
	 */
	private static final String SETTINGS = ".metadata/.plugins/org.eclipse.core.runtime/.settings/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File workspace;

	@Before
	public void createWorkspace() throws Exception {
		workspace = folder.newFolder();
	}

	@After
	public void shutdown() throws Throwable {
		// Stops any framework a test left running, also after a failed assertion, so the next test
		// starts its own.
		EclipseStarter.shutdown();
	}

	@Test
	public void migratesMonitorsOnce() throws Exception {
		// Each backslash escapes an '=' in the properties file; the second monitor has no timeout
		// attribute, which is expected back as 0.
		write(SETTINGS + "org.eclipse.monitor.core.prefs", "monitors=<m><monitor local-port\\=\"1\" protocol\\=\"HTTP\" remote-host\\=\"h\" remote-port\\=\"2\""
				+ " timeout\\=\"3\"/><monitor local-port\\=\"4\" protocol\\=\"TCP/IP\" remote-host\\=\"i\" remote-port\\=\"5\"/></m>\n");
		write(SETTINGS + "org.eclipse.monitor.ui.prefs", "show-view=false\n");
		run();
		Properties monitors = read("org.eclipse.wst.internet.monitor.core");
		// Monitors are numbered from 1 in XML order; the fields are local port, protocol, remote
		// host, remote port and timeout.
		assertEquals("1 HTTP h 2 3", monitor(monitors, 1));
		assertEquals("4 TCP/IP i 5 0", monitor(monitors, 2));
		assertTrue(monitors.getProperty("monitors").startsWith("<m>"));
		// show-view=false in the old UI node becomes show-on-activity=false in the new one.
		assertEquals("false", read("org.eclipse.wst.internet.monitor.ui").get("show-on-activity"));
		assertEquals("true", read("com.quanelia.myeclipse4.compatibility").get("preferencesMigrated"));
		// A second run must not migrate again: with two monitors saved, a repeat would appear as
		// child 3.
		run();
		assertNull(read("org.eclipse.wst.internet.monitor.core").get("monitors/3/local-port"));
	}

	@Test
	public void malformedMonitorsStillMigrateView() throws Exception {
		// The XML is cut off, so no monitor is saved, yet the view preference is still written,
		// true here because no show-view was given.
		write(SETTINGS + "org.eclipse.monitor.core.prefs", "monitors=<m><monitor\n");
		run();
		assertNull(read("org.eclipse.wst.internet.monitor.core").get("monitors/1/local-port"));
		assertEquals("true", read("org.eclipse.wst.internet.monitor.ui").get("show-on-activity"));
	}

	@Test
	public void migratesProxy() throws Exception {
		write(SETTINGS + "org.eclipse.wst.internet.proxy.prefs", PROXY + "nonProxyHostsText=localhost|b\n"
				+ "nameCheckBox=true\nuserNameText={encoded}am9l\npasswordText=secret\n");
		Object service = start();
		// The two default entries come first, then the old hosts split at '|', keeping the
		// repeated localhost.
		assertArrayEquals(new String[] {"localhost", "127.0.0.1", "localhost", "b"}, (String[]) call(service, "getNonProxiedHosts"));
		Object http = call(service, "getProxyData", "HTTP");
		assertEquals("proxy.example.org 3128 joe secret", proxy(service, "HTTP") + " " + call(http, "getUserId") + " " + call(http, "getPassword"));
		// Shutdown stops the plug-in, which saves its preference store, so the flag is only on
		// disk afterwards.
		EclipseStarter.shutdown();
		assertEquals("true", read("com.quanelia.myeclipse4.compatibility").get("preferencesMigrated60"));
	}

	@Test
	public void proxyRules() throws Exception {
		// With socksCheckBox set, the host and port go to SOCKS only; HTTP stays unset, printed as
		// null -1.
		write(SETTINGS + "com.ibm.etools.internet.prefs", PROXY + "socksCheckBox=true\n");
		Object service = start();
		assertEquals("proxy.example.org 3128", proxy(service, "SOCKS"));
		assertEquals("null -1", proxy(service, "HTTP"));
		EclipseStarter.shutdown();

		// Configuration-scope net settings already marked as migrated must win over the old proxy
		// file.
		workspace = folder.newFolder();
		write(SETTINGS + "org.eclipse.wst.internet.proxy.prefs", PROXY);
		write("configuration/.settings/org.eclipse.core.net.prefs", "proxiesEnabled=true\nsystemProxiesEnabled=false\nproxyData/HTTP/host=kept.example.org\n"
				+ "proxyData/HTTP/port=8080\norg.eclipse.core.net.hasMigrated=true\n");
		assertEquals("kept.example.org 8080", proxy(start(), "HTTP"));
	}

	@Test
	public void missingPortMigratesOnce() throws Exception {
		write(SETTINGS + "org.eclipse.wst.internet.proxy.prefs", "nonProxyHostsText=b\n");
		// run() migrates and shuts down; start() runs the host again on the same workspace, and b
		// appearing once shows nothing was appended twice.
		run();
		Object service = start();
		assertArrayEquals(new String[] {"localhost", "127.0.0.1", "b"}, (String[]) call(service, "getNonProxiedHosts"));
		assertEquals("null -1", proxy(service, "HTTP"));
	}

	@Test
	public void logsErrors() throws Exception {
		// The bundle must be active first; its class is then loaded through the bundle, not from
		// the test's class path.
		start();
		for (Bundle bundle : EclipseStarter.getSystemBundleContext().getBundles())
			if ("com.quanelia.myeclipse4.compatibility".equals(bundle.getSymbolicName()))
				bundle.loadClass("com.quanelia.eclipse.compatibility.CompatibilityCore")
						.getMethod("logError", String.class, Throwable.class).invoke(null, null, null);
		EclipseStarter.shutdown();
		// 4 is the IStatus.ERROR severity in the log entry line.
		assertTrue(Files.readString(new File(workspace, ".metadata/.log").toPath())
				.contains("!ENTRY com.quanelia.myeclipse4.compatibility 4"));
	}

	/**
	 * Runs the host on the workspace, from start to shutdown.
	 */
	private void run() throws Exception {
		EclipseHost.main(new String[] {workspace.getPath()});
	}

	/**
	 * Starts the host on the workspace.
	 * 
	 * @return the proxy service
	 */
	private Object start() throws Exception {
		return EclipseHost.service(EclipseHost.start(workspace), "org.eclipse.core.net.proxy.IProxyService");
	}

	/**
	 * Joins the five attributes of monitor n with spaces; a missing attribute prints as null.
	 */
	private static String monitor(Properties monitors, int n) {
		String monitor = "";
		for (String key : new String[] {"local-port", "protocol", "remote-host", "remote-port", "timeout"})
			monitor += " " + monitors.get("monitors/" + n + "/" + key);
		return monitor.trim();
	}

	private static String proxy(Object service, String type) throws Exception {
		Object data = call(service, "getProxyData", type);
		return call(data, "getHost") + " " + call(data, "getPort");
	}

	private void write(String path, String content) throws Exception {
		File file = new File(workspace, path);
		// Creates parent folders so paths under .metadata or configuration can be written into the
		// fresh workspace.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
	}

	private Properties read(String node) throws Exception {
		Properties properties = new Properties();
		File file = new File(workspace, SETTINGS + node + ".prefs");
		// A node never written leaves the Properties empty, so later get calls return null instead
		// of failing.
		if (file.isFile())
			try (Reader in = new FileReader(file)) {
				properties.load(in);
			}
		return properties;
	}
}
