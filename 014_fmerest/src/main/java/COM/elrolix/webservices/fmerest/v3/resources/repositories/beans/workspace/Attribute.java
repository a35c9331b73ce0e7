/*
 * Wraps a server attribute as a read-only bean, forwarding each getter to the wrapped object on
 * every call, so values are never cached and reflect the server object at read time.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEAttribute;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name="attribute")
public class Attribute
{
	protected Attribute(IFMEAttribute original)
    {
        this.original = original;
    }

    /**
     * Returns null for a null attribute, so callers can chain it without a check.
     */
    public static Attribute create(IFMEAttribute original)
    {
        return (original != null) ? new Attribute(original) : null;
    }

    @ApiModelProperty(value="Unique name of the attribute", required=true)
    public String getName()
    {
        return original.getName();
    }
    
    public int getDecimals()
    {
        return original.getDecimals();
    }
    
    public int getWidth()
    {
        return original.getWidth();
    }
    
    public String getType()
    {
    	return original.getType();
    }

    private final IFMEAttribute original;
}
