// Stands in for the core server client API interface IFMERepository, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IFMERepository {
	void addFavoriteItem(String workspaceName) throws FMEServerException;
	void addItem(String itemName, String fileName) throws FMEServerException;
	void addResource(String item, String resourceName, String fileName) throws FMEServerException;
	boolean deregisterWorkspaceService(String name, String serviceName) throws FMEServerException;
	IFMECustomFormat getCustomFormat(String name) throws FMEServerException;
	ArrayList<IFMECustomFormat> getCustomFormats(Map<String,String> filter) throws FMEServerException;
	IFMECustomTransformer getCustomTransformer(String name) throws FMEServerException;
	ArrayList<IFMECustomTransformer> getCustomTransformers(Map<String,String> filter) throws FMEServerException;
	String getDescription();
	List<IFMEItemSummary> getFavoriteItemSummaries(String userName, Map<String,String> directives) throws FMEServerException;
	IFMEItem getItem(String name) throws FMEServerException;
	boolean getItem(String name, String destPath) throws FMEServerException;
	List<IFMEItemSummary> getItemSummaries(Map<String,String> filter) throws FMEServerException;
	String getName();
	long getNumFavoriteItemSummaries(String userName, Map<String,String> directives) throws FMEServerException;
	long getNumItemSummaries(Map<String,String> filter) throws FMEServerException;
	String getOwner();
	IFMEResource getResource(String item, String resourceName) throws FMEServerException;
	boolean getResource(String item, String resourceName, String destPath) throws FMEServerException;
	Collection<IFMEResource> getResources(String item, Map<String,String> filter) throws FMEServerException;
	List<IFMEServiceSummary> getServiceSummaries(String item, Map<String,String> filter) throws FMEServerException;
	IFMETemplate getTemplate(String name) throws FMEServerException;
	ArrayList<IFMETemplate> getTemplates(Map<String,String> filter) throws FMEServerException;
	IFMEWorkspace getWorkspace(String workspaceName) throws FMEServerException;
	ArrayList<IFMEWorkspaceService> getWorkspaceServices(Map<String,String> filter) throws FMEServerException;
	ArrayList<IFMEWorkspaceSummary> getWorkspaceSummaries(Map<String,String> filter) throws FMEServerException;
	boolean isShareable();
	boolean itemExists(String name) throws FMEServerException;
	void registerWorkspaceService(String name, String service) throws FMEServerException;
	void removeFavoriteItem(String workspaceName) throws FMEServerException;
	boolean removeItem(String name) throws FMEServerException;
	boolean removeResource(String item, String resourceName) throws FMEServerException;
	boolean resourceExists(String item, String resourceName) throws FMEServerException;
	void updateItem(String name, String fileName) throws FMEServerException;
	void updateResource(String item, String resourceName, String fileName) throws FMEServerException;
	boolean workspaceServiceExists(String name, String service) throws FMEServerException;
}
