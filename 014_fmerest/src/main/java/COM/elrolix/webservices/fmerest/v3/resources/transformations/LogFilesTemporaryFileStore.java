package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.webservices.fmerest.v3.library.tempstore.TemporaryFileStoreAdapter;

/**
 * The temporary file store for log files, kept in the "logfiles" container.
 */
public class LogFilesTemporaryFileStore extends TemporaryFileStoreAdapter {

	/**
	 * Log files are kept under this container name in the temporary file store.
	 */
	@Override
	protected String containerName() {
		return "logfiles";
	}	
}
