/*
 * Marshalled view of a resource connection that reads its fields from the wrapped
 * IFMESharedResource and resolves paths inside it into file or directory nodes.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.FileSystemManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "resource")
public class MountPoint
{
    @Hide
    public final IFMESharedResource original;

    private MountPoint(IFMESharedResource original)
    {
        this.original = original;
    }
    
    @ApiModelProperty(value="Name of the resource connection", required=true)
    public String getName()              { return original.getName(); }
    
    @ApiModelProperty(value="Display name of the resource connection", required=true)
    public String getDisplayName()       { return original.getDisplayName(); }
    
    @ApiModelProperty("Description of the resource connection")
    public String getDescription()       { return original.getDescription(); }
    
    @ApiModelProperty(value="Type of the resource connection", required=true)
    public String getType()              { return original.getType(); }
    
    @ApiModelProperty(value="Owner of the resource connection", required=true)
    public String getOwner()             { return original.getOwner(); }
    
    public AbstractNodeInfo getFile(PathObj path)
    throws FMEServerException
    {
        // A limit of -1 lets directories be expanded at every depth.
        return getFile(path,-1);
    }
    
	public AbstractNodeInfo getFile(PathObj path, int nDepthLimit)
    throws FMEServerException
    {
        IFMEPath fmepath;
        
        // With at least one path segment, the path is passed as path.until(-1) together with
        // path.leaf(). With zero segments, the connection root "/" is looked up instead.
        if (path.count >= 1)
        {
            fmepath = original.createPath(path.until(-1).toString(), path.leaf());
        }
        else
        {
            fmepath = original.createPath("/");
        }
        
        // A null file info from FileSystemManager makes the factory return null. Otherwise the
        // root node gets a tracker at level 0 with the requested limit.
        return AbstractNodeInfo.create(new AbstractNodeInfo.DepthTracker(nDepthLimit), original, FileSystemManager.getFileInfo(original,fmepath));
    }
    	
    public static MountPoint create(IFMESharedResource original)
    {
        // Null input yields null rather than an empty wrapper.
        return (original == null) ? null : new MountPoint(original);
    }

    @Override
    public String toString()
    {
        return "SharedResource: { " + getDisplayName() + " (" + getName() + ") }";
    }
}
