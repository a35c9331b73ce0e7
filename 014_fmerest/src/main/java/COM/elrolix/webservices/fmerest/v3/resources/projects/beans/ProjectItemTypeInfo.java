/*
 * Pairs a project item type label with the keys that identify instances of that type, holding both
 * exactly as passed.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal(name = "projectItemTypeInfo")
public class ProjectItemTypeInfo
{
    private String type_;
    private Collection<String> keys_;
    
    public ProjectItemTypeInfo(String type, Collection<String> keys) {
        type_ = type;
        // Stores the caller's collection itself, so later changes to that collection show through
        // getKeys.
        keys_ = keys;
    }
    
    @ApiModelProperty(value = "Project item type.", required = true)
    public String getType()
    {
        return type_;
    }
    
    @ApiModelProperty(value = "Keys required to identify instances of a project item type.", required = true)
    public Collection<String> getKeys()
    {
        return keys_;
    }
}
