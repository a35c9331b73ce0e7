/*
 * Describes one resource connection type: its type, a description, and the list of parameters it
 * accepts as MutableParameter entries. The list is built up one parameter at a time.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.ResourceConstants;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@Marshal
public class ResourceTypeInfo
{
    private ResourceConstants.ResourceType type_;
    private String typeDescription_;

    private ArrayList<MutableParameter> properties_  = new ArrayList<>();
    
    @ApiModelProperty(value="Type of the resource connection", required=true)
    public ResourceConstants.ResourceType getType()
    {
    	return type_;
    }
    
    public void setType(ResourceConstants.ResourceType type)
    {
    	type_ = type;
    }
    
    @ApiModelProperty(value="Description of the resource type", required=true)
    public String getDescription()
    {
    	return typeDescription_;
    }
    
    public void setDescription(String typeDescription)
    {
    	typeDescription_ = typeDescription;
    }

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    public List<MutableParameter> getProperties()
    {
        // The internal list itself is returned, so changes by the caller show up in this bean.
        return properties_;
    }

    public void addProperties(MutableParameter property)
    {
        // Appends a single parameter. Duplicates are not checked.
        properties_.add(property);
    }
}
