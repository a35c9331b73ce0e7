/*
 * Represents a regular file as a node bean, adding only its size, read from the wrapped file info
 * on each call.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Representation of a file in a mount point.
 */
@Marshal(name = "file")
public class FileInfo extends AbstractNodeInfo
{
  protected FileInfo(IFMEFileInfo original)
  {
    super(original);
  }

  @ApiModelProperty(value = "Size of the regular file in bytes", required = true)
  public long getSize()
  {
    return original.getSize();
  }
}
