/*
 * Carries a property whose value is a collection of text, marshalled with each element under an
 * "item" child. The constructor and setValue keep the collection reference as given, so later
 * changes to the caller's collection show in getValue and getValueObject, which both return that
 * same reference.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Hide
@ApiModel(parent=IProperty.class, value="List property")
public class ListProperty implements IProperty
{
    private String name_;
    /**
     * Null until set; PropertiesList fills it with any Collection value whose name is not one of
     * its special cases.
     */
    private Collection<CharSequence> value_;

    public ListProperty()
    {
    }

    public ListProperty(String name, Collection<CharSequence> value)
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
    @Wrapped(child="item", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Property values", required = true)
    public Collection<CharSequence> getValue()
    {
        return value_;
    }

    public void setValue(Collection<CharSequence> value)
    {
        value_ = value;
    }

    @Override
    public Object getValueObject()
    {
        return value_;
    }
}
