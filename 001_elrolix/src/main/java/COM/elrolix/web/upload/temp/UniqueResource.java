/*
 * Describes one temporary file by its namespace, name and numeric ID, and derives from them both
 * its path on disk and its tempstore URI. The object only computes these paths. The manager
 * creates the ID folder, and whoever holds the resource writes the file.
 */
package COM.elrolix.web.upload.temp;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.webservices.CharacterCase;

import java.io.File;
import java.net.URI;

/**
 * One temporary file: a name in a namespace, told apart from others of the same name by its ID.
 * Its file is {@code <namespace folder>/<ID>/<name>}; its URI
 * {@code tempstore://<namespace>/<ID>/<name>} (namespace and name escaped) is what clients hand
 * back to name it.
 */
public class UniqueResource<T> {

	private final StorageNamespace<T> namespace_;
	private final String name_;
	private final long id_;
	private final File file_;

	public UniqueResource(StorageNamespace<T> namespace, String sName, long nID) {
		namespace_ = namespace;
		name_ = sName;
		id_ = nID;
		// Example: namespace folder N, ID 7 and name "a b.txt" give N/7/a b.txt, because encode
		// keeps spaces.
		file_ = new File(new File(namespace.getDirectory(), Long.toString(nID)), TemporaryStorageManager.encode(sName));
	}

	/** The file on disk; its folder exists once the manager handed the resource out. */
	@Hide
	public File getFile() {
		return file_;
	}

	public String getName() {
		return name_;
	}

	public String getNamespace() {
		return namespace_.getName();
	}

	@CharCase(CharacterCase.LowerCase)
	public long getID() {
		return id_;
	}

	@CharCase(CharacterCase.LowerCase)
	public URI getURI() {
		return TemporaryStorageManager.createURI(namespace_.getName(), id_, name_);
	}

	/** Size of the file in bytes, 0 while it does not exist. */
	public long getSize() {
		return file_.length();
	}
}
