/*
 * Lists the fully qualified class names under a package without loading any class. The package is
 * turned into a resource path, and the loader returns every location holding that path. Folder
 * locations are walked recursively; for jar locations, the entry names are filtered by the path
 * prefix. Other URL kinds are skipped. An I/O failure is logged as a warning, and the names found
 * up to then are still returned.
 */
package COM.elrolix.web.marshaling;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the classes of a package and its sub-packages as a class loader sees them, in class
 * folders and jars.
 */
final class ClassPathScanner {

	private ClassPathScanner() {
	}

	static Set<String> classNames(String sPackage, ClassLoader loader) {
		Set<String> names = new LinkedHashSet<String>();
		// For example, "com.x.y" becomes "com/x/y", the form class loaders use for resources.
		String sPath = sPackage.replace('.', '/');
		try {
			for (Enumeration<URL> urls = loader.getResources(sPath); urls.hasMoreElements();) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					// The URL path is percent-encoded (a space appears as %20), so it is decoded
					// before being used as a file path.
					collectFolder(new File(URLDecoder.decode(url.getPath(), "UTF-8")), sPackage, names);
				} else {
					URLConnection conn = url.openConnection();
					if (conn instanceof JarURLConnection) {
						// Without caching, getJarFile opens a JarFile for this connection alone,
						// which makes closing it in the finally block acceptable.
						conn.setUseCaches(false);
						JarFile jar = ((JarURLConnection) conn).getJarFile();
						try {
							// The trailing slash keeps package "com/x" from also matching entries
							// of "com/xy".
							collectJar(jar, sPath + '/', names);
						} finally {
							jar.close();
						}
					}
				}
			}
		} catch (IOException e) {
			Logger.getLogger(ClassPathScanner.class.getName()).log(Level.WARNING,
					"Failed to list the classes of package " + sPackage, e);
		}
		return names;
	}

	private static void collectFolder(File dir, String sPackage, Set<String> names) throws UnsupportedEncodingException {
		File[] files = dir.listFiles();
		// listFiles returns null for something that is not a directory or cannot be read; such a
		// location contributes nothing.
		if (files == null)
			return;
		for (File f : files) {
			String sName = f.getName();
			if (f.isDirectory())
				collectFolder(f, sPackage + '.' + sName, names);
			else if (sName.endsWith(".class"))
				names.add(sPackage + '.' + sName.substring(0, sName.length() - 6));
		}
	}

	private static void collectJar(JarFile jar, String sPrefix, Set<String> names) {
		for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
			String sName = entries.nextElement().getName();
			if (sName.startsWith(sPrefix) && sName.endsWith(".class"))
				names.add(sName.substring(0, sName.length() - 6).replace('/', '.'));
		}
	}
}
