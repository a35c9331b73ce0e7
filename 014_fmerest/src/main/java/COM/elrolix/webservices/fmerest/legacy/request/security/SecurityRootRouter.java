/*
 * Sets up the security part of the REST service: one set of serialization rules shared by its
 * handlers, and the list of handler descriptors that map path patterns to request classes. The
 * rules start as a copy of the base router's. They hide the wrapped original objects, the resource
 * ID and the rolePermissions properties from output, and are compiled once in the constructor.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RootRouter;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Account;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Category;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Resource;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Role;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections.Resources;

import java.beans.IntrospectionException;

public class SecurityRootRouter extends RootRouter {

	/**
	 * The field is package-visible so handlers such as RolesRequest and RootRequest can read or
	 * copy it; the initializer runs before the constructor body, so the field exists when the
	 * constructor adds rules.
	 */
	final SerializationProps serprops = new SerializationProps(super.getSerializationProps());
	
	public SecurityRootRouter() throws IntrospectionException {
		serprops.tagClasses(Resource.class, Resources.class);
		serprops.hideProps(Resource.class, "original", "ID");
		serprops.hideProps(Account.class, "original");
		serprops.hideProps(Role.class, "original");
		serprops.hideProps(Category.class, "rolePermissions");
		serprops.hideProps(Resource.class, "rolePermissions");
		serprops.compile();
	}
	
	@Override
	protected HandlerDescriptor[] getRequestHandlers() {
		try {
			// Each call builds new descriptor instances, and each one is given this router and its
			// own path pattern.
			return new HandlerDescriptor[] {
					new RootRequest(this, "/"),
					new AccountsRequest(this, "/accounts/[ <name> ]"),
					new AccountPasswordRequest(this, "/accounts/[ <name> ]/password"),
					new AccountRolesRequest(this, "/accounts/[ <name >]/roles/[ <role> ]"),
					new RolesRequest(this, "/roles/[ <name> ]"),
					new RoleAccountsRequest(this, "/roles/[ <name >]/accounts/[ <account> ]"),
					new CategoriesRequest(this, "/categories/[ <category> ]"),
					new CategoryRolesRequest(this, "/categories/[ <category> ]/roles/[ <role> ]"),
					new CategoryRolePermissionsRequest(this, "/categories/[ <category> ]/roles/[ <role> ]/permissions/[ <permission> ]"),
					new CategoryResourcesRequest(this, "/categories/[ <category> ]/resources/[ <resource> ]"),
					new CategoryResourceRolesRequest(this, "/categories/[ <category> ]/resources/[ <resource> ]/roles/[ <role> ]"),
					new CategoryResourceRolePermissionsRequest(this, "/categories/[ <category> ]/resources/[ <resource> ]/roles/[ <role> ]/permissions/[ <permission> ]")
			};
		} catch (IntrospectionException e) {
			// Some descriptor constructors, such as the one in RolesRequest, declare
			// IntrospectionException; it is rethrown unchecked because this override declares no
			// checked exceptions.
			throw new IllegalArgumentException(e);
		}
	}
	
}
