/*
 * Wraps one arbitrary value in an object marshaled under the name field, so a bare value can be
 * returned as a resource.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Container class to represent a field in a particular resource.
 */
@Marshal(name="field")
public class FieldContainer
{

    public static FieldContainer of(Object value)
    {
        // A null value gives no container at all rather than one holding null.
        return (value == null) ? null : new FieldContainer(value);
    }

    @ApiModelProperty(value="Contains the relevant data")
    public Object value;
    
    public FieldContainer(Object value)
    {
        this.value = value;
    }
    
}
