package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.ResourceLite;

import java.util.List;

/**
 * Wraps a list of ResourceLite objects in a custom marshaller element.
 * This class is wrapped with the elementName 'categories'.
 */
@Marshal(name = "categories")
@Wrapped(child = "category", dialect = SyntaxDialect.CollectionWrapped)
public class ResourceLiteList extends FilteredCollection<ResourceLite, IFMEApplicationResource> {
    private ResourceLiteList(List<IFMEApplicationResource> resources) { super(resources); }

    /**
     * Creates a resource lite list.
     *
     * @param originals List of application resource objects to wrap in the
     *                  container of ResourceLite objects.
     */
    public static ResourceLiteList create(List<IFMEApplicationResource> originals) {
        return new ResourceLiteList(originals);
    }

    //
    // Implementation Details
    //
    @Override
    protected ResourceLite form(IFMEApplicationResource object) {
        // ResourceLite.create returns null for a null resource. A null entry therefore becomes a
        // null item instead of throwing.
        return ResourceLite.create(object);
    }
}
