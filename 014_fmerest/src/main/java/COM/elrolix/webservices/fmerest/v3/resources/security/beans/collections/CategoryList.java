package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityPermissionsMeta;

import java.util.List;

/**
 * Wraps a list of Category objects in a custom marshaller element.
 * This class is wrapped with the elementName 'categories'.
 */
@Marshal(name = "categories")
@Wrapped(child = "category", dialect = SyntaxDialect.CollectionWrapped)
public class CategoryList extends FilteredCollection<Category, IFMECategory> {
    private CategoryList(CoreConnection security,
                         SecurityPermissionsMeta spm,
                         List<IFMECategory> categories) {
        super(categories);

        // Kept for form, which needs the connection and the permission metadata to build every
        // Category.
        this.security = security;
        this.spm = spm;
    }

    /**
     * Creates a category list.
     *
     * @param originals List of category objects to wrap in the container of Category objects.
     */
    public static CategoryList create(CoreConnection conn,
                                      SecurityPermissionsMeta spm,
                                      List<IFMECategory> originals) {
        return new CategoryList(conn, spm, originals);
    }

    //
    // Implementation Details
    //

    @Override
    protected Category form(IFMECategory object) {
        try {
            // form declares no checked exception. A server failure while building one Category is
            // therefore rethrown unchecked, with the original as its cause.
            return Category.create(security, spm, object);
        } catch (FMEServerException e) {
            throw new RuntimeException(e);
        }
    }

    private final CoreConnection security;
    private final SecurityPermissionsMeta spm;
}
