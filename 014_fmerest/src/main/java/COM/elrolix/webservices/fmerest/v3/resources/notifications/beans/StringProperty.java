/*
 * Carries a property whose value is a single piece of text; getValue and getValueObject both
 * return the same string. The value may be null, which PropertiesList produces for a null entry
 * value. The no-argument constructor leaves both name and value null until they are set.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Hide
@ApiModel(parent=IProperty.class, value="Text property")
public class StringProperty implements IProperty
{
    private String name_;
    private String value_;

    public StringProperty()
    {
    }

    public StringProperty(String name, String value)
    {
        name_ = name;
        value_ = value;
    }

    @Override
    public String getName()
    {
        return name_;
    }

    public void setName(String name)
    {
        name_ = name;
    }

    @Marshal
    @ApiModelProperty(value = "Property value", required = true)
    public String getValue()
    {
        return value_;
    }

    public void setValue(String value)
    {
        value_ = value;
    }

    @Override
    public Object getValueObject()
    {
        return value_;
    }
}
