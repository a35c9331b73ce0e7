/*
 * Presents a collection of server feature types as FeatureType beans, wrapping each through form
 * and finding one by name through lookup over the same collection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name="featuretypes")
@Wrapped(child="featuretype", dialect=SyntaxDialect.CollectionWrapped)
public class FeatureTypesList extends FilteredCollection<FeatureType,IFMEFeatureType>
{
    protected FeatureTypesList(Collection<IFMEFeatureType> orig)
    {
        super(orig);
        original = orig;
    }

    public static FeatureTypesList create(Collection<IFMEFeatureType> orig)
    {
        return (orig != null) ? new FeatureTypesList(orig) : null;
    }

    @Override
    protected FeatureType form(IFMEFeatureType object)
    {
        return FeatureType.create(object);
    }
    
    /**
     * Returns a wrapper for the first feature type, in iteration order, whose name equals the
     * argument exactly; for example, with types named roads and Roads, a lookup of Roads skips
     * roads and wraps the second.
     */
    public FeatureType lookup(final String sFeatureType)
    {
    	for (IFMEFeatureType ft : original)
    		if (ft.getName().equals(sFeatureType))
    			return FeatureType.create(ft);
    	
    	return null;
    }

    private final Collection<IFMEFeatureType> original;
}
