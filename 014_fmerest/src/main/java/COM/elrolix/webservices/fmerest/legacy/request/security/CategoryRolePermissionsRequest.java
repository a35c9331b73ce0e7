/*
 * Serves the permission list of one role within a security category. GET returns it, POST adds
 * permissions, PUT loads the body into it and DELETE removes one named permission. Init runs
 * refresh, which wraps the path category with the shared permission metadata and picks out the
 * role's permissions, failing with NotFound when either is missing. Each change is made on the
 * role object and saved by updating the whole category it came from; POST and PUT then refresh, so
 * the reply shows the stored state.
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

class CategoryRolePermissionsRequest extends HandlerDescriptor<SecurityRootRouter> {

    private final SerializationProps serprops;

    public CategoryRolePermissionsRequest(SecurityRootRouter parent, String sPathPattern) throws IntrospectionException {
        super(parent, sPathPattern);

        super.grantAll(PostBackServiceRequest.class);

        serprops = new SerializationProps(router.serprops);
        // Only the role's permissions property is tagged for output.
        serprops.tagProps(RolePermissions.class, "permissions");

        serprops.compile();
    }

    @Override
    protected RequestHandler createHandler() {
        return new Handler();
    }

    private class Handler extends RequestHandler<CategoryRolePermissionsRequest> {

        private IFMESecurityManager security;
        /**
         * Path tags set once in init and reused by every refresh.
         */
        private String categoryName;
        /**
         * Wrapped category that owns role; changes to role are saved through it, never through the
         * role alone.
         */
        private Category category;

        private String roleName;
        private RolePermissions role;

        /**
         * Permission metadata from acquireSingleton, needed each time the category is wrapped.
         */
        private SecurityPermissionsMeta spm;

        @Override
        protected SerializationProps chooseSerializationProps(IServiceRequest request) {
            return serprops;
        }

        @Override
        protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException, FMEServerException, RequestException {
            security = getSecurityManager();

            categoryName = sreq.getTag("category");
            roleName = sreq.getTag("role");

            spm = SecurityPermissionsMeta.acquireSingleton(security, sreq.getHttpServletRequest());
            refresh();
        }

        /**
         * Re-reads category and role from the manager. The category is checked first, so when both
         * are missing the NotFound names the category.
         */
        private void refresh() throws FMEServerException, NotFoundException {
            category = Category.wrap(security, spm, security.getCategory(categoryName));
            if (category == null) {
                throw new NotFoundException(categoryName);
            }
            // Looked up by name inside the wrapped category; null means the category holds no
            // permissions for that role.
            role = category.getRolePermissions(roleName);
            if (role == null) {
                throw new NotFoundException(roleName);
            }
        }

        @Override
        protected void doGet(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, BadRequestException, RequestException {
            if (!request.hasTag("permission")) {
                response.mergeProperties(role);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doPost(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException {
            if (!request.hasTag("permission")) {
                // Scratch object for the body's role node; only its permissions are used, added to
                // the existing role so the ones it already has stay.
                RolePermissions newRole = RolePermissions.create(roleName);
                request.loadNode("role", newRole);
                role.addPermissions(newRole.getPermissions());
                // Updating the whole category is what saves the change made on role.
                security.updateCategory(category.acquireIFMECategory());
                // Replaces category and role with fresh wrappers, so the reply reflects what the
                // manager stored.
                refresh();
                response.mergeProperties(role);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doPut(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {
            if (!request.hasTag("permission")) {
                // Unlike POST, PUT loads the body straight into the current role object.
                request.loadNode("role", role);
                security.updateCategory(category.acquireIFMECategory());
                refresh();
                response.mergeProperties(role);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doDelete(final IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
            if (request.hasTag("permission")) {
                String sPermissionName = request.getTag("permission");

                // A false result means the role had no such permission; nothing is saved and
                // NotFound follows, while success answers 204.
                if (!role.removePermission(sPermissionName)) {
                    throw new NotFoundException(sPermissionName);
                }
                security.updateCategory(category.acquireIFMECategory());
                response.setStatus(204);
            } else {
                throw new UnsupportedOperationException();
            }
        }
    }

}
