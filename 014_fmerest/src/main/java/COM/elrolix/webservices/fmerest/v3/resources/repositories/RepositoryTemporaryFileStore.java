/*
 * Overrides only containerName and returns a constant, so every instance of this store uses the
 * same container, one distinct from the "projects" and "sourcedata" stores.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories;

import COM.elrolix.webservices.fmerest.v3.library.tempstore.TemporaryFileStoreAdapter;

/**
 * The temporary file store for repository item and resource uploads, kept in the "repositories" container.
 */
public class RepositoryTemporaryFileStore extends TemporaryFileStoreAdapter {

    @Override
    protected String containerName() {
        return "repositories";
    }
}
