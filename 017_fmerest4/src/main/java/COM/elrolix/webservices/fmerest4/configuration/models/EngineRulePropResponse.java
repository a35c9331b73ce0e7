/*
 * Response holding only the name of an engine assignment rule property, fixed once at
 * construction.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import io.swagger.annotations.ApiModelProperty;

public class EngineRulePropResponse {
    @ApiModelProperty("Name of engine assignment rule property")
    public final String name;

    public EngineRulePropResponse(String name) {
        this.name = name;
    }
}
