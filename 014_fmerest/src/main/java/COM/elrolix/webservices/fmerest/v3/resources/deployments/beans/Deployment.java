/*
 * Read-only JSON view of a deployment's name and description, reading each value from the wrapped
 * server deployment info on every call.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "deployment")
@ApiModel("Deployment Details")
public class Deployment {

    private final IFMEServerDeploymentInfo original;


    private Deployment(IFMEServerDeploymentInfo original) {
        this.original = original;
    }


    /**
     * Returns null for a null input, so callers can pass a lookup result straight in and test for
     * null.
     */
    public static Deployment create(IFMEServerDeploymentInfo original) { return (original == null) ? null : new Deployment(original); }


    @ApiModelProperty("Name of the deployment.")
    public String getName() {
        return original.getName();
    }

    @ApiModelProperty("Description of the deployment.")
    public String getDescription() {
        return original.getDescription();
    }


}
