/*
 * Immutable name-and-description view of a deployment node used by the engine-host listing; the
 * private constructor forces creation through fromService, which copies both fields straight from
 * a DeploymentNode.
 */
package COM.elrolix.webservices.fmerest4.deployment.models;

import COM.elrolix.fmeserver.services.deployments.DeploymentNode;

import io.swagger.annotations.ApiModelProperty;

public class EngineHostResponse
{
    @ApiModelProperty(value = "Name of the engine host", required = true)
    public final String name;

    @ApiModelProperty(value = "Description of the engine host", required = true)
    public final String description;

    private EngineHostResponse(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public static EngineHostResponse fromService(DeploymentNode node)
    {
        return new EngineHostResponse(node.name, node.description);
    }
}
