/*
 * Contract for published parameter values in server-app beans, with the scalar and list parameter
 * types as its documented subtypes. The getters describe the parameter, and rawValue gives its
 * single-string stored form: the scalar value unchanged, or JSON array text for a list.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name="parameter")
@ApiModel(value = "Published Parameter", description="A published parameter value, either scalar or list.", subTypes = {ServerAppScalarParameter.class, ServerAppListParameter.class })
public interface IServerAppParameter
{
  @ApiModelProperty(value = "Parameter name.", required = true)
  public String getName();
  
  @ApiModelProperty(value = "Whether the parameter should be shown in the FME Server App.", required = true)
  public boolean getShowInApp();

  @ApiModelProperty(value = "Whether the parameter default value should be used.", required = true)
  public boolean getUseDefaultValue();
  
  public String rawValue();
}
