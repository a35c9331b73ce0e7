package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceType;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceUrlParam;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;

import java.util.List;
import java.util.Map;

/**
 * All interfaces contained within this class utilize {@link IFMEServerSession#getSharedResourceManager()} session.
 */
public class MountPointsConnection extends AbstractConnection {
	/**
	 * Fetched from the session once, in the constructor. Every method below forwards to this same
	 * shared resource manager, and the public names say "mount point" where the manager says
	 * "shared resource".
	 */
	private final IFMESharedResourceManager manager;
	
	/**
	 * Provide a connection session instance to work with
	 * 
	 * @param session
	 */
	public MountPointsConnection(IFMEServerSession session) {
		super(session);
		
		this.manager = session.getSharedResourceManager();
	}

	/**
	 * @see IFMESharedResourceManager#getSharedResources(Map)
	 * 
	 * @param directives
	 * @return
	 * @throws FMEServerException
	 */
	public List<IFMESharedResource> getMountPoints(Map<String, String> directives) throws FMEServerException {
		// The directives map is passed through unchanged, so any filtering or paging it carries is
		// applied by the manager.
		return this.manager.getSharedResources(directives);
	}

	/**
	 * @see IFMESharedResourceManager#getNumSharedResources(Map)
	 * 
	 * @param directives
	 * @return
	 * @throws FMEServerException
	 */
	public long getNumMountPoints(Map<String, String> directives) throws FMEServerException {
		return this.manager.getNumSharedResources(directives);
	}

	/**
	 * @see IFMESharedResourceManager#getSharedResourcesOwned(String, Map)
	 * 
	 * @param owner
	 * @param directives
	 * @return
	 * @throws FMEServerException
	 */
	public List<IFMESharedResource> getMountPointsOwned(String owner, Map<String, String> directives) throws FMEServerException {
		return this.manager.getSharedResourcesOwned(owner, directives);
	}

	/**
	 * @see IFMESharedResourceManager#getNumSharedResourcesOwned(String, Map)
	 * 
	 * @param owner
	 * @param directives
	 * @return
	 * @throws FMEServerException
	 */
	public long getNumMountPointsOwned(String owner, Map<String, String> directives) throws FMEServerException {
		return this.manager.getNumSharedResourcesOwned(owner, directives);
	}

	/**
	 * @see IFMESharedResourceManager#getSharedResource(String)
	 * 
	 * @param name
	 * @return
	 * @throws FMEServerException
	 */
	public IFMESharedResource getMountPoint(String name) throws FMEServerException {
		return this.manager.getSharedResource(name);
	}
	
	/**
	 * @see IFMESharedResourceManager#getMountPointWithDecryptedSecrets(String)
	 * 
	 * @param name
	 * @return
	 * @throws FMEServerException
	 */
	public IFMESharedResource getMountPointWithDecryptedSecrets(String name) throws FMEServerException {
		// A separate call from getMountPoint, which goes to getSharedResource. Keep the two
		// distinct so callers that do not ask for decrypted secrets keep using the plain lookup.
		return this.manager.getMountPointWithDecryptedSecrets(name);
	}

	/**
	 * @see IFMESharedResourceManager#move(String, IFMEPath, String, IFMEPath)
	 * 
	 * @param mountPointNameSrc
	 * @param mountPointPathSrc
	 * @param mountPointNameDest
	 * @param mountPointPathDest
	 * @throws FMEServerException
	 */
	public void move(String mountPointNameSrc, IFMEPath mountPointPathSrc, String mountPointNameDest, IFMEPath mountPointPathDest)
			throws FMEServerException {
		// Source and destination are each given as a mount point name plus a path inside it. Both
		// names are passed, so the source and destination mount points can differ.
		this.manager.move(mountPointNameSrc, mountPointPathSrc, mountPointNameDest, mountPointPathDest);
	}

	/**
	 * @see IFMESharedResourceManager#copy(String, IFMEPath, String, IFMEPath)
	 * 
	 * @param mountPointNameSrc
	 * @param mountPointPathSrc
	 * @param mountPointNameDest
	 * @param mountPointPathDest
	 * @throws FMEServerException
	 */
	public void copy(String mountPointNameSrc, IFMEPath mountPointPathSrc, String mountPointNameDest, IFMEPath mountPointPathDest)
			throws FMEServerException {
		// Takes the same four arguments in the same order as move: source name, source path,
		// destination name, destination path.
		this.manager.copy(mountPointNameSrc, mountPointPathSrc, mountPointNameDest, mountPointPathDest);
	}

	/**
	 * @see IFMESharedResourceManager#createSharedResource(String, String, String, String, boolean)
	 * 
	 * @param type
	 * @param name
	 * @param displayName
	 * @param description
	 * @param isMigratable
	 * @return
	 */
	public IFMESharedResource createMountPoint(String type, String name, String displayName, String description, boolean isMigratable) {
		// Only builds the object and declares no FMEServerException. The returned value is the
		// type that addMountPoint, updateMountPoint and testSharedResource accept.
		return this.manager.createSharedResource(type, name, displayName, description, isMigratable);
	}

	/**
	 * @see IFMESharedResourceManager#getSharedResourceTypes()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public List<IFMESharedResourceType> getSharedResourceTypes() throws FMEServerException {
		return this.manager.getSharedResourceTypes();
	}

	/**
	 * @see IFMESharedResourceManager#addSharedResource(IFMESharedResource)
	 * 
	 * @param sharedResource
	 * @throws FMEServerException
	 */
	public void addMountPoint(IFMESharedResource sharedResource) throws FMEServerException {
		this.manager.addSharedResource(sharedResource);
	}

	/**
	 * @see IFMESharedResourceManager#updateSharedResource(IFMESharedResource)
	 * 
	 * @param sharedResource
	 * @throws FMEServerException
	 */
	public void updateMountPoint(IFMESharedResource sharedResource) throws FMEServerException {
		this.manager.updateSharedResource(sharedResource);
	}

	/**
	 * @see IFMESharedResourceManager#removeSharedResource(String)
	 * 
	 * @param name
	 * @return
	 * @throws FMEServerException
	 */
	public boolean removeMountPoint(String name) throws FMEServerException {
		return this.manager.removeSharedResource(name);
	}

	/**
	 * @see IFMESharedResourceManager#getDownloadUrlParameterInfoList()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public List<IFMESharedResourceUrlParam> getDownloadUrlParameterInfoList() throws FMEServerException {
		return this.manager.getDownloadUrlParameterInfoList();
	}

	/**
	 * @see IFMESharedResourceManager#getUploadUrlParameterInfoList()
	 * 
	 * @return
	 * @throws FMEServerException
	 */
	public List<IFMESharedResourceUrlParam> getUploadUrlParameterInfoList() throws FMEServerException {
		return this.manager.getUploadUrlParameterInfoList();
	}

	/**
	 * @see IFMESharedResourceManager#testSharedResource(IFMESharedResource)
	 * 
	 * @param sharedResource
	 * @return
	 * @throws FMEServerException
	 */
	public IFMESharedResourceStatus testSharedResource(IFMESharedResource sharedResource) throws FMEServerException {
		// Takes the full resource object rather than a name, so the object checked is exactly the
		// one passed in.
		return this.manager.testSharedResource(sharedResource);
	}
}
