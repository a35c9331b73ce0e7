/*
 * Describes one shared-resource type for the API: its type, a description and a list of
 * MutableParameter entries that the marshaller wraps in "property" elements. Entries are added one
 * at a time through addProperties, and getProperties returns the live list, so callers see later
 * additions.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.ResourceConstants;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@Marshal
public class ResourceTypeInfo {

    private ResourceConstants.ResourceType type_;
    private String typeDescription_;
    /**
     * Starts empty and is never replaced, so getProperties never returns null.
     */
    private ArrayList<MutableParameter> properties_ = new ArrayList<MutableParameter>();

    @ApiModelProperty(value = "Type of the shared resource", required=true)
    public ResourceConstants.ResourceType getType() {
        return type_;
    }
    public void setType(ResourceConstants.ResourceType type) {
        type_ = type;
    }

    @ApiModelProperty(value = "Description of the resource type", required = true)
    public String getDescription() {
        return typeDescription_;
    }
    /**
     * Stored in typeDescription_ but exposed through the "description" property.
     */
    public void setDescription(String typeDescription) {
        typeDescription_ = typeDescription;
    }

    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    public List<MutableParameter>  getProperties() {
        return properties_;
    }
    public void addProperties(MutableParameter property) {
        properties_.add(property);
    }

}
