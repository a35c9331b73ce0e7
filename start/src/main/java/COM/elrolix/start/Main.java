/*
 * Sets up the working folders and serves every built application. createFolders makes the data
 * folders and refreshes the OGC plug-in jars, clearOgcCache removes bundles a previous run left
 * behind, and main deploys each war found in its module's target folder at its context path. main
 * then blocks until the server stops, and modules with no built war are skipped without notice.
 */
package COM.elrolix.start;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the program: one servlet container on localhost:8080 (or -Dport) with every web
 * application whose war the build has made, at its context path. Run it from the project's
 * top folder: the data and resources folders that the settings name are relative to it.
 */
public final class Main {
	/** The program's data folder and its parts, and the resources folder (message bundles). */
	static final String[] FOLDERS = { "data/repositories", "data/results", "data/logs", "data/uploads",
		"data/temp", "data/shared", "data/ogc/plugins", "data/ogc/cache", "resources" };

	/** The OGC operation bundles (modules) that the start puts into the /fmeogc plug-in folder. */
	static final String[] OGC_PLUGINS = { "029_querystringparser", "030_describefeaturetype", "031_getcapabilities",
		"032_getfeature", "033_getcapabilities", "034_getfeatureinfo", "035_getmap" };

	/** Context path and module folder of each web application. */
	static final String[][] APPLICATIONS = { { "/fmerest", "014_fmerest" }, { "/fmerest4", "017_fmerest4" },
		{ "/fmedatadownload", "011_filedownload" }, { "/fmedatastreaming", "042_streamdownload" },
		{ "/fmejobsubmitter", "038_serverjobsubmitter" }, { "/fmenotification", "043_subscription" },
		{ "/fmekmllink", "026_kmllinkdownload" }, { "/fmecatalog", "008_catalog" }, { "/fmedataupload", "046_upload" },
		{ "/fmetoken", "018_fmetoken" }, { "/fmeogc", "036_servlet" }, { "/fmeaws", "012_fmeaws" },
		{ "/fmeoauth", "013_fmeoauth" }, { "/fmesoapservice", "039_servlet" } };

	private Main() {
	}

	static void createFolders() {
		for (String folder : FOLDERS) {
			new File(folder).mkdirs();
		}
		// the OGC bundles of the build into the plug-in folder; a rebuilt one replaces its copy
		try {
			for (String plugin : OGC_PLUGINS) {
				Path jar = Paths.get(plugin, "target", plugin + ".jar");
				Path copy = Paths.get("data/ogc/plugins", plugin + ".jar");
				// A jar is copied only when it exists and its copy is missing or has a different
				// modification time. COPY_ATTRIBUTES carries the time over, so the next start
				// finds the two equal and skips the copy.
				if (Files.isRegularFile(jar) && !(Files.exists(copy) && Files.getLastModifiedTime(copy).equals(Files.getLastModifiedTime(jar)))) {
					Files.copy(jar, copy, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		} catch (IOException e) {
			// Any copy failure aborts folder setup and, with it, the Container constructor.
			throw new UncheckedIOException(e);
		}
	}

	/** Empties the OGC service's OSGi cache, which holds the bundles of a run that was not stopped. */
	static void clearOgcCache() throws IOException {
		try (Stream<Path> cache = Files.walk(Paths.get("data/ogc/cache"))) {
			// Deepest paths come first, so files are deleted before their folders. Only
			// data/ogc/cache itself, with three name elements, is kept, e.g. data/ogc/cache/x has
			// four and is removed.
			cache.sorted(Comparator.reverseOrder()).filter(p -> p.getNameCount() > 3).forEach(p -> p.toFile().delete());
		}
	}

	public static void main(String[] args) throws Exception {
		Container container = new Container(Integer.getInteger("port", 8080));
		// This runs after the constructor has created the cache folder, which Files.walk needs to
		// exist.
		clearOgcCache();
		for (String[] application : APPLICATIONS) {
			File war = new File(application[1], "target/" + application[1] + ".war");
			if (war.isFile()) {
				container.deploy(war.getPath(), application[0]);
				System.out.println("http://localhost:" + Integer.getInteger("port", 8080) + application[0]);
			}
		}
		container.start();
		container.join();
	}
}
