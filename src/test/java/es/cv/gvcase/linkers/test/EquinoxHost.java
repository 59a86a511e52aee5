/*
 * Test host: starts the real Equinox platform in this JVM, as the Eclipse runtime does for plug-in
 * tests, with every bundle on the class path and the sample plug-in of src/test/plugin installed.
 * Bundles use the caller's own classes (boot delegation), so it also answers FrameworkUtil for them.
 */
package es.cv.gvcase.linkers.test;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

public class EquinoxHost implements FrameworkUtilHelper {

	public static final String PLUGIN = "es.cv.gvcase.linkers.test.sample";
	public static final String PLUGIN_DIR = new File("src/test/plugin").getAbsolutePath() + "/";

	private static Framework framework;

	/** Starts the platform once; user.home, where the helpers keep their models, is set under target/. */
	public static synchronized void start() throws Exception {
		if (framework != null) {
			return;
		}
		System.setProperty("user.home", new File("target/home").getAbsolutePath());
		Map<String, String> config = new HashMap<String, String>();
		config.put("osgi.parentClassloader", "fwk");
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/osgi").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		ClassLoader loader = EquinoxHost.class.getClassLoader();
		framework = ServiceLoader.load(FrameworkFactory.class, loader).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		for (URL manifest : Collections.list(loader.getResources(JarFile.MANIFEST_NAME))) {
			String name = new Manifest(manifest.openStream()).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
			String url = manifest.toString();
			if (name != null && url.startsWith("jar:") && !name.split(";")[0].trim().equals("org.eclipse.osgi")) {
				context.installBundle("reference:" + url.substring(4, url.indexOf("!/")));
			}
		}
		context.installBundle("reference:file:" + PLUGIN_DIR);
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		for (Bundle bundle : context.getBundles()) {
			// Classes come from the caller's loader, so lazy bundles are never activated by a class load.
			if (Set.of("org.eclipse.equinox.common", "org.eclipse.core.runtime").contains(bundle.getSymbolicName())) {
				bundle.start();
			}
		}
	}

	public static synchronized void stop() throws Exception {
		framework.stop();
		framework.waitForStop(0);
		framework = null;
	}

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
		if (framework == null || source == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(framework.getBundleContext().getBundle("reference:" + source.getLocation()));
	}
}
