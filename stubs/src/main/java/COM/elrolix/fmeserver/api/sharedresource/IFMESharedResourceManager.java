// Stands in for the core server client API interface IFMESharedResourceManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.sharedresource;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;
import java.util.Map;

public interface IFMESharedResourceManager {
	void addSharedResource(IFMESharedResource mountPoint) throws FMEServerException;
	void copy(String mountPointNameSrc, IFMEPath mountPointPathSrc, String mountPointNameDest, IFMEPath mountPointPathDest) throws FMEServerException;
	IFMESharedResource createSharedResource(String resourceType, String name, String displayName, String description, boolean migratable);
	List<IFMESharedResourceUrlParam> getDownloadUrlParameterInfoList() throws FMEServerException;
	IFMESharedResource getMountPointWithDecryptedSecrets(String name) throws FMEServerException;
	long getNumSharedResources(Map<String,String> filter) throws FMEServerException;
	long getNumSharedResourcesOwned(String owner, Map<String,String> filter) throws FMEServerException;
	IFMESharedResource getSharedResource(String uid) throws FMEServerException;
	List<IFMESharedResourceType> getSharedResourceTypes() throws FMEServerException;
	List<IFMESharedResource> getSharedResources(Map<String,String> filterParams) throws FMEServerException;
	List<IFMESharedResource> getSharedResourcesOwned(String owner, Map<String,String> directives) throws FMEServerException;
	List<IFMESharedResourceUrlParam> getUploadUrlParameterInfoList() throws FMEServerException;
	void move(String mountPointNameSrc, IFMEPath mountPointPathSrc, String mountPointNameDest, IFMEPath mountPointPathDest) throws FMEServerException;
	boolean removeSharedResource(String uid) throws FMEServerException;
	boolean sharedResourceExists(String uid) throws FMEServerException;
	IFMESharedResourceStatus testSharedResource(IFMESharedResource sharedResource) throws FMEServerException;
	void updateSharedResource(IFMESharedResource mountPoint) throws FMEServerException;
}
