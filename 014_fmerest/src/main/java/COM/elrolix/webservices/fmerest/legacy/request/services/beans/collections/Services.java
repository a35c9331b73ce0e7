/*
 * Presents a list of server services as a collection of Service beans for marshaling, with each
 * element listed under a "service" child inside a wrapper.
 */
package COM.elrolix.webservices.fmerest.legacy.request.services.beans.collections;

import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.services.beans.Service;

import java.util.Collection;
import java.util.List;

public class Services
{
    private final List<IFMEService> services;

    public Services(List<IFMEService> collection)
    {
        services = collection;
    }

    @Wrapped(child="service", dialect=SyntaxDialect.CollectionWrapped)
    public Collection<Service> getServices () {
        // The anonymous subclass supplies form, which turns each IFMEService into a bean through
        // Service.wrap.
        return new FilteredCollection<Service,IFMEService>(services) {
            @Override protected Service form(IFMEService service) {
                return Service.wrap(service);
            }};
    }
}
