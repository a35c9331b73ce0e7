/*
 * Narrows a collection of core named connections to those whose family matches a given type and
 * whose kind appears in a list of categories, passing the matching items through unchanged.
 * FilteredCollection receives the source collection, and this class supplies the form and
 * meetsCriteria hooks. Instances come only from create, which yields null for a null source
 * collection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMEBasicConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEDatabaseConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Connection;
import COM.elrolix.fmeserver.api.namedconnection.IFMETokenConnection;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.NamedConnectionConstants.NamedConnectionType;

import java.util.Collection;
import java.util.List;

/**
 * Filters fme server core 'IFMENamedConnection' objects by type and category.
 */
@Marshal
public class FilteredNamedConnectionsList extends FilteredCollection<IFMENamedConnection, IFMENamedConnection>
{
    private final String type_;
    private final List<NamedConnectionType> categories_;

    private FilteredNamedConnectionsList(Collection<IFMENamedConnection> orig, List<NamedConnectionType> category,
            String type)
    {
        super(orig);

        categories_ = category;
        type_ = type;
    }

    @Override
    protected IFMENamedConnection form(IFMENamedConnection object)
    {
        // Items are not converted; each connection that is kept is the core object itself.
        return object;
    }

    @Override
    protected boolean meetsCriteria(IFMENamedConnection search)
    {
        NamedConnectionType searchType;

        // Family is compared ignoring case, so type "postgresql" matches family "PostgreSQL"; a
        // null type_ matches nothing, because equalsIgnoreCase(null) is false.
        if (!(search.getFamily().equalsIgnoreCase(type_)))
        {
            return false;
        }

        // The checks run in this order, and the first match decides the category; a connection of
        // any other interface is rejected.
        if (search instanceof IFMEBasicConnection)
        {
            searchType = NamedConnectionType.BASIC;
        }
        else if (search instanceof IFMETokenConnection)
        {
            searchType = NamedConnectionType.TOKEN;
        }
        else if (search instanceof IFMEOAuthV2Connection)
        {
            searchType = NamedConnectionType.OAUTH;
        }
        else if (search instanceof IFMEDatabaseConnection)
        {
            searchType = NamedConnectionType.DATABASE;
        }
        else
        {
            return false;
        }

        // For example, with categories [DATABASE], a database connection of the right family is
        // kept, but a basic one of the same family is not.
        return categories_.contains(searchType);
    }

    /**
     * Creates a new FilteredNamedConnectionsList.
     * @return A new FilteredNamedConnectionsList instance. null is returned when the IFMENamedConnection collection
     *         is null.
     */
    public static FilteredNamedConnectionsList create(Collection<IFMENamedConnection> col, List<NamedConnectionType> category,
            String type)
    {
        return col == null ? null : new FilteredNamedConnectionsList(col, category, type);
    }
}
