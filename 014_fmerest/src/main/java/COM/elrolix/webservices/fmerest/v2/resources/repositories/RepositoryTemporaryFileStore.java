package COM.elrolix.webservices.fmerest.v2.resources.repositories;

import COM.elrolix.webservices.fmerest.v2.library.tempstore.TemporaryFileStoreAdapter;

/**
 * Custom extension of TemporaryFileStoreAdapter so it stores in a different location on the file system than
 * the temporary file store default location.
 */
public class RepositoryTemporaryFileStore extends TemporaryFileStoreAdapter {

    /**
     * Overriding the container name keeps repository uploads apart from the default temporary
     * store location.
     */
    @Override
    protected String containerName() {
        return "repositories";
    }
}
