/*
 * Presents the session's shared resource manager under mount point names: each method renames one
 * manager call and forwards its arguments and result unchanged. Listing and counting take a
 * directives map, with owner-filtered variants. Single resources are fetched, created, added,
 * updated, removed, tested or checked by name, and files move or copy between resource name and
 * path pairs.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceUrlParam;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;

import java.util.List;
import java.util.Map;

public class MountPointsConnection extends AbstractConnection {

	/**
	 * Fetched from the session once in the constructor and reused by every method.
	 */
	private final IFMESharedResourceManager manager;

	public MountPointsConnection(IFMEServerSession session) {

		super(session);

		manager = session.getSharedResourceManager();
	}

	public List<IFMESharedResource> getMountPoints(
			Map<String, String> nmDirectives) throws FMEServerException {

		return manager.getSharedResources(nmDirectives);
	}

	/**
	 * Takes the same directives map as getMountPoints and returns the count as a long.
	 */
	public long getNumMountPoints(Map<String, String> nmDirectives)
			throws FMEServerException {

		return manager.getNumSharedResources(nmDirectives);
	}

	public List<IFMESharedResource> getMountPointsOwned(String owner,
			Map<String, String> nmDirectives) throws FMEServerException {

		return manager.getSharedResourcesOwned(owner, nmDirectives);
	}

	public long getNumMountPointsOwned(String owner,
			Map<String, String> nmDirectives) throws FMEServerException {

		return manager.getNumSharedResourcesOwned(owner, nmDirectives);
	}

	public IFMESharedResource getMountPoint(String name)
			throws FMEServerException {

		return manager.getSharedResource(name);
	}

	/**
	 * Source name and path come first and destination second, in the same order the manager
	 * receives them; copy below uses the same layout.
	 */
	public void move(String mountPointNameSrc, IFMEPath mountPointPathSrc,
			String mountPointNameDest, IFMEPath mountPointPathDest)
			throws FMEServerException {

		manager.move(mountPointNameSrc, mountPointPathSrc, mountPointNameDest,
				mountPointPathDest);
	}

	public void copy(String mountPointNameSrc, IFMEPath mountPointPathSrc,
			String mountPointNameDest, IFMEPath mountPointPathDest)
			throws FMEServerException {

		manager.copy(mountPointNameSrc, mountPointPathSrc, mountPointNameDest,
				mountPointPathDest);
	}

	/**
	 * Only builds the resource object; this method does not add it, and addMountPoint is a
	 * separate call.
	 */
	public IFMESharedResource createMountPoint(String type, String name,
			String displayName, String description, boolean isMigratable) {
		return manager.createSharedResource(type, name, displayName, description,
				isMigratable);
	}

	public void addMountPoint(IFMESharedResource sharedResource)
			throws FMEServerException {

		manager.addSharedResource(sharedResource);
	}

	public void updateMountPoint(IFMESharedResource sharedResource)
			throws FMEServerException {

		manager.updateSharedResource(sharedResource);
	}

	/**
	 * Returns the manager's boolean result unchanged.
	 */
	public boolean removeMountPoint(String mountPointName)
			throws FMEServerException {

		return manager.removeSharedResource(mountPointName);
	}

	public boolean mountPointExists(String name) throws FMEServerException {

		return manager.sharedResourceExists(name);
	}

	public List<IFMESharedResourceUrlParam> getDownloadUrlParameterInfoList()
			throws FMEServerException {

		return manager.getDownloadUrlParameterInfoList();
	}

	public List<IFMESharedResourceUrlParam> getUploadUrlParameterInfoList()
			throws FMEServerException {

		return manager.getUploadUrlParameterInfoList();
	}

	/**
	 * Takes a resource object rather than a name, so an object built by createMountPoint can be
	 * passed before it is added.
	 */
	public IFMESharedResourceStatus testSharedResource(
			IFMESharedResource sharedResource) throws FMEServerException {

		return manager.testSharedResource(sharedResource);
	}
}
