// Stand-in for the maker's utility library: COM.elrolix.ioutil.ZipUtility.
package COM.elrolix.ioutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zip archives of files and folders. */
public final class ZipUtility {

	private ZipUtility() {
	}

	/**
	 * Writes the zip archive of the contents of {@code folder} to {@code zipFile}; entries are
	 * named relative to the folder ("a.shp", "sub/b.txt").
	 */
	public static void zipIt(File folder, File zipFile) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			File[] children = folder.listFiles();
			if (children == null) {
				throw new IOException("Not a readable folder: " + folder);
			}
			for (File child : children) {
				add(zip, child, child.getName());
			}
		}
	}

	/**
	 * Writes the zip archive of the files to {@code out}: a file is the entry of its name, a
	 * folder adds its contents under its name. The stream is finished but not closed.
	 */
	public static void zipFilesToOutputStream(List<File> files, OutputStream out) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		for (File f : files) {
			add(zip, f, f.getName());
		}
		zip.finish();
		zip.flush();
	}

	private static void add(ZipOutputStream zip, File f, String name) throws IOException {
		if (f.isDirectory()) {
			zip.putNextEntry(new ZipEntry(name + "/"));
			zip.closeEntry();
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					add(zip, child, name + "/" + child.getName());
				}
			}
		} else {
			ZipEntry e = new ZipEntry(name);
			e.setTime(f.lastModified());
			zip.putNextEntry(e);
			Files.copy(f.toPath(), zip);
			zip.closeEntry();
		}
	}
}
