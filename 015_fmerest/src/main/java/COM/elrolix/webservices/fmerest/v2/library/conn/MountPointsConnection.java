/*
 * Exposes the shared resource manager of one FME Server session as mount point operations, and
 * each method passes its arguments unchanged to that manager and returns its result as is.
 * ConnectionFactory builds this class from a session checked out under the MOUNT_POINT_MANAGER
 * type. Its dispose method maps this class back to that type to return the session to the same
 * pool.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceStatus;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceUrlParam;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class represents a connection to the shared resource manager.
 * </p>
 */
public class MountPointsConnection extends AbstractConnection
{
    /** The mount point manager. */
    private final IFMESharedResourceManager manager;

    /**
     * Constructor. Retrieves a shared resource manager from the session.
     * @param session The session.
     */
    public MountPointsConnection (IFMEServerSession session)
    {
        // Gives the session to the base class, which keeps it; ConnectionFactory.dispose reads it
        // back through getSession to check it into the pool.
        super (session) ;
        // Read once at construction, so every call on this connection goes to the same manager of
        // the same pooled session.
        manager = session.getSharedResourceManager() ;
    }

    public List<IFMESharedResource> getMountPoints (Map<String,String> directives) throws FMEServerException
    {
        // The directives map is passed through untouched, and the returned list is neither copied
        // nor filtered here.
        return manager.getSharedResources (directives) ;
    }

    public IFMESharedResource getMountPoint (String name) throws FMEServerException
    {
        return manager.getSharedResource (name) ;
    }

    public void move (String mountPointNameSrc,
                      IFMEPath mountPointPathSrc,
                      String mountPointNameDest,
                      IFMEPath mountPointPathDest) throws FMEServerException
    {
        // Source and destination each name their own mount point and path, so one call can address
        // two different mount points.
        manager.move (mountPointNameSrc, mountPointPathSrc, mountPointNameDest, mountPointPathDest) ;
    }

    public void copy (String mountPointNameSrc,
                      IFMEPath mountPointPathSrc,
                      String mountPointNameDest,
                      IFMEPath mountPointPathDest) throws FMEServerException
    {
        manager.copy (mountPointNameSrc, mountPointPathSrc, mountPointNameDest, mountPointPathDest) ;
    }

    /**
     * Unlike the other methods, declares no FMEServerException; it returns an object of the type
     * that addMountPoint, updateMountPoint and testSharedResource accept.
     */
    public IFMESharedResource createMountPoint (String type,
                                                String name,
                                                String displayName,
                                                String description,
                                                boolean isMigratable)
    {
        return manager.createSharedResource (type, name, displayName, description, isMigratable) ;
    }

    public void addMountPoint (IFMESharedResource sharedResource) throws FMEServerException
    {
        manager.addSharedResource (sharedResource) ;
    }

    public void updateMountPoint (IFMESharedResource sharedResource) throws FMEServerException
    {
        manager.updateSharedResource (sharedResource) ;
    }

    public boolean removeMountPoint (String name) throws FMEServerException
    {
        // The boolean comes straight from the manager; this method makes no check of its own, such
        // as calling mountPointExists first.
        return manager.removeSharedResource (name) ;
    }

    public boolean mountPointExists (String name) throws FMEServerException
    {
        return manager.sharedResourceExists (name) ;
    }

    public List<IFMESharedResourceUrlParam> getDownloadUrlParameterInfoList () throws FMEServerException
    {
        return manager.getDownloadUrlParameterInfoList () ;
    }

    public List<IFMESharedResourceUrlParam> getUploadUrlParameterInfoList () throws FMEServerException
    {
        return manager.getUploadUrlParameterInfoList () ;
    }

    public IFMESharedResourceStatus testSharedResource (IFMESharedResource sharedResource) throws FMEServerException
    {
        // Returns the manager's status object for the given resource; this method does not throw
        // on a failed status itself.
        return manager.testSharedResource (sharedResource) ;
    }
}
