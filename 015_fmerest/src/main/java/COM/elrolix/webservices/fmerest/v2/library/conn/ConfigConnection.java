/*
 * Forwards configuration calls from REST resources to two managers taken from the server session.
 * The configuration manager is used only to update the public hostname. The migration manager
 * exports and imports packages, either by file name or as jobs against a shared resource, and
 * reports the running migration job.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.configuration.IFMEConfigurationManager;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;

import java.net.URL;
import java.util.Map;

/**
 * The ConfigConnection class is used to manage the server configuration and its migration packages.
 *
 */
public class ConfigConnection extends AbstractConnection {
    private final IFMEConfigurationManager configs_;
    private final IFMEConfigurationMigrationManager migration_;

    public ConfigConnection (IFMEServerSession session) {
        super (session);
        configs_ = session.getConfigurationManager();
        migration_ = session.getConfigurationMigrationManager();
    }

    public void updatePublicHostname(URL hostname) throws FMEServerException {
        configs_.updatePublicHostname(hostname);
    }

    public void exportPackage(String filename) throws FMEServerException {
        // The second argument is always null here, so callers cannot supply it through this class.
        migration_.exportPackage(filename, null);
    }

    public void exportPackageJob(
        String sharedResourceName,
        IFMEPath destination,
        Map<String, String> nmDirectives
    ) throws FMEServerException {
        // The third argument is null, while the name, destination and directives come from the
        // caller.
        migration_.exportPackageJob(sharedResourceName, destination, null, nmDirectives);
    }

    public void importPackage(
        String packageFileName,
        Map<String, String> directives
    ) throws FMEServerException {
        migration_.importPackage(packageFileName, directives);
    }

    public void importPackageJob(
        String sharedResourceName,
        IFMEPath source,
        Map<String, String> directives,
        Map<String, String> nmDirectives
    ) throws FMEServerException {
        // Unlike the export job, both directive maps are forwarded as given.
        migration_.importPackageJob(sharedResourceName, source, directives, nmDirectives);
    }

   /**
     * @return the currently running migration job
     */
    public IFMEConfigurationMigrationJob getMigrationJob() throws FMEServerException
    {
        // Returns whatever the migration manager reports as running, and this class adds no check
        // of its own.
        return migration_.getRunningJob();
    }


}
