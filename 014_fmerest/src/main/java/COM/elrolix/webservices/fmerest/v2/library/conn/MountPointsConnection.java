package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceType;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceUrlParam;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;

import java.util.List;
import java.util.Map;

/**
 * Adapts the FME Server based IFMESharedResourceManager.
 */
public class MountPointsConnection extends AbstractConnection {

	/**
	 * Looked up once from the session at construction; every method below uses this same manager
	 * for the connection's lifetime.
	 */
	private final IFMESharedResourceManager manager;

	public MountPointsConnection(IFMEServerSession session) {
		super(session);
		// The session is dereferenced directly, so a null session fails during construction, at
		// the latest here, rather than on the first mount point call.
		manager = session.getSharedResourceManager();
	}

	/**
	 * Returns the mount points matching the specified filter.
	 * 
	 * @param filterParams
	 * @return List<IFMESharedResource>
	 * @throws FMEServerException
	 */
	public List<IFMESharedResource> getMountPoints(Map<String, String> filterParams) throws FMEServerException {
		// Mount points are the manager's shared resources; filterParams goes through unchanged.
		return manager.getSharedResources(filterParams);
	}

	/**
	 * Returns the mount point having the specified uid.
	 * 
	 * @param uid
	 * @return IFMESharedResource
	 * @throws FMEServerException
	 */
	public IFMESharedResource getMountPoint(String uid) throws FMEServerException {
		return manager.getSharedResource(uid);
	}

	/**
	 * move
	 * 
	 * 
	 * @param mountPointNameSrc
	 * @param mountPointPathSrc
	 * @param mountPointNameDest
	 * @param mountPointPathDest
	 * @throws FMEServerException
	 */
	public void move(String mountPointNameSrc, IFMEPath mountPointPathSrc, String mountPointNameDest, IFMEPath mountPointPathDest) throws FMEServerException {
		// Argument order is source name, source path, destination name, destination path; swapping
		// the two pairs moves in the opposite direction.
		manager.move(mountPointNameSrc, mountPointPathSrc, mountPointNameDest, mountPointPathDest);
	}

	/**
	 * copy
	 * 
	 * 
	 * @param mountPointNameSrc
	 * @param mountPointPathSrc
	 * @param mountPointNameDest
	 * @param mountPointPathDest
	 * @throws FMEServerException
	 */
	public void copy(String mountPointNameSrc, IFMEPath mountPointPathSrc, String mountPointNameDest, IFMEPath mountPointPathDest) throws FMEServerException {
		// Same argument order as move: source name and path first, then destination name and path.
		manager.copy(mountPointNameSrc, mountPointPathSrc, mountPointNameDest, mountPointPathDest);
	}

	/**
	 * Creates a mount point with the specified parameters.
	 * 
	 * @param resourceType
	 * @param name
	 * @param displayName
	 * @param description
	 * @param migratable
	 * @return IFMESharedResource
	 */
	public IFMESharedResource createMountPoint(String resourceType, String name, String displayName, String description, boolean migratable) {
		// Only builds the resource object and declares no FMEServerException; this method does not
		// call addSharedResource, so addMountPoint is the step that stores it.
		return manager.createSharedResource(resourceType, name, displayName, description, migratable);
	}

	/**
	 * Adds a mount point.
	 * 
	 * @param mountPoint
	 * @throws FMEServerException
	 */
	public void addMountPoint(IFMESharedResource mountPoint) throws FMEServerException {
		manager.addSharedResource(mountPoint);
	}

	/**
	 * Updates a mount point.
	 * 
	 * @param mountPoint
	 * @throws FMEServerException
	 */
	public void updateMountPoint(IFMESharedResource mountPoint) throws FMEServerException {
		manager.updateSharedResource(mountPoint);
	}

	/**
	 * Remove the MountPoint having specified uid
	 * 
	 * @param uid
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean removeMountPoint(String uid) throws FMEServerException {
		// Removal, lookup and existence checks are keyed by uid, while move and copy address mount
		// points by name.
		return manager.removeSharedResource(uid);
	}

	/**
	 * True if mountPoint exists on server
	 * 
	 * @param uid
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean mountPointExists(String uid) throws FMEServerException {
		return manager.sharedResourceExists(uid);
	}

	/**
	 * getDownloadUrlParameterInfoList
	 * 
	 * @return List<IFMESharedResourceUrlParam>
	 * @throws FMEServerException
	 */
	public List<IFMESharedResourceUrlParam> getDownloadUrlParameterInfoList() throws FMEServerException {
		return manager.getDownloadUrlParameterInfoList();
	}

	/**
	 * getUploadUrlParameterInfoList
	 * 
	 * @return List<IFMESharedResourceUrlParam>
	 * @throws FMEServerException
	 */
	public List<IFMESharedResourceUrlParam> getUploadUrlParameterInfoList() throws FMEServerException {
		return manager.getUploadUrlParameterInfoList();
	}

	/**
	 * Performs a test on the specified shared resource.
	 * 
	 * @param sharedResource
	 * @return IFMESharedResourceStatus
	 * @throws FMEServerException
	 */
	public IFMESharedResourceStatus testSharedResource(IFMESharedResource sharedResource) throws FMEServerException {
		return manager.testSharedResource(sharedResource);
	}

	/**
	 * getSharedResourceTypes
	 * 
	 * @return List<IFMESharedResourceType>
	 * @throws FMEServerException
	 */
	public List<IFMESharedResourceType> getSharedResourceTypes() throws FMEServerException {
		return manager.getSharedResourceTypes();
	}

}
