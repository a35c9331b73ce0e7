/*
 * Read-only marshaling bean that exposes the name and description of a server deployment record.
 * It does this by delegating each getter to the wrapped IFMEServerDeploymentInfo.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentInfo;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The bean is marshaled under the element name "deployment", and both getters read straight from
 * the wrapped object, so nothing is cached.
 */
@Marshal( name = "deployment" )
@ApiModel(
        value = "Deployment Details"
)
public class Deployment {
    //------------------------------------------------
    //-- Fields
    //------------------------------------------------

    private final IFMEServerDeploymentInfo original;

    //------------------------------------------------
    //-- ctors
    //------------------------------------------------
    
    private Deployment(IFMEServerDeploymentInfo original) {
        this.original = original;
    } 

    /**
     * A null source maps to null instead of a bean, so callers must null-check the result; the
     * private constructor means every instance wraps a non-null object.
     */
    public static Deployment create(IFMEServerDeploymentInfo original) {
        return original == null ? null : new Deployment(original);
    }
    
    //------------------------------------------------
    //-- Bean properties
    //------------------------------------------------
    
    @ApiModelProperty(
            value = "Name of the deployment."
    )
    public String getName() {
        return original.getName();
    }

    @ApiModelProperty(
            value = "Description of the deployment."
    )
    public String getDescription() {
        return original.getDescription();
    }


}
