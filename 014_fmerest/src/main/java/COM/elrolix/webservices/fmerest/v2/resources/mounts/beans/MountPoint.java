/*
 * Wraps a shared resource for marshaling and resolves a path inside it to a file or directory node
 * bean, expanding directories to a chosen depth.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Representation of a file system tree in a mount point.
 */
@Marshal(name = "resource")
public class MountPoint
{
  protected MountPoint(IFMESharedResource original)
  {
    this.original = original;
  }

  @ApiModelProperty(value = "Name of the shared resource", required = true)
  public String getName()
  {
    return original.getName();
  }

  @ApiModelProperty(value = "Display name of the shared resource", required = true)
  public String getDisplayName()
  {
    return original.getDisplayName();
  }

  @ApiModelProperty(value = "Description of the shared resource", required = false)
  public String getDescription()
  {
    return original.getDescription();
  }

  @ApiModelProperty(value = "Type of the shared resource", required = true)
  public String getType()
  {
    return original.getType();
  }

  /**
   * A limit of -1 means no depth limit, so a directory result lists its whole subtree as DirInfo
   * nodes.
   */
  public AbstractNodeInfo getFile(PathObj path) throws FMEServerException
  {
    return this.getFile(path, -1);
  }

  public AbstractNodeInfo getFile(PathObj path, int nDepthLimit)
      throws FMEServerException
  {
    IFMEPath fmepath;
    // A non-empty path is split with until(-1) and leaf() into the two createPath arguments; an
    // empty path resolves to the root "/".
    if (path.count >= 1)
      fmepath = original.createPath(path.until(-1).toString(), path.leaf());
    else
      fmepath = original.createPath("/");
    // A path that does not exist gives null, not an exception. With nDepthLimit 1, the requested
    // directory sits at level 0 and becomes a DirInfo; its children are made at level 1, where
    // isDeeper is false, so subdirectories become LiteDirInfo. With 0, the requested directory
    // itself is a LiteDirInfo.
    if (original.exists(fmepath))
    {
      return AbstractNodeInfo.create(
          new AbstractNodeInfo.DepthTracker(nDepthLimit), original,
          original.get(fmepath));
    }
    else
      return null;
  }

  @Hide
  public final IFMESharedResource original;

  public static MountPoint create(IFMESharedResource original)
  {
    // A null resource gives null instead of a wrapper around nothing.
    return original == null ? null : new MountPoint(original);
  }

  public @Override String toString()
  {
    return "SharedResource: { " + this.getDisplayName() + " ("
        + this.getName() + ") }";
  }
}
