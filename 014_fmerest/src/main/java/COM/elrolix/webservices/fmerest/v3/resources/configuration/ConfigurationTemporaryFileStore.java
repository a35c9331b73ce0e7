/*
 * Supplies the container name to the temporary file store adapter. Only that name is decided here;
 * how files are stored comes entirely from the adapter.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration;

import COM.elrolix.webservices.fmerest.v3.library.tempstore.TemporaryFileStoreAdapter;

/**
 * The temporary file store for configuration files such as uploaded encryption key files, kept in the "configuration" container.
 */
public class ConfigurationTemporaryFileStore extends TemporaryFileStoreAdapter {

    @Override
    protected String containerName() {
        return "configuration";
    }
}
