package COM.elrolix.webservices.fmerest.v3.resources.core.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * Container class to represent a collection of resources. The collection can be of any type, but it should be one that
 * implements Marshal.
 */
@Marshal(name = "collection")
@Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
public class CollectionContainer extends GenericCollectionContainer
{
    /**
     * Protected so instances come through create(), which turns a null collection into null
     * instead of an empty wrapper.
     */
    protected CollectionContainer(Collection<?> orig)
    {
        super(orig);
    }

    /**
     * Factory creation method.
     *
     * @param original Collection of Objects to generate the collection
     *
     * @return Newly constructed collection container
     */
    public static CollectionContainer create(Collection<?> original)
    {
        return (original == null) ? null : new CollectionContainer(original);
    }
}
