package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.CategoryLite;

import java.util.List;

/**
 * Wraps a list of CategoryLite objects in a custom marshaller element.
 * This class is wrapped with the elementName 'categories'.
 */
@Marshal(name = "categories")
@Wrapped(child = "category", dialect = SyntaxDialect.CollectionWrapped)
public class CategoryLiteList extends FilteredCollection<CategoryLite, IFMECategory> {
    private CategoryLiteList(List<IFMECategory> categories) {
        super(categories);
    }

    /**
     * Creates a category lite list.
     *
     * @param originals List of category objects to wrap in the container of CategoryLite objects.
     */
    public static CategoryLiteList create(List<IFMECategory> originals) {
        // No connection is needed here, unlike CategoryList, because each item is built from the
        // category alone.
        return new CategoryLiteList(originals);
    }

    //
    // Implementation Details
    //
    @Override
    protected CategoryLite form(IFMECategory object) {
        // No checked exception can come from this call, so no try block is needed here, unlike
        // CategoryList.
        return CategoryLite.create(object);
    }
}
