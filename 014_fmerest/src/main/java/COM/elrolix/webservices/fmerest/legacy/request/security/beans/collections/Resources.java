/*
 * Presents a list of server application resources as Resource beans, optionally limited to one
 * category. getResources builds a FilteredCollection in which meetsCriteria decides which elements
 * count and form wraps each one with Resource.wrap.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Resource;

import java.util.Collection;
import java.util.List;

public class Resources {

	private final List<IFMEApplicationResource> resources;
	/**
	 * Null means no category filter.
	 */
	private final String category;
	private final IFMESecurityManager security;

	private Resources(IFMESecurityManager security, List<IFMEApplicationResource> resources) {
		this(security,null,resources);
	}

	private Resources(IFMESecurityManager security, String sCategoryFilter, List<IFMEApplicationResource> resources) {
		super();
		this.security = security;
		this.category = sCategoryFilter;
		this.resources = resources;
	}

	static public Resources create(IFMESecurityManager security, List<IFMEApplicationResource> resources) {
		return new Resources(security,resources);
	}

	static public Resources create(IFMESecurityManager security, String sCategoryFilter, List<IFMEApplicationResource> resources) {
		return new Resources(security,sCategoryFilter,resources);
	}

	
	@Wrapped(child = "resource", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<Resource> getResources() {
		return new FilteredCollection<Resource, IFMEApplicationResource>(resources) {

			@Override
			protected Resource form(IFMEApplicationResource object) {
				return Resource.wrap(security,object);
			}
			
			@Override
			protected boolean meetsCriteria(IFMEApplicationResource search) {
				// Exact, case-sensitive match: filter "Ops" keeps a resource whose category is
				// "Ops" and drops one whose category is "ops" or null.
				return category == null || category.equals(search.getCategory());
			}
		};
	}
}
