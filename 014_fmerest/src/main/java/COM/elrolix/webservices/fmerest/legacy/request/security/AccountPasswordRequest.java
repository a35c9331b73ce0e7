/*
 * Handles requests on one user account's password. init takes the security manager and the account
 * name from the path's "name" tag, and throws NotFoundException for an unknown account. doPut uses
 * those fields: it reads the "old" and "new" parameters and asks the security manager to change
 * the password. It answers 204 with no body on success, or throws BadRequestException when the
 * update returns false. Serialization uses the router's shared properties.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

class AccountPasswordRequest 
extends HandlerDescriptor<SecurityRootRouter> {

	protected AccountPasswordRequest(
			SecurityRootRouter router, String sPathPattern) {
		super(router, sPathPattern);
		
		super.grantAll(PostBackServiceRequest.class);
	}

	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler
	extends RequestHandler<AccountPasswordRequest> {
		/**
		 * Set by init and read by doPut, together with name; one Handler instance carries both.
		 */
		private IFMESecurityManager security;
		private String name;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			return AccountPasswordRequest.this.router.serprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp)
				throws FMEWebServiceException, FMEServerException, RequestException {
			this.security = this.getSecurityManager();
			this.name = sreq.getTag("name");
			if (this.security.userAccountExists(this.name) == false) {
				throw new NotFoundException(name);
			}
		}
		
		@Override
		protected void doPut(IServiceRequest request, IServiceResponse response)
				throws FMEServerException, ServiceResponseException,
				IntrospectionException, InvocationTargetException,
				IllegalAccessException, JSONException, NotFoundException,
				BadRequestException, ServiceRequestException {
			
			String sOld = request.getParameter("old");
			String sNew = request.getParameter("new");
			// The arguments go in the order new password, account name, old password. A false
			// result becomes BadRequestException.
			if (this.security.updateUserAccountPassword(
					sNew, this.name, sOld) == false) {
				throw new BadRequestException();
			}
			
			response.setStatus(204);//204 = No content
		}

	}
}
