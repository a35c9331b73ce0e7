/*
 * Exposes the permissions one role holds on one application resource in a category, addressed by
 * the category, resource and role tags. init fetches the security manager and
 * SecurityPermissionsMeta, stores the tags and calls refresh, which wraps the resource and picks
 * out the role's RolePermissions, failing as not found if either is absent; the do-methods then
 * work on those fields. GET, POST and PUT act on the role as a whole, while DELETE removes one
 * named permission, and each successful write sends the resource's original object back to the
 * security manager.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.business.SecurityPermissionsMeta;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Resource;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections.RolePermissions;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

class CategoryResourceRolePermissionsRequest extends HandlerDescriptor<SecurityRootRouter> {

	/**
	 * A single setting used for every method; it tags the permissions property of RolePermissions.
	 */
	private final SerializationProps serprops;
	
	
	public CategoryResourceRolePermissionsRequest(SecurityRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		super.grantAll(PostBackServiceRequest.class);
		
		serprops = new SerializationProps(router.serprops);
		serprops.tagProps(RolePermissions.class, "permissions");
		serprops.compile();
	}

	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler extends RequestHandler<CategoryResourceRolePermissionsRequest> {
		private IFMESecurityManager security;
		private SecurityPermissionsMeta spm;
		/**
		 * Path tags captured in init; id joins category and resource with a slash, so "cat" and
		 * "res" give "cat/res", and it names the missing resource in errors.
		 */
		private String categoryName, resourceName, roleName;
		private String id;
		
		/**
		 * Both are replaced on each refresh; role is taken from resource, and writes modify role
		 * and then call updateApplicationResource with resource.getOriginal().
		 */
		private Resource resource;
		private RolePermissions role;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			return serprops;
		}

		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException, FMEServerException, NotFoundException {

			security = getSecurityManager();
			spm = SecurityPermissionsMeta.acquireSingleton(security, sreq.getHttpServletRequest());
			
			categoryName = sreq.getTag("category");
			resourceName = sreq.getTag("resource");
			id = categoryName + '/' + resourceName;
			roleName = sreq.getTag("role");
			
			// Loads resource and role; if either is missing, the request ends here as not found.
			refresh();
		}
		
		private void refresh() throws FMEServerException, NotFoundException {
			// The wrapped resource is null-checked first and the role is then looked up in it, so
			// the two not-found cases report the resource id and the role name respectively.
			resource = Resource.wrap(security, security.getApplicationResource(categoryName, resourceName));
			if( resource == null )
				throw new NotFoundException(id);
			
			role = resource.getRolePermissions(roleName);
			if( role == null )
				throw new NotFoundException(roleName);
		}
		
		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, BadRequestException, RequestException {
			// Only the role-level form is served for GET, POST and PUT; a request that names a
			// single permission gets UnsupportedOperationException.
			if( !request.hasTag("permission") ) {

				response.mergeProperties(role);
			} else {

				throw new UnsupportedOperationException();
			}
		}

		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException {
			if( !request.hasTag("permission") ) {

				// Add the permissions from the request node.
				RolePermissions newRole = RolePermissions.create(roleName);
				request.loadNode("role", newRole);
				role.addPermissions(newRole.getPermissions());

				security.updateApplicationResource(resource.getOriginal());
				// refresh reloads resource and role after storing, so the response shows the
				// stored state.
				refresh();
				response.mergeProperties(role);
				
			} else {
				
				throw new UnsupportedOperationException();				
			}
		}

		@Override
		protected void doPut(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {
			// PUT loads the body's "role" node directly into the current role instead of
			// appending, then stores and reloads in the same way as POST.
			if( !request.hasTag("permission") ) {

				// Update the role from the request node.
				request.loadNode("role", role);
				
				security.updateApplicationResource(resource.getOriginal());
				refresh();
				response.mergeProperties(role);
			} else {
			
				throw new UnsupportedOperationException();				
			}
		}

		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
			// DELETE works only at permission level; without a permission tag the request is
			// rejected.
			if( request.hasTag("permission") ) {
				
				String sPermissionName = request.getTag("permission");
				// removePermission's boolean decides the result: true stores the resource and
				// answers 204, and false means the permission was not there, which becomes not
				// found.
				if( role.removePermission(sPermissionName) ) {
					security.updateApplicationResource(resource.getOriginal());
					response.setStatus(204);
				} else {
					throw new NotFoundException(sPermissionName);
				}
			} else {
			
				throw new UnsupportedOperationException();
			}
		}
	}
}
