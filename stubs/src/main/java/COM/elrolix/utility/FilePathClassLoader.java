// Stand-in for the maker's utility library: COM.elrolix.utility.FilePathClassLoader.
package COM.elrolix.utility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader that finds resources (e.g. the property files of ResourceBundle.getBundle) in a
 * folder of the file system. Only that folder and the platform's own classes are searched, so a
 * file of the folder is not hidden by a resource of the same name on the class path.
 */
public class FilePathClassLoader extends URLClassLoader {

	public FilePathClassLoader(String folder) {
		super(new URL[] { toURL(folder) }, null);
	}

	private static URL toURL(String folder) {
		try {
			return new File(folder).getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Not a folder path: " + folder, e);
		}
	}
}
