/*
 * Presents a list of server categories as Category beans. The collection's form method passes the
 * security manager and permissions metadata given at creation to Category.wrap for each element.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.business.SecurityPermissionsMeta;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Category;

import java.util.Collection;
import java.util.List;

public class Categories {

	private final List<IFMECategory> categories;
	private final IFMESecurityManager security;
	private final SecurityPermissionsMeta spm;

	private Categories(IFMESecurityManager security, SecurityPermissionsMeta spm, List<IFMECategory> categories) {
		super();
		this.security = security;
		this.categories = categories;
		this.spm = spm;
	}

	static public Categories fromList(IFMESecurityManager security, SecurityPermissionsMeta spm, List<IFMECategory> originals) {
		return new Categories(security, spm,originals);
	}

	@Wrapped(child = "category", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<Category> getCategories() {
		return new FilteredCollection<Category, IFMECategory>(categories) {

			@Override
			protected Category form(IFMECategory object) {
				// form declares no checked exception, so an FMEServerException from wrapping is
				// rethrown unchecked and reaches whatever code walks the collection.
				try {
					return Category.wrap(security,spm,object);
				} catch (FMEServerException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}
}
