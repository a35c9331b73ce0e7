/*
 * Presents server categories as a marshalled "categories" collection of Category beans. Each bean
 * is built with the connection and permission metadata stored when the list is made. Unlike the
 * account and role lists, create does not check its input for null and passes the list straight to
 * the superclass.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v2.resources.security.business.SecurityPermissionsMeta;

import java.util.List;

@Marshal(name = "categories")
@Wrapped(child = "category", dialect = SyntaxDialect.CollectionWrapped)
public class CategoryList extends FilteredCollection<Category, IFMECategory> {
    /**
     * Stored only so they can be passed to each Category.create call in form.
     */
    private final CoreConnection security;
    private final SecurityPermissionsMeta spm;

    private CategoryList(CoreConnection security, SecurityPermissionsMeta spm, List<IFMECategory> categories) {
        super(categories);
        this.security = security;
        this.spm = spm;
    }

    public static CategoryList create(CoreConnection conn, SecurityPermissionsMeta spm, List<IFMECategory> originals) {
        return new CategoryList(conn, spm, originals);
    }

    @Override
    protected Category form(IFMECategory object) {
        // Category.create throws the checked FMEServerException, which form cannot declare, so it
        // is rethrown inside a RuntimeException with the original as its cause.
        try {
            return Category.create(security, spm, object);
        } catch (FMEServerException e) {
            throw new RuntimeException(e);
        }
    }
}
