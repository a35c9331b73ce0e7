/*
 * Extends MutableResourceLite with the category and name that identify the resource. Both start
 * null and are stored as given. The API model marks them required, but nothing in this class
 * enforces that, so a request may leave either one unset.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request bean for the permissions on an application resource named, with its category, in the
 * bean itself.
 */
@Marshal (name="resource")
public class MutableResourceLiteWithName extends MutableResourceLite
{
    private String category;
    private String name;

    @ApiModelProperty (value="The category of the application resource", required=true)
    public String getCategory ()
    {
        return category;
    }

    public void setCategory (String category)
    {
        this.category = category;
    }

    @ApiModelProperty (value="The name of the application resource", required=true)
    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }
}
