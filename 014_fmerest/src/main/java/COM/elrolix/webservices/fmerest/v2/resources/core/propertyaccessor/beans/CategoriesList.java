/*
 * Lists every category of an FME property accessor as Category objects: the accessor's category
 * names feed the FilteredCollection, and form turns each name into a Category bound to the same
 * accessor. create returns null for a null accessor instead of building an empty list.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

@Marshal(name = "categories")
@Wrapped(child = "category",
		 dialect = SyntaxDialect.CollectionWrapped)
public class CategoriesList extends FilteredCollection<Category, String> {
	private final IFMEPropertyAccessor original;
	
	protected CategoriesList (IFMEPropertyAccessor propacc) {
		super (propacc.getAllPropertyCategories());
		this.original = propacc;
	}
	
	public static CategoriesList create (IFMEPropertyAccessor propacc) {
		return propacc == null ? null : new CategoriesList (propacc);
	}

	@Override
	protected Category form (String object) {
		return Category.create (object, original);
	}
}
