/*
 * Serves the role list of one security category. GET returns the category with its roles, PUT
 * loads the body into it, POST adds roles and DELETE removes one named role. Init looks up the
 * category and wraps it with the shared permission metadata, so a request for an unknown category
 * ends with NotFound before any do-method body runs. Changes are made on the wrapped category and
 * saved by passing its underlying category to updateCategory, and the reply shows that same
 * in-memory object.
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
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Category;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections.RolePermissions;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

class CategoryRolesRequest extends HandlerDescriptor<SecurityRootRouter> {

    private final SerializationProps serprops;

    public CategoryRolesRequest(SecurityRootRouter parent, String sPathPattern) throws IntrospectionException {
        super(parent, sPathPattern);

        super.grantAll(PostBackServiceRequest.class);

        serprops = new SerializationProps(router.serprops);
        serprops.tagClass(RolePermissions.class);
        serprops.tagProps(Category.class, "roles");

        serprops.compile();
    }

    @Override
    protected RequestHandler createHandler() {
        return new Handler();
    }

    private class Handler extends RequestHandler<CategoriesRequest> {

        private IFMESecurityManager security;
        /**
         * Permission metadata needed both to wrap the stored category and to build the scratch
         * category in POST.
         */
        private SecurityPermissionsMeta spm;
        private String name;
        private Category category;

        @Override
        protected SerializationProps chooseSerializationProps(IServiceRequest request) {
            return serprops;
        }

        @Override
        protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException, FMEServerException, NotFoundException {
            security = getSecurityManager();
            spm = SecurityPermissionsMeta.acquireSingleton(security, sreq.getHttpServletRequest());
            name = sreq.getTag("category");
            // A null wrapped category means the name matched no category and is reported as
            // NotFound with that name.
            category = Category.wrap(security, spm, security.getCategory(name));
            if (category == null) {
                throw new NotFoundException(name);
            }
        }

        @Override
        protected void doGet(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, BadRequestException, RequestException {
            if (!request.hasTag("role")) {
                response.mergeProperties(category);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doPut(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {
            if (!request.hasTag("role")) {
                // PUT writes the body's category node into the current category, not into a fresh
                // one as POST does.
                request.pluckInto("category", category);
                // acquireIFMECategory gives the manager the category behind the wrapper, which
                // carries the change just loaded.
                security.updateCategory(category.acquireIFMECategory());
                response.mergeProperties(category);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doPost(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException {
            if (!request.hasTag("role")) {
                // POST plucks the body into a scratch category and hands only its roles to
                // addRoles on the stored category; no other field from the body reaches it.
                Category newRoles = Category.createObject(security, spm);
                request.pluckInto("category", newRoles);
                category.addRoles(newRoles.getRoles());
                security.updateCategory(category.acquireIFMECategory());
                response.mergeProperties(category);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doDelete(final IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
            if (request.hasTag("role")) {
                String sRoleName = request.getTag("role");
                // A false result means the category has no role of that name; nothing is saved
                // then and NotFound follows.
                if (!category.removeRole(sRoleName)) {
                    throw new NotFoundException(sRoleName);
                }

                security.updateCategory(category.acquireIFMECategory());
                // The change is saved only after the removal succeeded, and the reply is 204 with
                // no body.
                response.setStatus(204);
            } else {
                throw new UnsupportedOperationException();
            }
        }
    }

}
