/*
 * Leaf node for a regular file; it adds the file's size in bytes, read from the server record on
 * each call, to the shared path, name, type and date.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "file")
public class FileInfo extends AbstractNodeInfo
{
	protected FileInfo(IFMEFileInfo original)
	{
		super(original);
	}

	@ApiModelProperty(
		value="Size of the regular file in bytes",
		required = true
	)
	public long	getSize()
	{
		return this.original.getSize();
	}
}
