/*
 * Serves REST requests to list, read, create, update and delete user accounts through the security
 * manager that init stores on each handler. The descriptor builds two output settings once: a full
 * one and a lighter one that hides each account's roles, which the handler picks only for a GET of
 * the whole collection. Create and update follow the same steps: load the body's "account" node
 * into an Account bean, validate it with a shared role check, then check existence before writing
 * to the security manager. The handler also registers itself as the serializer callback, so
 * Account objects it serializes lose their password entry.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.ISerializerCallback;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.marshaling.writer.SerializeException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Account;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections.Accounts;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class AccountsRequest extends HandlerDescriptor<SecurityRootRouter> {
	
	/**
	 * serprops is the full output setting; serliteprops is derived from it, hides the roles
	 * property of Account, and is used only for collection listings.
	 */
	private final SerializationProps serprops, serliteprops;
	
	public AccountsRequest(SecurityRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		super.grantAll(PostBackServiceRequest.class);
		
		serprops = new SerializationProps(router.serprops);
		serprops.tagClasses(Account.class, Accounts.class);
		
		// Created after tagClasses, so the lite settings are built from the already tagged full
		// settings; both are compiled only once all their changes are made.
		serliteprops = new SerializationProps(serprops);
		serliteprops.hideProps(Account.class, "roles");
		
		serprops.compile();
		serliteprops.compile();
	}

	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	/**
	 * Holds the per-request logic; the security field is set in init and used by every do-method,
	 * so init has to run before them.
	 */
	private class Handler extends RequestHandler<AccountsRequest> implements ISerializerCallback {
		
		private IFMESecurityManager security;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			// Example: a GET with no name tag (the collection) gets serliteprops, so roles are
			// left out; a GET with a name, and any other method, gets serprops.
			return (!request.hasTag("name") && request.getMethod() == RequestMethod.GET ? serliteprops : serprops);
		}

		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {
			security = getSecurityManager();
			// Registering this handler as the callback sends serialized values through handleType
			// below, where account passwords are removed.
			sresp.getSerializer().setCallback(this);
		}

		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, RequestException {
			
			// With a name tag, one account is returned under "account"; without it, the list that
			// getUserAccounts returns for a null argument is merged into the top level of the
			// response.
			if( request.hasTag("name") ) {
				String sAccountName = request.getTag("name");
				if( !security.userAccountExists(sAccountName) )
					throw new NotFoundException(sAccountName);
				response.addNode("account", new Account(security.getUserAccount(sAccountName)));
			} else {
				response.mergeProperties(new Accounts(security.getUserAccounts(null)));
			}
		}
		
		/**
		 * Shared by doPut and doPost; it records one problem per bad role and never throws for
		 * them. An empty name is a pattern problem, and a non-empty name the security manager does
		 * not know is a dependency problem carrying that name, so roles ["", "x"] with x unknown
		 * give two problems.
		 */
		private void validateRoles(Account bean, List<Problem> problems) throws FMEServerException {
			for( String sRole: bean.getRoles() ) {
				
				if( sRole.isEmpty() ) {
					problems.add(Problem.of("role", Reason.pattern));
				} else if( !security.userRoleExists(sRole) ) {
					problems.add(Problem.of("role", sRole, Reason.dependency));						
				}
			}			
		}

		@Override
		protected void doPut(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {
			
			// Updates need a name in the path, and the account must already exist; otherwise the
			// request fails before the body is read.
			if( !request.hasTag("name") )
				throw new BadRequestException();
			String sAccountName = request.getTag("name");
			
			if( !security.userAccountExists(sAccountName) )
				throw new NotFoundException(sAccountName);
			
			// Modify and validate.
			Account account = Account.clear(security.getUserAccount(sAccountName));
			// The body's "account" node is plucked into the bean that Account.clear built from the
			// stored account.
			request.pluckInto("account", account);
			
			validate(account, new CustomValidationStep<Account>() {
				// Renames are rejected: a name in the body that differs from the path name is
				// recorded as an immutable-name problem before the roles are checked.
				public void validate(Account bean, List<Problem> problems) throws FMEServerException {
				
					// Verify that name has conserved
					if( !sAccountName.equals(bean.getName()) ) {
						// user cannot rename
						problems.add(Problem.of("name", Reason.immutable));
					}
					
					validateRoles(bean, problems);
				}
			});
			
			// Update.
			if( security.userAccountExists(account.getName()) ) {
				// The store gets the original object behind the bean, and the account is then read
				// back so the response shows what was stored.
				security.updateUserAccount(account.getOriginal());
				response.addNode("account", Account.wrap(security.getUserAccount(account.getName())));				
			} else {
				// Reached if the account no longer exists at this second check.
				throw new NotFoundException(account.getName());
			}
		}

		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException {
			
			// Creation is only allowed on the collection path; a name tag means the request
			// addressed a single account.
			if( request.hasTag("name") )
				throw new BadRequestException();
			
			// Parse and validate.
			Account account = new Account(security.createUserAccount(null, null));
			request.pluckInto("account", account);
			
			validate(account, new CustomValidationStep<Account>() {
				public void validate(Account bean, List<Problem> problems) throws FMEServerException {
					validateRoles(bean, problems);
				}
			});
			
			// Create if it doesn't already exist.
			
			if( security.userAccountExists(account.getName()) ) {
				// An existing name is rejected with the stored account attached, so it is never
				// overwritten.
				throw new ResourceExistsException(account.getName(), new Account(security.getUserAccount(account.getName())));
			} else {
				security.addUserAccount(account.getOriginal());
			}
			
			// Response success.
			try {
				// The uri is built from the new name under the name tag; a URISyntaxException here
				// turns into a ServiceResponseException after the account has already been added.
				response.addNode("uri", generateURI(null, "name", account.getName()));
			} catch (URISyntaxException e) {
				throw new ServiceResponseException(e);
			}
			// 201 response with the created account bean in the body.
			response.setStatus(201);
			response.addNode("account", account);
		}

		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
			
			// Must supply name.
			if( !request.hasTag("name") )
				throw new BadRequestException();
			String sAccountName = request.getTag("name");
			
			// Remove.
			if( security.removeUserAccount(sAccountName) ) {
				// removeUserAccount's boolean decides the result: true gives 204 with no body, and
				// false means nothing was removed, which becomes not found.
				response.setStatus(204);				
			} else {
				throw new NotFoundException(sAccountName);
			}
		}

		// Serializer callbacks.
		public Object handleAccessorException(IllegalArgumentException e, Object object, String propertyName) throws IllegalArgumentException {
			// Each accessor handler rethrows its exception unchanged, so a reflection failure
			// while serializing aborts the response.
			throw e;
		}

		public Object handleAccessorException(IllegalAccessException e, Object object, String propertyName) throws IllegalAccessException {
			throw e;
		}

		public Object handleAccessorException(InvocationTargetException e, Object object, String propertyName) throws InvocationTargetException {
			throw e;
		}

		/**
		 * Values of unsupported types are passed through as they are instead of failing.
		 */
		public Object handleUnsupportedType(Object object) throws IllegalArgumentException {
			return object;
		}

		@Override
		public Object handleType(Object original, Object ret) throws JSONException, SerializeException {
			// Any Account that serializes to a JSONObject loses its password key, whichever
			// settings were chosen; the cast assumes that result type.
			if( original instanceof Account ) {
				JSONObject jsobj = (JSONObject)ret;
				jsobj.remove("password");
			}
			return ret;
		}

		@Override
		public Object handlePropertyMapping(Object node, String sKey, Object original, Object retval) throws JSONException, SerializeException {
			// Property mappings are returned unchanged.
			return retval;
		}
	}
}
