/*
 * A namespace names a folder inside its manager's folder and creates that folder when constructed,
 * so resources can make their ID folders beneath it.
 */
package COM.elrolix.web.upload.temp;

import java.io.File;
import java.io.IOException;

/**
 * A named group of resources of a storage manager: a folder in the manager's folder.
 */
public class StorageNamespace<T> {

	private final String name_;
	private final File dir_;

	/**
	 * @throws IOException when the namespace's folder cannot be made
	 */
	public StorageNamespace(TemporaryStorageManager<T> manager, String sName) throws IOException {
		name_ = sName;
		// The name goes through encode so it forms a single file name even when it contains
		// separators.
		dir_ = new File(manager.getDirectory(), TemporaryStorageManager.encode(sName));
		// An existing folder is accepted; mkdirs is called only when the folder is missing.
		if (!dir_.isDirectory() && !dir_.mkdirs())
			throw new IOException("Cannot create the temporary storage folder " + dir_);
	}

	public String getName() {
		return name_;
	}

	/** The folder holding the namespace's resources, one sub-folder per resource ID. */
	public File getDirectory() {
		return dir_;
	}
}
