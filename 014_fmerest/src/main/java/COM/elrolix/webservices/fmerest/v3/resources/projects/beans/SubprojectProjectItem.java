/*
 * Turns a server project item into a REST bean for a subproject, setting its name and ID from two
 * different names on that item; setName can replace the name later.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.fmeserver.api.project.IFMEProjectItem;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "subprojectProjectItem")
@ApiModel( "Subproject Project Item" )
public class SubprojectProjectItem extends ProjectItem
{

    public SubprojectProjectItem( IFMEProjectItem original )
    {
        // The item's legacy name, not its item name, becomes the displayed name, while the item
        // name becomes the ID.
        name_ = original.getItemLegacyName();
        id_ = original.getItemName();
    }

    @Override
    @ApiModelProperty( value = "Name of the project item.", required = true )
    public String getName()
    {
        return name_;
    }

    @Override
    public void setName( String name )
    {
        name_ = name;
    }

    private String id_;

    private String name_;

}
