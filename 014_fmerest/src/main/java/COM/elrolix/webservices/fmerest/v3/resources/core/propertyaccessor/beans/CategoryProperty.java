/*
 * Exposes an IFMEProperty through bean getters and setters, marshalled as a property with its
 * category, name, value and attributes. Every getter and setter forwards straight to the wrapped
 * property, so setters change that object and holds no separate copy. The wrapped property itself
 * is hidden from marshalling.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Marshall FMEProperty/IFMEProperty using Bean Conventions
 */
@Marshal
public class CategoryProperty implements IComprehensiveProperty {

    /**
     * Wrapped IFMEProperty
     */
    @Hide
    public final IFMEProperty original;

    protected CategoryProperty(IFMEProperty property) {
        original = property;
    }

    /**
     * Gives null for a null property, so an instance built here never wraps null.
     */
    public static CategoryProperty create(IFMEProperty property) {
        return property == null ? null : new CategoryProperty(property);
    }

    @ApiModelProperty(value = "The name of the category to which this property belongs")
    public String getCategory() {
        return original.getCategory();
    }

    @Override
    public String getName() {
        return original.getName();
    }

    @Override
    public String getValue() {
        return original.getValue();
    }

    public void setCategory(String propertyCategory) {
        original.setCategory(propertyCategory);
    }

    public void setName(String propertyName) {
        original.setName(propertyName);
    }

    public void setValue(String propertyValue) {
        original.setValue(propertyValue);
    }

    /**
     * Gives a new AttributesMap on each call. Its reads and writes go to this same wrapped
     * property.
     */
    @Override
    public AttributesMap getAttributes() {
        return AttributesMap.create(original);
    }

}
