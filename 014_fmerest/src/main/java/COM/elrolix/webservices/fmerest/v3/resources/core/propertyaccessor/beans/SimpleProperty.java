/*
 * A mutable name/value pair bean; the empty constructor and the setters let it be filled one field
 * at a time.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

/**
 * A plain name/value property.
 */
@Marshal(name = "property")
public class SimpleProperty implements IProperty {

    private String name_;
    private String value_;

    public SimpleProperty() {
    }

    public SimpleProperty(String name, String value) {
        name_ = name;
        value_ = value;
    }

    @Override
    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
    }

    @Override
    public String getValue() {
        return value_;
    }

    public void setValue(String value) {
        value_ = value;
    }

    @Override
    public String toString() {
        // Prints as name=value, and unset fields print as null, for example "a=null".
        return name_ + '=' + value_;
    }
}
