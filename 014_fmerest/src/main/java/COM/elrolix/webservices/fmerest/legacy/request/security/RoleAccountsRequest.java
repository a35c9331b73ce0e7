/*
 * Serves the account list of one user role. GET returns the role, PUT loads the body's accounts
 * node into it, POST adds accounts and DELETE removes one named account. Init reads the role name
 * from the path and wraps the stored role, giving NotFound when there is none, so every do-method
 * works on that wrapper. Each change is saved by passing the wrapper's underlying role to
 * updateUserRole, and the reply then shows the wrapper.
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
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Role;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

class RoleAccountsRequest extends HandlerDescriptor<SecurityRootRouter> {

    private final SerializationProps serprops;

    public RoleAccountsRequest(SecurityRootRouter parent, String sPathPattern) throws IntrospectionException {
        super(parent, sPathPattern);

        super.grantAll(PostBackServiceRequest.class);

        serprops = new SerializationProps(router.serprops);
        // Only the role's accounts property is tagged for output.
        serprops.tagProps(Role.class, "accounts");

        serprops.compile();
    }

    @Override
    protected RequestHandler createHandler() {
        return new Handler();
    }

    private class Handler extends RequestHandler<RoleAccountsRequest> {

        private IFMESecurityManager security;
        private Role role;
        /**
         * Role name from the path's name tag, also used as the NotFound text.
         */
        private String name;

        @Override
        protected SerializationProps chooseSerializationProps(IServiceRequest request) {
            return serprops;
        }

        @Override
        protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException, FMEServerException, NotFoundException {
            security = getSecurityManager();
            name = sreq.getTag("name");
            // A null wrapper means no user role has that name.
            role = Role.wrap(security.getUserRole(name));
            if (role == null) {
                throw new NotFoundException(name);
            }
        }

        @Override
        protected void doGet(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, BadRequestException, RequestException {
            if (!request.hasTag("account")) {
                response.mergeProperties(role);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doPut(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {
            if (!request.hasTag("account")) {
                // PUT loads the body's accounts node straight into the stored role before saving
                // it.
                request.loadNode("accounts", role);
                security.updateUserRole(role.getOriginal());
                response.mergeProperties(role);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doPost(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException {
            if (!request.hasTag("account")) {
                // Scratch role for the body; this local shadows the field, hence the explicit
                // this.role below, and only its accounts are passed to addAccounts on the stored
                // role.
                Role role = Role.create(security);
                request.loadNode("accounts", role);
                this.role.addAccounts(role.getAccounts());
                security.updateUserRole(this.role.getOriginal());
                response.mergeProperties(this.role);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doDelete(final IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
            if (request.hasTag("account")) {
                String sAccountName = request.getTag("account");
                // A false result means the role had no such account; nothing is saved then and
                // NotFound follows, while success answers 204.
                if (!role.removeAccount(sAccountName)) {
                    throw new NotFoundException(sAccountName);
                }
                security.updateUserRole(role.getOriginal());
                response.setStatus(204);
            } else {
                throw new UnsupportedOperationException();
            }
        }
    }

}
