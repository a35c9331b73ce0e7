// Stands in for the core server client API interface IFMEConfigurationMigrationManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.configuration.migration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import java.util.List;
import java.util.Map;

public interface IFMEConfigurationMigrationManager {
	void deleteCompletedJob(long id) throws FMEServerException;
	void deleteCompletedJobsByIDs(List<Long> jobIDs) throws FMEServerException;
	long exportPackage(IFMEConfigurationConstants.MigrationContentType contentType, String sharedResourceName, IFMEPath destination, String packageFilename, Map<String,String> directive, IFMEConfigurationFilter filter) throws FMEServerException;
	boolean exportPackage(String tempFilePath, IFMEConfigurationFilter filter) throws FMEServerException;
	long exportPackageJob(IFMEConfigurationConstants.MigrationContentType contentType, String sharedResourceName, IFMEPath destination, Map<String,String> directive, IFMEConfigurationFilter filter, Map<String,String> nmDirectives) throws FMEServerException;
	IFMEPropertyAccessor getConfigurationProperties() throws FMEServerException;
	IFMEConfigurationFilter getFilter() throws FMEServerException;
	IFMEConfigurationMigrationJob getJob(long id) throws FMEServerException;
	void getJobLog(long id, String filename) throws FMEServerException;
	List<IFMEConfigurationMigrationJob> getJobs(Map<String,String> directives) throws FMEServerException;
	List<IFMEConfigurationMigrationJob> getRunningJobs() throws FMEServerException;
	long importPackage(IFMEConfigurationConstants.MigrationContentType contentType, String sharedResourceName, IFMEPath source, String packageFilename, Map<String,String> directives) throws FMEServerException;
	boolean importPackage(String path, Map<String,String> directives) throws FMEServerException;
	long importPackageJob(IFMEConfigurationConstants.MigrationContentType contentType, String sharedResourceName, IFMEPath source, Map<String,String> directives, Map<String,String> nmDirectives) throws FMEServerException;
}
