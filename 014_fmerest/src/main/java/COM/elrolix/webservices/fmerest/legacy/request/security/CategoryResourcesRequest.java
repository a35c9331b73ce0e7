/*
 * Serves REST calls for the application resources of one security category. GET lists the
 * category's resources or returns one, POST creates one, PUT updates one and DELETE removes one.
 * The descriptor builds two serialization settings once, and createHandler makes a new Handler
 * whose init stores the security manager and the path category for the do-methods. Create and
 * update both load the body into a Resource bean and run a custom step that rejects a changed
 * category (and, on update, a changed name) and checks each listed role. They then give the bean's
 * underlying resource to the security manager.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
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
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.Resource;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections.Resources;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.json.JSONException;

class CategoryResourcesRequest extends HandlerDescriptor<SecurityRootRouter> {

    /**
     * Full settings, used for a single resource and for every non-GET method; a resource's
     * permissions property is hidden.
     */
    private final SerializationProps serprops;
    /**
     * Lighter settings for listing a category, where each resource is reduced to its tagged name
     * and displayName.
     */
    private final SerializationProps serliteprops;

    public CategoryResourcesRequest(SecurityRootRouter parent, String sPathPattern) throws IntrospectionException {
        super(parent, sPathPattern);

        super.grantAll(PostBackServiceRequest.class);

        serprops = new SerializationProps(router.serprops);
        serprops.hideProps(Resource.class, "permissions");

        // Copied from serprops before either is compiled, so it starts from the same settings,
        // hidden permissions included, and then adds its own.
        serliteprops = new SerializationProps(serprops);
        serliteprops.ignoreClass(Resource.class);
        serliteprops.tagProps(Resource.class, "name", "displayName");

        // Both are compiled last, once every hide, ignore and tag setting is in place.
        serprops.compile();
        serliteprops.compile();
    }

    @Override
    protected RequestHandler createHandler() {
        return new Handler();
    }

    private class Handler extends RequestHandler<CategoriesRequest> {

        /**
         * Set in init for each request and used by the do-methods and validateRoles.
         */
        private IFMESecurityManager security;
        private boolean updating;
        /**
         * Path category set in init; POST and PUT treat it as fixed, so a body may not change it.
         */
        private String category;

        @Override
        protected SerializationProps chooseSerializationProps(IServiceRequest request) {
            // Only a GET without a resource tag, which is a listing, gets the light settings; GET
            // on a named resource and every POST, PUT or DELETE use serprops.
            switch (request.getMethod()) {
                case GET:
                    return request.hasTag("resource") ? serprops : serliteprops;
                default:
                    return serprops;
            }
        }

        @Override
        protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {
            security = getSecurityManager();
            category = sreq.getTag("category");
        }

        @Override
        protected void doGet(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, BadRequestException, RequestException {
            String sCategoryName = request.getTag("category");

            if (request.hasTag("resource")) {
                String sResourceName = request.getTag("resource");
                // A null result means the category has no resource of that name, reported as
                // NotFound with "category/resource" as its text.
                IFMEApplicationResource resource = security.getApplicationResource(sCategoryName, sResourceName);
                if (resource == null) {
                    throw new NotFoundException(sCategoryName + '/' + sResourceName);
                }
                response.addNode("resource", Resource.wrap(security, resource));
            } else {
                // All application resources are fetched and passed with the category name to
                // Resources.create, whose properties are merged into the response.
                response.mergeProperties(Resources.create(security, sCategoryName, security.getApplicationResources(null)));
            }
        }

        @Override
        protected void doPost(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException {
            // POST only creates inside the category; posting to a named resource is rejected.
            if (request.hasTag("resource")) {
                throw new UnsupportedOperationException();
            }
            // The bean is created from the path category before loadNode fills it from the body's
            // resource node.
            Resource resource = Resource.create(security, category);
            request.loadNode("resource", resource);
            validate(resource,
                    new CustomValidationStep<Resource>() {
                        @Override
                        public void validate(Resource bean, List<Problem> problems) throws FMEServerException {
                            // Example: posting to category A a body whose category is B adds a
                            // category/immutable problem in the same pass as any role problems.
                            if (!category.equals(bean.getCategory())) {
                                problems.add(Problem.of("category", Reason.immutable));
                            }
                            validateRoles(bean, problems);
                        }
                    });
            validate(resource);
            // The duplicate check runs after validation, and the exception carries the stored
            // resource, not the posted one.
            if (security.applicationResourceExists(resource.getCategory(), resource.getName())) {
                throw new ResourceExistsException("resource", Resource.wrap(security, security.getApplicationResource(resource.getCategory(), resource.getName())));
            }
            security.addApplicationResource(resource.getOriginal());
            response.addNode("resource", resource);
            // After the manager receives the bean's underlying resource, the bean is echoed back
            // with 201 Created.
            response.setStatus(201);
        }

        @Override
        protected void doPut(IServiceRequest request, final IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {
            if (request.hasTag("resource")) {
                updating = true;
                final String sResourceName = request.getTag("resource");
                // Looked up under the category stored by init, so a PUT can only reach resources
                // in the path category.
                IFMEApplicationResource original = security.getApplicationResource(category, sResourceName);
                if (original == null) {
                    throw new NotFoundException(category + '/' + sResourceName);
                }
                Resource resource = Resource.clear(security, original);
                request.loadNode("resource", resource);
                validate(resource,
                        new CustomValidationStep<Resource>() {
                            @Override
                            public void validate(Resource bean, List<Problem> problems) throws FMEServerException {
                                if (!category.equals(bean.getCategory())) {
                                    problems.add(Problem.of("category", Reason.immutable));
                                }
                                // A body name that differs from the path name adds name/immutable,
                                // so PUT cannot rename.
                                if (!sResourceName.equals(bean.getName())) {
                                    problems.add(Problem.of("name", Reason.immutable));
                                }
                                validateRoles(bean, problems);
                            }
                        });
                security.updateApplicationResource(resource.getOriginal());
                // The reply re-reads the resource after the update, so it shows what the manager
                // stored rather than the posted bean.
                response.addNode("resource", Resource.wrap(security, security.getApplicationResource(category, sResourceName)));
            } else {
                throw new UnsupportedOperationException();
            }
        }

        @Override
        protected void doDelete(final IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
            String sCategoryName = request.getTag("category");
            String sResourceName = request.getTag("resource");
            if (request.hasTag("resource")) {
                // A false result means nothing was removed and becomes NotFound; success answers
                // 204 with no body.
                if (!security.removeApplicationResource(sCategoryName, sResourceName)) {
                    throw new NotFoundException(sCategoryName + '/' + sResourceName);
                }
                response.setStatus(204);
            } else {
                throw new UnsupportedOperationException();
            }
        }

        /**
         * Adds one problem per bad role and keeps going, so all bad roles are reported together.
         * Example: roles "" and "x", with no user role named x, give a role/pattern problem and a
         * dependency problem naming x.
         */
        private void validateRoles(Resource bean, List<Problem> problems) throws FMEServerException {
            for (String sRole : bean.getRoles()) {
                if (sRole.isEmpty()) {
                    problems.add(Problem.of("role", Reason.pattern));
                } else if (!security.userRoleExists(sRole)) {
                    problems.add(Problem.of("role", sRole, Reason.dependency));
                }
            }
        }
    }

}
