/*
 * Presents a collection of IFMEService objects as a collection of Service beans by extending
 * FilteredCollection and turning each source element into a bean in form. It is marshalled as
 * "services", with each element written as a "service" child.
 */
package COM.elrolix.webservices.fmerest.v2.resources.services.beans;

import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * Converts a <code>Collection&lt;IFMEService&gt;</code> into a
 * <code>Collection&lt;Service&gt;</code>.
 */
@Marshal(name="services")
@Wrapped(
    dialect=SyntaxDialect.CollectionWrapped,
    child="service")
public class ServicesList
    extends FilteredCollection<Service, IFMEService> {

    protected ServicesList(Collection<IFMEService> original) { super(original); }

    public static ServicesList create(Collection<IFMEService> original) {

        // A null source collection gives a null list, not an empty one, matching Service.create's
        // handling of null.
        return (original==null) ?
            null :
            new ServicesList(original);
    }

    /**
     * Service.create maps a null source element to null, so a null service in the source shows up
     * as a null entry here.
     */
    protected Service form(IFMEService object) { return Service.create(object); }
}
