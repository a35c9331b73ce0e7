/*
 * Holds the name, ID and dependency set of a Server Automation App as a read-only bean that the
 * marshaling layer writes under the "serverAppDependency" name, with Swagger annotations marking
 * each getter as a required property.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "serverAppDependency")
@ApiModel( "Server Automation App Dependency" )
public class ServerAutomationAppDependency
{
    @ApiModelProperty( value = "Name of the Server Automation App.", required = true )
    public String getName()
    {
        return name_;
    }

    @ApiModelProperty( value = "ID of the Server Automation App.", required = true )
    public String getUuid()
    {
        return uuid_;
    }

    @ApiModelProperty( value = "Dependencies of the Server Automation App.", required = true )
    public ProjectDependencies getDependencies()
    {
        return dependencies_;
    }

    /**
     * Package-private, so only code in this beans package can build one; the values are stored as
     * given, with no null checks, and the final fields keep them fixed afterward.
     */
    ServerAutomationAppDependency( String name, String uuid, ProjectDependencies dependencies )
    {
        name_ = name;
        uuid_ = uuid;
        dependencies_ = dependencies;
    }

    private final String name_;
    private final String uuid_;
    private final ProjectDependencies dependencies_;
}
