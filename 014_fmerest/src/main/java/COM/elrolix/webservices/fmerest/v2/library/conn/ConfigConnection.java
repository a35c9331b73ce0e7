/*
 * Wraps a session's configuration manager and configuration migration manager in one connection.
 * The hostname update forwards directly. The four export and import methods always pass SYSTEM as
 * the migration content type, together with the shared resource name and path, and fill any
 * arguments they do not expose with null. getRunningJobs lists the migration manager's running
 * jobs.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.configuration.IFMEConfigurationManager;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class ConfigConnection extends AbstractConnection {

	/**
	 * Both managers are fetched from the same session in the constructor and kept for the
	 * connection's life.
	 */
	private final IFMEConfigurationManager configs_;
	private final IFMEConfigurationMigrationManager migration_;

	public ConfigConnection(IFMEServerSession session) {
		super(session);
		this.configs_ = session.getConfigurationManager();
		this.migration_ = session.getConfigurationMigrationManager();
	}

	// Pass through representations for some of the IFMEConfigurationManager methods
	public void updatePublicHostname(URL hostname) throws FMEServerException {
		configs_.updatePublicHostname(hostname);
	}

	public void exportPackage(String sharedResourceName, IFMEPath destination) throws FMEServerException {
		// Plain export passes null for its last three arguments, so no directives of any kind
		// reach the manager.
		migration_.exportPackage(IFMEConfigurationConstants.MigrationContentType.SYSTEM, sharedResourceName,
				destination, null, null, null);
	}

	public void exportPackageJob(String sharedResourceName, IFMEPath destination, Map<String, String> nmDirectives ) throws FMEServerException {
		// In the job variant only the trailing nmDirectives map is forwarded; the two arguments
		// before it stay null.
		migration_.exportPackageJob(IFMEConfigurationConstants.MigrationContentType.SYSTEM, sharedResourceName,
				destination, null, null, nmDirectives);
	}

	public void importPackage(String sharedResourceName, IFMEPath source, Map<String, String> directives ) throws FMEServerException {
		// Here the caller's directives fill the last argument, and the slot before them is null.
		migration_.importPackage(IFMEConfigurationConstants.MigrationContentType.SYSTEM, sharedResourceName, source,
				null, directives);
	}
	
	public void importPackageJob(String sharedResourceName, IFMEPath source, Map<String, String> directives, Map<String, String> nmDirectives) throws FMEServerException {
		// Unlike importPackage, this forwards both directive maps with no nulls in their place.
		migration_.importPackageJob(IFMEConfigurationConstants.MigrationContentType.SYSTEM, sharedResourceName, source,
				directives, nmDirectives);
	}

	public List<IFMEConfigurationMigrationJob> getRunningJobs() throws FMEServerException {
		return migration_.getRunningJobs();
	}

}
