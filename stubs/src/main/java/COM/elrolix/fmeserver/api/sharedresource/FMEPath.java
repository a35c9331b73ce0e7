// Stands in for the core server client API class FMEPath: a path inside a shared resource ("/dir/file").
package COM.elrolix.fmeserver.api.sharedresource;

/**
 * A '/'-separated path inside a shared resource, kept absolute ("/" is the resource's root).
 * Backslashes are read as '/', repeated and trailing separators are dropped.
 */
public class FMEPath implements IFMEPath {
	private final String path_;

	public FMEPath(String path) {
		path_ = normalize(path);
	}

	/** The file fileName in directory dirPath. */
	public FMEPath(String dirPath, String fileName) {
		this(normalize(dirPath) + "/" + (fileName == null ? "" : fileName));
	}

	private static String normalize(String path) {
		StringBuilder out = new StringBuilder();
		for (String part : (path == null ? "" : path).replace('\\', '/').split("/")) {
			if (!part.isEmpty()) {
				out.append('/').append(part);
			}
		}
		return out.length() == 0 ? "/" : out.toString();
	}

	public String getAbsolutePath() {
		return path_;
	}

	/** The directory holding this path ("/" for a top-level entry and for the root). */
	public String getDirPath() {
		int slash = path_.lastIndexOf('/');
		return slash <= 0 ? "/" : path_.substring(0, slash);
	}

	/** The last element ("" for the root). */
	public String getName() {
		return path_.substring(path_.lastIndexOf('/') + 1);
	}

	@Override
	public String toString() {
		return path_;
	}
}
