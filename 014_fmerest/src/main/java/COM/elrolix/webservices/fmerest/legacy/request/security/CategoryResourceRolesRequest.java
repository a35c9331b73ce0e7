/*
 * Exposes the roles of one application resource in a category, addressed by the category and
 * resource tags with an optional role tag. init wraps the resource from the security manager once
 * and fails as not found if it is absent; the do-methods read and change that wrapped resource.
 * GET returns one role's permissions or the whole resource, DELETE removes one named role, PUT
 * loads the body over the resource, and POST appends the roles from the body. Each successful
 * write sends resource.getOriginal() to the security manager, and PUT and POST then read the
 * resource again for the response.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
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

class CategoryResourceRolesRequest extends HandlerDescriptor<SecurityRootRouter> {

	/**
	 * A single setting used for every method; it tags the roles property of Resource and the
	 * RolePermissions class.
	 */
	private final SerializationProps serprops;
	
	
	protected CategoryResourceRolesRequest(SecurityRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		super.grantAll(PostBackServiceRequest.class);
		
		serprops = new SerializationProps(router.serprops);
		serprops.tagProps(Resource.class, "roles");
		serprops.tagClass(RolePermissions.class);
		serprops.compile();
	}

	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler extends RequestHandler<CategoryResourceRolesRequest> {
		
		private IFMESecurityManager security;
		private Resource resource;
		/**
		 * name holds the resource tag and category the category tag; id is the ID read from the
		 * wrapped resource in init and is used when a later re-read finds nothing.
		 */
		private String name, category, id;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			return serprops;
		}

		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException, FMEServerException, RequestException {
			security = getSecurityManager();
			category = sreq.getTag("category");
			name = sreq.getTag("resource");
			
			// A null from wrap means there is no such resource; the error names it as
			// category/name, for example "cat/res".
			resource = Resource.wrap(security, security.getApplicationResource(category, name));
			if( resource == null )
				throw new NotFoundException(category+'/'+name);
			id = resource.getID();
		}

		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, BadRequestException, RequestException {
			// A role tag selects that role's permissions, and a missing role gives not found;
			// without the tag, the whole resource is merged into the top level of the response.
			if( request.hasTag("role") ) {
				
				String sRoleName = request.getTag("role");
				RolePermissions role = resource.getRolePermissions(sRoleName);
				if( role == null )
					throw new NotFoundException(sRoleName);
				response.mergeProperties(role);
			} else {

				response.mergeProperties(resource);
			}
		}

		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
			// DELETE needs a role tag; without one the request is rejected.
			if( request.hasTag("role") ) {
				
				String sRoleName = request.getTag("role");
				
				// removeRole's boolean chooses between storing with a 204 answer and not found.
				if( resource.removeRole(sRoleName) ) {
					security.updateApplicationResource(resource.getOriginal());
					response.setStatus(204);				
				} else {
					throw new NotFoundException(sRoleName);
				}
			} else {
			
				throw new UnsupportedOperationException();
			}
		}

		@Override
		protected void doPut(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, BadRequestException, ServiceRequestException, NotFoundException {
			if( !request.hasTag("role") ) {

				// PUT loads the body's "resource" node onto the current wrapped resource, stores
				// it, then wraps it again from the store; a null re-read becomes not found under
				// the id captured in init.
				request.loadNode("resource", resource);
				security.updateApplicationResource(resource.getOriginal());
				resource = Resource.wrap(security, security.getApplicationResource(category, name));
				if( resource != null )
					response.mergeProperties(resource);
				else
					throw new NotFoundException(id);
				
			} else {
			
				throw new UnsupportedOperationException();
			}
		}

		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException {
			if( !request.hasTag("role") ) {
				
				// POST builds a separate Resource from the body, and only its roles are added to
				// the current one; no other data from that bean is used.
				Resource newResource = Resource.create(security);
				request.loadNode("resource", newResource);
				resource.addRoles(newResource.getRoles());
				
				security.updateApplicationResource(resource.getOriginal());
				// Read again as in PUT, so the response reflects the stored resource.
				resource = Resource.wrap(security, security.getApplicationResource(category, name));
				if( resource != null )
					response.mergeProperties(resource);
				else
					throw new NotFoundException(id);
					
			} else {
			
				throw new UnsupportedOperationException();				
			}
		}
	}	
}
