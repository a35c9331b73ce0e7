/*
 * Copies the warning and error counts from an automation log status into a REST bean marshalled as
 * status. create is the only factory, and it does no checking of the counts.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations.beans;

import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "status")
public class Status {

    @ApiModelProperty(value = "Number of warnings", required = true)
    public int warnings;

    @ApiModelProperty(value = "Number of errors", required = true)
    public int errors;

    public static Status create(IFMEAutomationLogStatus original) {

        final Status ret = new Status();
        ret.warnings = original.getNumWarnings();
        ret.errors = original.getNumErrors();
        return ret;
    }
}
