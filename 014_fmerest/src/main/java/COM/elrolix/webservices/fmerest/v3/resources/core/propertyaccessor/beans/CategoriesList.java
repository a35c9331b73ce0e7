/*
 * Presents the category names of a property accessor as a collection of Category beans. It is
 * marshalled as "categories", with each element wrapped as "category". The category names go to
 * the FilteredCollection base, and form maps each name, together with the same accessor, to a
 * Category.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

@Marshal(name = "categories")
@Wrapped(child = "category", dialect = SyntaxDialect.CollectionWrapped)
public class CategoriesList extends FilteredCollection<Category, String> {

    private final IFMEPropertyAccessor original;

    protected CategoriesList(IFMEPropertyAccessor propacc) {
        super(propacc.getAllPropertyCategories());
        original = propacc;
    }

    /**
     * Gives null for a null accessor, so callers must check before marshalling.
     */
    public static CategoriesList create(IFMEPropertyAccessor propacc) {
        return propacc == null ? null : new CategoriesList(propacc);
    }

    /**
     * Category.create gives null for a null name, so a null category name becomes a null element.
     */
    @Override
    protected Category form(String object) {
        return Category.create(object, original);
    }
}
