/*
 * Exposes a collection of server attributes as a list of Attribute beans, with form turning each
 * server attribute into its bean and lookup finding one by name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEAttribute;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name="attributes")
@Wrapped(child="attribute", dialect=SyntaxDialect.CollectionWrapped)
public class AttributesList extends FilteredCollection<Attribute,IFMEAttribute>
{
    protected AttributesList(Collection<IFMEAttribute> orig)
    {
        super(orig);
        original = orig;
    }

    public static AttributesList create(Collection<IFMEAttribute> orig)
    {
        return (orig != null) ? new AttributesList(orig) : null;
    }

    @Override
    protected Attribute form(IFMEAttribute object)
    {
        return Attribute.create(object);
    }
    
    /**
     * Scans in iteration order and wraps the first attribute whose name equals the argument
     * exactly, case included; a later duplicate name is ignored, and a null or unknown name yields
     * null.
     */
    public Attribute lookup(final String sAttributeName)
    {
    	for (IFMEAttribute attr : original)
    		if (attr.getName().equals(sAttributeName))
    			return Attribute.create(attr);
    	
    	return null;
    }

    private final Collection<IFMEAttribute> original;
}
