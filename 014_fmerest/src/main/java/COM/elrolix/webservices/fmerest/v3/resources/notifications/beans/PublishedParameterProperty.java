/*
 * Holds the published parameter values as a collection of IInstance beans, marshalled with each
 * element under a "parameter" child. Like the other property kinds, it keeps the given collection
 * reference, so getValue and getValueObject return the same object.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

/**
 * The PUB_PARAMS property: the published parameter values a subscription runs its workspace with.
 */
@Hide
@ApiModel(parent=IProperty.class, value="Published parameters property")
public class PublishedParameterProperty implements IProperty
{
    private String name_;
    /**
     * PropertiesList.form passes any Collection found under PUB_PARAMS through a raw cast, so
     * element types are not checked when the bean is built that way.
     */
    private Collection<IInstance> value_;

    public PublishedParameterProperty()
    {
    }

    public PublishedParameterProperty(String name, Collection<IInstance> value)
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
    @Wrapped(child="parameter", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Published parameter values", required = true)
    public Collection<IInstance> getValue()
    {
        return value_;
    }

    public void setValue(Collection<IInstance> value)
    {
        value_ = value;
    }

    @Override
    public Object getValueObject()
    {
        return value_;
    }
}
