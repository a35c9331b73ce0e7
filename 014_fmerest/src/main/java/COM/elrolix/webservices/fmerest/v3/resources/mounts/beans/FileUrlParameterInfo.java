/*
 * Wraps one server URL-parameter description for output, exposing its resource type as the API
 * enum and its parameters as a ParametersList. Both are converted from the wrapped object on every
 * getter call; nothing is cached.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceUrlParam;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.ResourceConstants;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParametersList;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
public class FileUrlParameterInfo
{
	private IFMESharedResourceUrlParam original_;
	
	public FileUrlParameterInfo(IFMESharedResourceUrlParam orig)
	{
		original_ = orig;
	}
	
	@ApiModelProperty(value = "Type of the resource connection", required = true)
	public ResourceConstants.ResourceType getType()
	{
		return ResourceConstants.translateStringToResourceType(original_.getType());
	}
	
	@ApiModelProperty(value = "parameters for generating file download/upload URL", required = true)
	public ParametersList getParameters()
	{
		return ParametersList.create(original_.getParameters());
	}
}
