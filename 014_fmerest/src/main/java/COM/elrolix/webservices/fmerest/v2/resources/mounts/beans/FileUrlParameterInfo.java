/*
 * Adapts one server URL parameter entry for marshaling: on every read, the type string is
 * translated to a ResourceType and the parameters are converted into a ParametersList.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResourceUrlParam;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.ResourceConstants;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.ParametersList;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
public class FileUrlParameterInfo
{
  private IFMESharedResourceUrlParam original_;

  public FileUrlParameterInfo(IFMESharedResourceUrlParam orig)
  {
    original_ = orig;
  }

  @ApiModelProperty(value = "Type of the shared resource", required = true)
  public ResourceConstants.ResourceType getType()
  {
    return ResourceConstants.translateStringToResourceType(original_.getType());
  }

  @ApiModelProperty(value = "parameters for generating file download/upload URL", required = true)
  public ParametersList getParameters()
  {
    // A new ParametersList is built on every call rather than kept.
    return ParametersList.create(original_.getParameters());
  }
}
