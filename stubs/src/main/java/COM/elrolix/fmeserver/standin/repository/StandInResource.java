// Stands in for the core server's item resource: a file kept with a repository item.
package COM.elrolix.fmeserver.standin.repository;

import COM.elrolix.fmeserver.api.IFMEResource;

public class StandInResource implements IFMEResource {
	private final String name_;
	private final long fileSize_;

	StandInResource(String name, long fileSize) {
		name_ = name;
		fileSize_ = fileSize;
	}

	public String getName() {
		return name_;
	}

	/** Resources carry no description of their own: it is their file name. */
	public String getDescription() {
		return name_;
	}

	public long getFileSize() {
		return fileSize_;
	}
}
