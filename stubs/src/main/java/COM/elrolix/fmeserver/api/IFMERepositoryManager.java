// Stands in for the core server client API interface IFMERepositoryManager, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.api.packages.IFMEPackage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IFMERepositoryManager {
	void addRepository(String name, String description) throws FMEServerException;
	void addService(IFMEService service) throws FMEServerException;
	List<IFMEItemSummary> getFavoriteItemSummaries(String userName, Map<String,String> directives) throws FMEServerException;
	List<IFMEItemSummary> getItemSummaries(String userName, Map<String,String> directives) throws FMEServerException;
	long getNumFavoriteItemSummaries(String userName, Map<String,String> directives) throws FMEServerException;
	long getNumItemSummaries(String userName, Map<String,String> directives) throws FMEServerException;
	long getNumRecentWorkspaceSummaries(String userName, Map<String,String> directives) throws FMEServerException;
	long getNumRepositories(Map<String,String> directives) throws FMEServerException;
	long getNumRepositoriesOwned(String owner, Map<String,String> directives) throws FMEServerException;
	IFMEPropertyAccessor getPropertyAccessor(Map<String,String> directives) throws FMEServerException;
	List<IFMEItemSummary> getRecentWorkspaceSummaries(String userName, Map<String,String> directives) throws FMEServerException;
	ArrayList<IFMERepository> getRepositories(Map<String,String> directives) throws FMEServerException;
	List<IFMERepository> getRepositoriesOwned(String owner, Map<String,String> directives) throws FMEServerException;
	IFMERepository getRepository(String repository) throws FMEServerException;
	IFMEService getService(String serviceName) throws FMEServerException;
	ArrayList<IFMEService> getServices(Map<String,String> directives) throws FMEServerException;
	boolean registerUploadedPackage(IFMEPackage fmePackage) throws FMEServerException;
	boolean removeRepository(String name) throws FMEServerException;
	boolean removeService(String name) throws FMEServerException;
	boolean repositoryExists(String name) throws FMEServerException;
	boolean serviceExists(String name) throws FMEServerException;
	void updateRepository(String name, String description) throws FMEServerException;
	void updateService(IFMEService service) throws FMEServerException;
}
