/*
 * Groups three managers from one server session behind a single connection. The configuration
 * manager handles the public hostname; the migration manager exports and imports configuration
 * packages and fetches the running job and log; the encryption manager handles key and status
 * operations. Each manager is fetched once in the constructor, and each method forwards its
 * arguments unchanged to one of them, letting exceptions pass through.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.configuration.IFMEConfigurationManager;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationManager;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionInfo;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionKeyInfo;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionManager;
import COM.elrolix.fmeserver.api.management.encryption.IFMEEncryptionStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class ConfigConnection extends AbstractConnection {
	private final IFMEConfigurationManager           configs_;
	private final IFMEConfigurationMigrationManager migration_;
	private final IFMEEncryptionManager encrpyt_;

	public ConfigConnection(IFMEServerSession session) {

		super(session);

		// All three managers are read once here; the fields are final, so later calls reuse these
		// instances.
		configs_   = session.getConfigurationManager();
		migration_ = session.getConfigurationMigrationManager();
		encrpyt_ = session.getEncryptionManager();
	}

	public void updatePublicHostname(URL publicHostname)
			throws FMEServerException {
		 configs_.updatePublicHostname(publicHostname);
	}

	public void exportPackage(String destinationFileName, IFMEConfigurationFilter filter) throws FMEServerException {

		migration_.exportPackage(destinationFileName, filter);
	}
	
	/**
	 * The Job variants name a shared resource and path with request directives instead of a local
	 * file name; both forms go to the migration manager as given.
	 */
	public void exportPackageJob(String sharedResourceName, IFMEPath destinationPath, IFMEConfigurationFilter filter, 
			Map<String, String> nmRequestDirectives) throws FMEServerException {

		migration_.exportPackageJob(sharedResourceName, destinationPath, filter, nmRequestDirectives);
	}

	/**
	 * The import map is forwarded as is; no keys are checked here.
	 */
	public void importPackage(String fileName, Map<String, String> nmImportMap) throws FMEServerException {

		migration_.importPackage(fileName, nmImportMap);
	}
	
	public void importPackageJob(String sharedResourceName, IFMEPath remoteSourcePath, 
			Map<String, String> nmImportMap, Map<String, String> nmRequestDirectives) throws FMEServerException {

		migration_.importPackageJob(sharedResourceName, remoteSourcePath, nmImportMap, nmRequestDirectives);
	}
	
	public IFMEConfigurationMigrationJob getMigrationJob() throws FMEServerException {
		// Returns what the migration manager reports as its running job.
		return migration_.getRunningJob();
	}
	
	public void downloadLogFile(String destinationFileName) throws FMEServerException {
		migration_.downloadLogFile(destinationFileName);
	}
	
	public IFMEEncryptionInfo getInfo() throws FMEServerException {
		return encrpyt_.getInfo();
	}
	
	public List<IFMEEncryptionKeyInfo> getKeyInfos() throws FMEServerException {
		return encrpyt_.getKeyInfos();
	}
	
	/**
	 * Key files move by file name only; the name is passed to the encryption manager unchanged.
	 */
	public void uploadKeyFile(String sFileName) throws FMEServerException {
		encrpyt_.uploadKeyFile(sFileName);
	}
	
	public void downloadKeyFile(String sFileName)  throws FMEServerException {
		encrpyt_.downloadKeyFile(sFileName);
	}
	
	public void generateKey()  throws FMEServerException {
		encrpyt_.generateKey();
	}
	
	public IFMEEncryptionStatus getStatus() throws FMEServerException  {
		return encrpyt_.getStatus();
	}
	
	/**
	 * Forwards to the encryption manager's reset method.
	 */
	public void resetEncryption()  throws FMEServerException {
		encrpyt_.reset();
	}
}
