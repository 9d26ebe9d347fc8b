package com.quanelia.eclipse.compatibility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Example host: does the workbench's part for this plug-in. The class path's copies of the Eclipse
 * classes are not the bundles' classes, so the bundles' objects are reached by reflection.
 */
public final class EclipseHost {

	/**
	 * @param args the workspace folder
	 */
	public static void main(String[] args) throws Exception {
		try {
			start(new File(args[0]).getAbsoluteFile());
		}
		finally {
			EclipseStarter.shutdown();
		}
	}

	/**
	 * Starts the framework on the workspace, installs and starts the class path's bundles and runs
	 * the startup extensions; the caller shuts the framework down, also when this throws.
	 */
	public static BundleContext start(File workspace) throws Exception {
		File password = new File(workspace, ".password"); //$NON-NLS-1$
		if (!password.exists())
			Files.writeString(password.toPath(), "master password"); //$NON-NLS-1$
		// a framework started before in this JVM leaves its storage behind, which would win
		System.clearProperty("org.osgi.framework.storage"); //$NON-NLS-1$
		EclipseStarter.setInitialProperties(Map.of("osgi.instance.area", workspace.toURI().toString(), //$NON-NLS-1$
				"osgi.configuration.area", new File(workspace, "configuration").toURI().toString())); //$NON-NLS-1$ //$NON-NLS-2$
		BundleContext context = EclipseStarter.startup(new String[] {
				"-eclipse.keyring", new File(workspace, ".keyring").getPath(), //$NON-NLS-1$ //$NON-NLS-2$
				"-eclipse.password", password.getPath()}, null); //$NON-NLS-1$
		List<Bundle> bundles = new ArrayList<>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) { //$NON-NLS-1$
			File entry = new File(path);
			String name = symbolicName(entry);
			if (name != null && !name.split(";")[0].trim().equals("org.eclipse.osgi")) //$NON-NLS-1$ //$NON-NLS-2$
				bundles.add(context.installBundle("reference:" + entry.toURI())); //$NON-NLS-1$
		}
		for (Bundle bundle : bundles)
			if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null)
				bundle.start();
		Object registry = service(context, "org.eclipse.core.runtime.IExtensionRegistry"); //$NON-NLS-1$
		for (Object element : (Object[]) call(registry, "getConfigurationElementsFor", "org.eclipse.ui.startup")) //$NON-NLS-1$ //$NON-NLS-2$
			call(call(element, "createExecutableExtension", "class"), "earlyStartup"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return context;
	}

	/**
	 * @return the first service registered under the class name, of whichever class loader
	 */
	public static Object service(BundleContext context, String className) throws Exception {
		return context.getService(context.getAllServiceReferences(className, null)[0]);
	}

	/**
	 * Calls the public method of the given name and number of arguments on the target.
	 */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Method method : target.getClass().getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		throw new NoSuchMethodException(name);
	}

	private static String symbolicName(File entry) throws IOException {
		Manifest manifest = null;
		File file = new File(entry, "META-INF/MANIFEST.MF"); //$NON-NLS-1$
		if (file.isFile())
			try (InputStream in = new FileInputStream(file)) {
				manifest = new Manifest(in);
			}
		else if (entry.isFile())
			try (JarFile jar = new JarFile(entry)) {
				manifest = jar.getManifest();
			}
		return manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
	}
}
