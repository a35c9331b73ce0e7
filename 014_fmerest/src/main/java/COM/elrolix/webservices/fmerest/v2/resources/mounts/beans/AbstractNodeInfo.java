package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * Representation of a file system element in a mount point.
 */
@Marshal(name = "node")
public abstract class AbstractNodeInfo
{
  /**
   * All getters read through original at call time; nothing is copied.
   */
  protected AbstractNodeInfo(IFMEFileInfo original)
  {
    this.original = original;
  }

  @ApiModelProperty(value = "Filesystem path relative to the shared resource root", required = true)
  public String getPath()
  {
    // Path is the directory part only; getName gives the last element.
    return original.getPath().getDirPath();
  }

  @ApiModelProperty(value = "File or directory name", required = true)
  public String getName()
  {
    return original.getPath().getName();
  }

  @ApiModelProperty(value = "Type of file (directory or regular file)", required = true)
  public FMEFileType getType()
  {
    return original.getFileType();
  }

  @ApiModelProperty(value = "File or directory creation or modification date")
  public Date getDate()
  {
    return original.getDate();
  }

  @Hide
  public final IFMEFileInfo original;

  /**
   * Set only by create, after construction, to a tracker one level below the one used to build
   * this node.
   */
  DepthTracker depth;

  /**
   * Data structure to define the depth of descendant nodes for a MountPoint in
   * an AbstractNodeInfo.
   */
  protected static class DepthTracker
  {
    /**
     * Levels counted from the tracker the walk started with; limit -1 means unlimited.
     */
    private int level = 0;

    public final int limit;

    public DepthTracker()
    {
      this.limit = -1;
    }

    public DepthTracker(int nLimit)
    {
      this.limit = nLimit;
    }

    private DepthTracker(DepthTracker orig)
    {
      this.limit = orig.limit;
      // Descending copies the limit and adds one level; the ascendant tracker is left unchanged.
      this.level = orig.level + 1;
    }

    // A limit of -1 means no depth limit.
    public boolean isDeeper()
    {
      // With limit 1, the start node (level 0) is a full DirInfo, and its child directories (level
      // 1) become LiteDirInfo. With limit 0, even the start directory is lite.
      return level < limit || limit == -1;
    }

    public static DepthTracker descend(DepthTracker ascendant)
    {
      return new DepthTracker(ascendant);
    }
  }

  public static AbstractNodeInfo create(DirInfo parent, IFMEFileInfo object)
  {
    return create(parent.depth, parent.mp, object);
  }

  public static AbstractNodeInfo create(IFMESharedResource mp,
      IFMEFileInfo object)
  {
    // No depth limit: every directory below shows its contents.
    return create(new DepthTracker(), mp, object);
  }

  /**
   * Repurpose an object node to specified depth. Will create a shallow copy with
   * a different depth limit.
   * 
   * @param mp
   *          A MountPoint.
   * @param node
   *          A AbstractNodeInfo.
   * @param nDepth
   *          A depth level.
   * @return an AbstractNodeInfo with a recursion depth of (nDepth).
   */
  public static AbstractNodeInfo repurpose(IFMESharedResource mp,
      AbstractNodeInfo node, int nDepth)
  {
    // Reuses the same file info object; only the depth limit differs.
    return create(new DepthTracker(nDepth), mp, node.original);
  }

  /**
   * Create a object: either a file or directory.
   * 
   * @param from
   *          A depth tracker.
   * @param mp
   *          The mount point.
   * @param original
   *          The original file info object to encapsulate.
   * @return An AbstractNodeInfo.
   */
  protected static AbstractNodeInfo create(DepthTracker from,
      IFMESharedResource mp, IFMEFileInfo original)
  {
    // Null in gives null out, so callers must handle a null node.
    if (original == null)
      return null;
    AbstractNodeInfo node;
    switch (original.getFileType())
    {
      case DIR:
        node = from.isDeeper() ? new DirInfo(mp, original) : new LiteDirInfo(mp,
            original);
        break;
      case FILE:
        node = new FileInfo(original);
        break;
      default:
        // Any file type other than DIR or FILE throws, naming the type.
        throw new IllegalArgumentException(original.getFileType().toString());
    }
    // Children of this node are judged one level deeper than the node itself.
    node.depth = DepthTracker.descend(from);
    return node;
  }
}
