/*
 * Pairs a property name with a TMDirectives value so transformation directives can be exposed as
 * an IProperty; getValue and getValueObject return the same object.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Hide
@ApiModel(parent=IProperty.class, value="Transformation Manager directives property")
public class TMDirectivesProperty implements IProperty
{
    private String name_;
    private TMDirectives tmDirectives_;

    /**
     * Leaves the name and value null until the setters are called.
     */
    public TMDirectivesProperty()
    {
    }

    /**
     * Keeps the given TMDirectives itself, not a copy, so later changes to it show through
     * getValue.
     */
    public TMDirectivesProperty(String name, TMDirectives values)
    {
        name_ = name;
        tmDirectives_ = values;
    }

    @Override
    public String getName()
    {
        return name_;
    }

    @Marshal
    @ApiModelProperty(value = "Property value", required = true)
    public TMDirectives getValue()
    {
        return tmDirectives_;
    }

    @Override
    public Object getValueObject()
    {
        return tmDirectives_;
    }

    public void setName(String name)
    {
        name_ = name;
    }

    public void setValue(TMDirectives values)
    {
        tmDirectives_ = values;
    }
}
