/*
 * Serves the roles of one user account named by the path's "name" tag. GET returns the account
 * with only its roles tag, PUT replaces the assigned roles with those in the request body, POST
 * adds the body's roles to the existing ones, and DELETE removes one role named by a "role" tag.
 * Each method first fetches the account and throws NotFoundException when it is absent. GET, PUT
 * and POST throw BadRequestException when a "role" tag is present, while DELETE requires one.
 * Changes are saved by passing the Account's original back to updateUserAccount.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Account;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class AccountRolesRequest 
extends HandlerDescriptor<SecurityRootRouter> {
	/**
	 * Copy of the router's serialization properties with Account tagged by "roles". It is compiled
	 * once in the constructor and returned to every handler this descriptor creates.
	 */
	private final SerializationProps serprops;

	public AccountRolesRequest(
			SecurityRootRouter router, String sPathPattern) 
	throws IntrospectionException {
		super(router, sPathPattern);
		
		super.grantAll(PostBackServiceRequest.class);
		
		// Begin building serialization properties.
		serprops = new SerializationProps(this.router.serprops);
		
		// Populate tagprops.
		serprops.tagProps(
				Account.class,
				new String[]{"roles"});
		
		// Now compile all of these into a SerializationProps instance.
		serprops.compile();
	}

	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler extends RequestHandler<AccountRolesRequest> {
		private IFMESecurityManager security;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			return AccountRolesRequest.this.serprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp)
				throws FMEWebServiceException {
			// Only the manager is cached; each method looks up the account itself from the "name"
			// tag.
			this.security = this.getSecurityManager();
		}

		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response)
				throws FMEServerException, ServiceResponseException,
				BadRequestException, RequestException {
			String sAccountName = request.getTag("name");
			IFMEUserAccount original = this.security.getUserAccount(sAccountName);
			if (original == null) {
				throw new NotFoundException(sAccountName);
			} 
			
			Account account = new Account(original);

			// Role-specific GET is not offered; only the whole role list is returned.
			if (request.hasTag("role")) {
				throw new BadRequestException();
			} else {
				response.mergeProperties(account);
			}
		}
		
		@Override
		protected void doPut(IServiceRequest request, IServiceResponse response) 
		throws FMEServerException, ServiceResponseException, 
		IntrospectionException, InvocationTargetException, 
		IllegalAccessException, JSONException, NotFoundException,
		BadRequestException, ServiceRequestException {
			String sAccountName = request.getTag("name");
			IFMEUserAccount original = this.security.getUserAccount(sAccountName);
			if (original == null) {
				throw new NotFoundException(sAccountName);
			} 
			
			if (request.hasTag("role")) {
				throw new BadRequestException();
			} else {
				// Clearing before loadNode makes the body's roles the complete set, so PUT
				// replaces rather than merges.
				Account account = new Account(original);
				account.clearRoles();
				request.loadNode("roles", account);
				
				this.security.updateUserAccount(account.getOriginal());
				
				response.mergeProperties(account);
			}
		}

		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) 
		throws FMEServerException, ServiceResponseException, 
		IntrospectionException, InvocationTargetException, 
		IllegalAccessException, ResourceExistsException, 
		BadRequestException, ServiceRequestException, NotFoundException {
			String sAccountName = request.getTag("name");
			IFMEUserAccount original = this.security.getUserAccount(sAccountName);
			if (original == null) {
				throw new NotFoundException(sAccountName);
			} 
			
			if (request.hasTag("role")) {
				throw new BadRequestException();
			} else {
				// The assigned roles are copied before the Account is cleared, so the union below
				// keeps them. For example, assigned {a, b} plus body {b, c} gives {a, b, c}, and
				// the set drops the duplicate b.
				Set<String> setRoles = new HashSet<String>(original.getAssignedUserRoles());
				Account account = new Account(original);
				account.clearRoles();
				request.loadNode("roles", account);
				setRoles.addAll(account.getRoles());
				account.setRoles(setRoles);
				
				this.security.updateUserAccount(account.getOriginal());
				
				response.mergeProperties(account);
			}
		}

		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) 
		throws ServiceResponseException, FMEServerException, RequestException {
			String sAccountName = request.getTag("name");
			IFMEUserAccount original = this.security.getUserAccount(sAccountName);
			if (original == null) {
				throw new NotFoundException(sAccountName);
			} 
			
			if (request.hasTag("role")) {
				String sRoleName = request.getTag("role");
				Account account = new Account(original);
				// removeRole returns false when the account lacks that role, which becomes
				// NotFoundException. On success the reply is 204 with no body.
				if (account.removeRole(sRoleName)) {
					this.security.updateUserAccount(account.getOriginal());
					response.setStatus(204);
				} else {
					//If the request was for a specific role delete, and 
					//the resource wasn't there to delete, then that's not found.
					throw new NotFoundException(sRoleName);
				}
			} else {
				//Unassigning all roles at once is not supported.
				throw new BadRequestException();
			}
		}
	}
}
