/*
 * Presents a collection of original published parameters as IParameter wrappers for marshaling,
 * turning each element into a wrapper through ParameterFactory in form. lookup searches the
 * original collection by name directly.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name = "parameters")
@Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
public class ParametersList extends FilteredCollection<IParameter, IFMEParameter>
{
    private final Collection<IFMEParameter> original;

    protected ParametersList(Collection<IFMEParameter> orig)
    {
        super(orig);
        original = orig;
    }

    public static ParametersList create(Collection<IFMEParameter> orig)
    {
        // Returns null for a null collection instead of an empty list.
        return orig == null ? null : new ParametersList(orig);
    }

    @Override
    protected IParameter form(IFMEParameter object)
    {
        return ParameterFactory.createParameter(object);
    }

    /**
     * The name match ignores case and the first match wins; a null name or no match returns null.
     * Each call builds a new wrapper through the factory.
     */
    public IParameter lookup(String sName)
    {
        if (sName != null)
            for (IFMEParameter param : original)
                if (param.getName().equalsIgnoreCase(sName))
                    return ParameterFactory.createParameter(param);
        return null;
    }
}
