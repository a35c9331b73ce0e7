/*
 * Read-only bean describing the parameter schema of a system event configuration. The constructor
 * copies the name, title and description from an IFMESystemEventConfigParameterSchema. It hands
 * the schema's config parameter properties to ParameterModelUtils.getParameters, and the getters
 * expose the resulting IParameter models. SystemEventConfigParamSchemaPaginationContainer creates
 * one of these for each schema in a page.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfigParameterSchema;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.ParameterModelUtils;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IParameter;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.List;

@Marshal(name = "systemeventconfigparamschema")
public class SystemEventConfigParamSchema {

  private String name_;
  private String title_;
  private String description_;
  private Collection<IParameter> parameters_;

  public SystemEventConfigParamSchema(IFMESystemEventConfigParameterSchema config) {
    name_ = config.getName();
    title_ = config.getTitle();
    description_ = config.getDescription();
    // Turning the raw property list into models is left entirely to ParameterModelUtils, and its
    // result is stored as returned.
    List<IFMEProperty> props = config.getConfigParameters();
    parameters_ = ParameterModelUtils.getParameters(props);
  }

  @ApiModelProperty(value = "Name of the configuration.", required = true)
  public String getName() {
    return name_;
  }

  @ApiModelProperty(value = "Title of the configuration.", required = true)
  public String getTitle() {
    return title_;
  }

  @ApiModelProperty(value = "Description of the configuration.", required = true)
  public String getDescription() {
    return description_;
  }

  @ApiModelProperty(value = "Configuration parameters.", required = true)
  public Collection<IParameter> getParameters() {
    // Returns the stored collection itself, not a copy.
    return parameters_;
  }
}
