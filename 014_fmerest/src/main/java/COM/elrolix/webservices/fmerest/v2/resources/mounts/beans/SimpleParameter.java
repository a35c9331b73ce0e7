/*
 * SimpleParameter is a mutable name/value text pair marshaled as "parameter". MountsExampler uses
 * it to build FileUrlDefinition parameter lists; both fields stay null until their setters are
 * called.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "parameter")
@ApiModel("parameter")
public class SimpleParameter
{
    public SimpleParameter ()
    {

    }

    @ApiModelProperty(
        value = "name",
        required = true
    )    
    public String getName()
    {
        return name_;
    }

    public void setName(String name)
    {
        name_ = name;
    }

    @ApiModelProperty(
        value = "value",
        required = true
    )    
    public String getValue()
    {
        return value_;
    }

    public void setValue(String value)
    {
        value_ = value;
    }
    
    private String name_;
    private String value_;
}
