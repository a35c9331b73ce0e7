/*
 * Published parameter holding one string value, the form used when a stored value does not parse
 * as a JSON array. getValue is marshalled as the parameter's value and rawValue returns the same
 * string unchanged, so the stored form and the exposed value are identical.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Hide
@ApiModel(parent = IServerAppParameter.class, value = "Server App Scalar Parameter")
public class ServerAppScalarParameter extends BaseServerAppParameter
{
  public ServerAppScalarParameter() {}
  
  ServerAppScalarParameter(String name, boolean showInApp, boolean useDefaultValue, String value)
  {
    super(name, showInApp, useDefaultValue);
    _value = value;
  }
  
  @Marshal
  @ApiModelProperty(value = "Value for the published parameter", required = true)
  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    _value = value;
  }
  
  @Override
  public String rawValue()
  {
    return _value;
  }
  
  private String _value;
}
