/*
 * Holds one incoming parameter update as mutable public fields with no constructor; name and value
 * stay null and showInApp stays false until set.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "serverAutomationAppParameter")
public class UpdateServerAutomationAppParameter {

    @ApiModelProperty(value = "Parameter name.",
            required = true)
    public String name;

    @ApiModelProperty(value = "Value for the manual trigger parameter",
            required = true)
    public String value;

    /**
     * A primitive, so unlike the boxed runImmediately flag, an unset value cannot be told apart
     * from false.
     */
    @ApiModelProperty(value = "Whether the parameter should be shown in the FME Server Automation App.",
            required = true)
    public boolean showInApp;
}
