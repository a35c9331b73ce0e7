/*
 * Wraps a collection of cleanup locations so that each one is exposed as its full-path string,
 * produced by LocationResolver.resolveLocation; the annotations name the collection "destinations"
 * and each element "destination".
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.collections;

import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.business.LocationResolver;

import java.util.Collection;

@Wrapped(child = "destination", dialect = SyntaxDialect.CollectionWrapped)
@Marshal(name = "destinations")
public class DestinationsList 
extends FilteredCollection<String,IFMELocation> {

    protected DestinationsList(
            Collection<IFMELocation> orig) {
        super(orig);
    }

    @Override
    protected String form(IFMELocation object) {
        return LocationResolver.resolveLocation(object);
    }
    
    public static DestinationsList create(
            Collection<IFMELocation> original) {
        // A null input gives null rather than an empty list, so an absent collection stays absent.
        return original == null ? null : new DestinationsList(original);
    }
}
