package COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import org.json.JSONObject;

@Marshal(name = "parameter")
@ApiModel(subTypes = {
    BaseParameter.class,
    GeometryParameter.class,
    NumberParameter.class,
    DateTimeParameter.class,
    ColorParameter.class,
    DropdownParameter.class,
    ListboxParameter.class,
    TreeParameter.class,
    FileParameter.class,
    TextParameter.class
})
public interface IAutomationParameter {
  @ApiModelProperty(value = "Parameter name", required = true)
  String getName();

  @ApiModelProperty(value = "Parameter prompt", required = true)
  String getPrompt();

  @ApiModelProperty(value = "Parameter type", required = true)
  BaseParameter.Type getType();

  @ApiModelProperty(value = "Whether a value is required for the parameter or not")
  boolean getRequired();

  @ApiModelProperty(value = "Parameter default value")
  String getDefaultValue();

  // The subtypes shown here call super.asJSON and then append their own settings.
  JSONObject asJSON();
}
