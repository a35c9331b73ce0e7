/*
 * Serves the roles collection and single roles under the security router: GET lists roles or
 * returns one by name, POST creates a role from the request body, and DELETE removes one by name.
 * Each request gets a fresh Handler whose init stores the security manager that the do methods
 * then use. Two serialization settings are built once per descriptor and chosen per request, so
 * listings leave out each role's accounts.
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
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Role;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections.Roles;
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

class RolesRequest extends HandlerDescriptor<SecurityRootRouter> {
	
	/**
	 * Both settings derive from the router's settings; serliteprops is copied from serprops and
	 * then differs only in hiding Role accounts.
	 */
	private final SerializationProps serprops, serliteprops;
	
	public RolesRequest(SecurityRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		super.grantAll(PostBackServiceRequest.class);
		serprops = new SerializationProps(router.serprops);
		serprops.tagClasses(Role.class, Roles.class);
		// the lite variant leaves out each role's accounts, used for listings
		serliteprops = new SerializationProps(serprops);
		serliteprops.hideProps(Role.class, "accounts");
		// Both are compiled only after the lite copy has been taken and given its extra hide rule,
		// so each is compiled with its full set of rules.
		serprops.compile();
		serliteprops.compile();
	}

	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler extends RequestHandler<RolesRequest> {
		
		private IFMESecurityManager security;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			// The lite settings apply only to a GET without a name, which is the listing; a
			// single-role GET and the POST response keep accounts.
			return !request.hasTag("name") && request.getMethod() == RequestMethod.GET ? serliteprops : serprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {
			security = getSecurityManager();
		}
		
		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, RequestException {
			if(request.hasTag("name")) {
				String sRoleName = request.getTag("name");
				// Existence is checked before fetching, so an unknown name ends as a
				// NotFoundException carrying that name.
				if(!security.userRoleExists(sRoleName)) {
					throw new NotFoundException(sRoleName);
				}
				response.addNode("role", Role.wrap(security.getUserRole(sRoleName)));
			} else {
				response.mergeProperties(new Roles(security.getUserRoles(null)));
			}
		}
		
		/**
		 * Adds one problem per bad entry: an empty name gives a pattern problem, and a name with
		 * no existing account gives a dependency problem naming it; a name listed twice is checked
		 * and reported twice.
		 */
		private void validateAccounts(Role bean, List<Problem> problems) throws FMEServerException {
			for(String sAccount : bean.getAccounts()) {
				if(sAccount.isEmpty()) {
					problems.add(Problem.of("account", Reason.pattern));
				} else if(!security.userAccountExists(sAccount)) {
					problems.add(Problem.of("account", sAccount, Reason.dependency));
				}
			}
		}
		
		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException {
			// Creation is only allowed on the collection path; a POST to a named role is a bad
			// request.
			if(!request.hasTag("name")) {
				Role role = Role.create(security);
				request.pluckInto("role", role);
				// The custom step adds the account checks to the validation of the role plucked
				// from the body.
				validate(role, new CustomValidationStep<Role>() {
					@Override
					public void validate(Role bean, List<Problem> problems) throws FMEServerException {
						validateAccounts(bean, problems);
					}
				});
				// The duplicate check runs after validation; the exception carries the role
				// already stored under that name.
				if(security.userRoleExists(role.getName())) {
					throw new ResourceExistsException(role.getName(), Role.wrap(security.getUserRole(role.getName())));
				}
				security.addUserRole(role.getOriginal());
				// The role has already been added at this point, so a URI failure turns into a
				// ServiceResponseException without undoing the add.
				try {
					response.addNode("uri", generateURI(null, "name", role.getName()));
				} catch (URISyntaxException e) {
					throw new ServiceResponseException(e);
				}
				response.setStatus(201);
				response.addNode("role", role);
			} else {
				throw new BadRequestException();
			}
		}

		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
			if(request.hasTag("name")) {
				String sRoleName = request.getTag("name");
				// The boolean from removeUserRole decides the outcome: true gives status 204 with
				// no node added, and false gives a NotFoundException.
				if(security.removeUserRole(sRoleName)) {
					response.setStatus(204);
				} else {
					throw new NotFoundException(sRoleName);
				}
			} else {
				throw new BadRequestException();
			}
		}
		
	}
	
}
