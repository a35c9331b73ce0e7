package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * A class to project from a non-interfaced collection of values into a filtered collection of interface representatives.
 * <p>
 * Special processing is involved for dynamically allocated contained objects of varying types (ajax pub-params).
 *
 */
@Marshal(name = "parameters")
@Wrapped(child="parameter", dialect = SyntaxDialect.CollectionWrapped)
public class ParametersList extends FilteredCollection<IParameter, IFMEParameter>
{
    /**
     * Keeps the unfiltered source so that lookup still finds parameters the filter hides, such as
     * DISCLOSUREGROUP.
     */
    private final Collection<IFMEParameter> original;
    
    private final boolean showInternalRepresentation;

    private ParametersList( Collection<IFMEParameter> orig, boolean showInternalRepresentation ) {
        super( orig );
        this.original = orig;
        this.showInternalRepresentation = showInternalRepresentation;
    }

    public static ParametersList create( Collection<IFMEParameter> orig ) {
        // A null source gives a null list, not an empty one, so callers must check for null.
        return orig == null ? null : new ParametersList( orig, false );
    }

    public static ParametersList createWithInternalRepresentation( Collection<IFMEParameter> orig ) {
        return orig == null ? null : new ParametersList( orig, true );
    }

    @Override
    protected IParameter form( IFMEParameter object ) {
        return ParameterFactory.createParameter( object, showInternalRepresentation );
    }

    @Override
    protected boolean meetsCriteria( IFMEParameter search ) {
        // An exact, case-sensitive match. Such entries are left out of the projected collection
        // but remain reachable through lookup.
        if (search.getType().equals("DISCLOSUREGROUP")) {
            return false;
        }
        return true;
    }

    /**
     * Matches a parameter name (case-insensitively) against the set and returns an IParameter if found
     * @param sName       name of the parameter to look up
     */
    public IParameter lookup( String sName) {
        if (sName != null) {
            for( IFMEParameter param : this.original) {
                if ( param.getName().equalsIgnoreCase( sName ) ) {
                    // Builds a fresh parameter on each call, without this list's
                    // internal-representation flag. If names repeat, the first match wins.
                    return ParameterFactory.createParameter( param );
                }
            }
        }
        return null;
    }

}
