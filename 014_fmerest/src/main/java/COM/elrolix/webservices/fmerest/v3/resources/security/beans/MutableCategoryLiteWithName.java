/*
 * Adds a category name to the fields inherited from MutableCategoryLite. The name starts null, and
 * nothing here checks it, although the API model marks it required.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Request bean for the permissions on a category named in the bean itself.
 */
@Marshal (name="category")
public class MutableCategoryLiteWithName extends MutableCategoryLite
{
    private String name;

    @ApiModelProperty (value="The name of the category", required=true)
    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }
}
