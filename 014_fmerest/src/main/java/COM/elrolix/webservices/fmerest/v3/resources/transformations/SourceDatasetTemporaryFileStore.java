/*
 * Returns the same constant from containerName on every call, distinct from the names used by the
 * project and repository stores.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.webservices.fmerest.v3.library.tempstore.TemporaryFileStoreAdapter;

/**
 * The temporary file store for source data sent with a transformation request, kept in the "sourcedata" container.
 */
public class SourceDatasetTemporaryFileStore extends TemporaryFileStoreAdapter {

	@Override
	protected String containerName() {
		return "sourcedata";
	}
}
