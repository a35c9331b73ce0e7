/*
 * Adapts a collection of server service objects into the marshaled "services" list. Each element
 * is wrapped through the form hook, which delegates to Service.create.
 */
package COM.elrolix.webservices.fmerest.v3.resources.services.beans;

import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name = "services")
@Wrapped(child = "service", dialect = SyntaxDialect.CollectionWrapped)
public class ServicesList extends FilteredCollection<Service, IFMEService> {
    protected ServicesList(Collection<IFMEService> original) {
        super(original);
    }

    public static ServicesList create(Collection<IFMEService> original) {
        return (original == null) ? null : new ServicesList(original);
    }
    /**
     * A null source element becomes a null entry, because Service.create returns null for null.
     */
    @Override
    protected Service form(IFMEService object) {
        return Service.create(object);
    }
}
