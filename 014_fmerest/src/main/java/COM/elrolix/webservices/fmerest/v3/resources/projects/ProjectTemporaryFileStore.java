/*
 * Only overrides containerName, returning a constant that differs from the other stores'
 * "repositories" and "sourcedata", so no two stores share a container name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

import COM.elrolix.webservices.fmerest.v3.library.tempstore.TemporaryFileStoreAdapter;

/**
 * The temporary file store for project uploads such as icons, kept in the "projects" container.
 */
public class ProjectTemporaryFileStore extends TemporaryFileStoreAdapter {

    @Override
    protected String containerName() {
        return "projects";
    }
}
