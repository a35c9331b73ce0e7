/*
 * Represents a directory whose contents are listed on demand: each call to getContents asks the
 * shared resource for the directory's entries and wraps each one through AbstractNodeInfo.create.
 * Passing this directory to create lets each child reuse its depth tracker and shared resource,
 * which is what bounds how deep the tree is expanded.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * Representation of a directory in a mount point.
 */
@Marshal(name = "dir")
public class DirInfo extends AbstractNodeInfo
{
  @ApiModelProperty(value = "Directory types always have a file size of zero", required = false)
  public final long size = 0;

  protected final IFMESharedResource mp;

  protected DirInfo(IFMESharedResource mp, IFMEFileInfo original)
  {
    super(original);
    this.mp = mp;
  }

  @Wrapped(child = "node", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "The directory contents (files and sub-directories", required = true)
  public Collection<AbstractNodeInfo> getContents() throws FMEServerException
  {
    // The listing is wrapped in a FilteredCollection whose form method converts each IFMEFileInfo
    // into a node bean; the path is built from this entry's absolute path with a null name.
    return new FilteredCollection<AbstractNodeInfo, IFMEFileInfo>(mp.list(mp
        .createPath(original.getPath().getAbsolutePath(), null)))
    {
      @Override
      protected AbstractNodeInfo form(IFMEFileInfo object)
      {
        return AbstractNodeInfo.create(DirInfo.this, object);
      }
    };
  }
}
