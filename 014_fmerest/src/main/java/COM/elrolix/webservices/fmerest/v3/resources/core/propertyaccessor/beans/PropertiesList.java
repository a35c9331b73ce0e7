/*
 * Presents any collection of IFMEProperty as TreeProperty beans. It is marshalled as "properties",
 * with each element wrapped as "property", so no element carries its category.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

/**
 * Marshall a generic Collection<IFMEProperty>
 */
@Marshal(name = "properties")
@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
public class PropertiesList extends FilteredCollection<TreeProperty, IFMEProperty> {

    protected PropertiesList(Collection<IFMEProperty> orig) {
        super(orig);
    }

    /**
     * Gives null for a null source collection rather than an empty list.
     */
    public static PropertiesList create(Collection<IFMEProperty> orig) {
        return orig == null ? null : new PropertiesList(orig);
    }

    /**
     * A null source element becomes a null element, because TreeProperty.create gives null for
     * null.
     */
    @Override
    protected TreeProperty form(IFMEProperty object) {
        return TreeProperty.create(object);
    }
}
