/*
 * Directory node used once the depth limit is reached: it holds everything a DirInfo holds, but
 * its contents are left out of the marshalled output.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal
public class LiteDirInfo extends DirInfo
{
	@Override
    @Hide
   	@ApiModelProperty(
       	value = "The directory contents (files and sub-directories",
       	required = true
   	)
	public Collection<AbstractNodeInfo> getContents()
		throws FMEServerException
	{
		return super.getContents();
	}

	protected LiteDirInfo(IFMESharedResource mp, IFMEFileInfo original, IFMEProxyConfig proxyConfig)
	{
		super(mp, original, proxyConfig);
	}
}
