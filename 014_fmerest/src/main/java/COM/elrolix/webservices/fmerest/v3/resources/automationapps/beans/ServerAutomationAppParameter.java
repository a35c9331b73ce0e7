/*
 * Holds the name, value and visibility flag for one manual trigger parameter, set once by the
 * constructor and exposed to marshaling through public final fields.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "serverAutomationAppParameter")
@ApiModel(value = "Manual Trigger Parameter",
        description = "A manual trigger parameter value.")
public class ServerAutomationAppParameter {

    @ApiModelProperty(value = "Parameter name.",
            required = true)
    public final String name;

    @ApiModelProperty(value = "Value for the manual trigger parameter",
            required = true)
    public final String value;

    /**
     * Stored as a primitive, so this flag is always true or false and never null.
     */
    @ApiModelProperty(value = "Whether the parameter should be shown in the FME Server Automation App.",
            required = true)
    public final boolean showInApp;

    /**
     * All three values are stored as given, with no null checks.
     */
    public ServerAutomationAppParameter(String name, String value, boolean showInApp) {
        this.name = name;
        this.value = value;
        this.showInApp = showInApp;
    }
}
