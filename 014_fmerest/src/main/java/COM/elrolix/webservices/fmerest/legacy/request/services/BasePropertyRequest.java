/*
 * Serves one base property of a named service, read on GET and written on PUT, with the property's
 * value always rendered under the key "value". The constructor builds one serialization profile
 * per BaseProperty, each starting from the router's shared settings. For each request, the
 * Handler's init looks up the service named by the "service" tag. chooseSerializationProps then
 * picks the profile matching the "property" tag, so only that property is written out. A PUT loads
 * the "value" node into the wrapped service, passes the underlying service back to the repository,
 * and echoes the result.
 */
package COM.elrolix.webservices.fmerest.legacy.request.services;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.request.services.beans.Service;
import COM.elrolix.webservices.fmerest.legacy.request.services.beans.Service.BaseProperty;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;

/**
 * Handles requests to get and set service properties
 */
public class BasePropertyRequest extends HandlerDescriptor<ServicesRootRouter> {

    /**
     * Stores the serialization properties for each {@link BaseProperty},
     * since each needs a different set of exposed properties
     */
    private final Map<Service.BaseProperty, SerializationProps>  serprops;


    /**
     * The per-property profiles are built up front, so each request only does a map lookup.
     * IntrospectionException from the serialization setup is passed on to the router that creates
     * this descriptor.
     */
    BasePropertyRequest(ServicesRootRouter router, String sPathPattern) throws IntrospectionException {
        super(router, sPathPattern);

        super.grantAll(PostBackServiceRequest.class);

        serprops = new Hashtable<Service.BaseProperty, SerializationProps>();
        // This local variable shadows the field of the same name. Inside the loop the bare name is
        // the profile being built, and this.serprops is the map.
        SerializationProps serprops ;

        for (BaseProperty enProperty : BaseProperty.values()) {
            // Each profile tags only the property named by the enum constant and renames it to
            // "value". This relies on constant names matching Service bean properties: for
            // displayName, the output carries getDisplayName's result under the key "value".
            serprops = new SerializationProps(this.router.serprops);
            serprops.tagProps(Service.class, enProperty.name());
            serprops.renameProperty(Service.class, enProperty.name(), "value");
            serprops.compile();
            this.serprops.put(enProperty, serprops);
        }
    }

    @Override
    protected RequestHandler createHandler() {
        return new Handler();
    }


    /**
     * Handles the actual processing of the request
     */
    private class Handler extends RequestHandler<BasePropertyRequest> {
        /**
         * Repository manager
         */
        private IFMERepositoryManager repoman;
        /**
         * The service being handled
         */
        private Service service;
        /**
         * Name of the requested service
         */
        private String serviceName;
        /**
         * The requested property
         */
        private BaseProperty property;


        /**
         * @see RequestHandler#chooseSerializationProps(IServiceRequest sreq)
         */
        @Override
        protected SerializationProps chooseSerializationProps(IServiceRequest request) {
            // The profile is chosen per request from the "property" tag. An unknown tag makes
            // valueNoCaseOf throw IllegalArgumentException before the map is consulted.
            return serprops.get(retrievePropertyType(request));
        }

        private Service.BaseProperty retrievePropertyType(IServiceRequest request) {
            // The match ignores case, so "DisplayName" and "displayname" both resolve to
            // displayName.
            return BaseProperty.valueNoCaseOf(request.getTag("property"));
        }


        /**
         * @see RequestHandler#init(IServiceRequest, IServiceResponse)
         */
        @Override
        protected void init(IServiceRequest sreq, final IServiceResponse sresp) throws FMEWebServiceException,
                FMEServerException, RequestException {
            // init fills the fields that doGet and doPut read, so it must run on this Handler
            // before either of them.
            repoman = getRepositoryManager();
            serviceName = sreq.getTag("service");
            service = Service.wrap(repoman.getService(serviceName));
            // wrap returns null when the repository hands back null, and that case is reported as
            // NotFoundException with the requested name.
            if (service==null)
                throw new NotFoundException(serviceName);

            // The property is resolved after the service lookup, so a missing service is reported
            // before a bad property name.
            property = retrievePropertyType(sreq);
        }


        /**
         * @see RequestHandler#doGet(IServiceRequest, IServiceResponse)
         */
        @Override
        protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException,
                ServiceResponseException, BadRequestException, RequestException {
            // The whole wrapped service is passed in, but the profile chosen for this property
            // limits the output to that one field.
            response.mergeProperties(service);
        }



        /**
         * @see RequestHandler#doPut(IServiceRequest, IServiceResponse)
         */
        @Override
        protected void doPut(IServiceRequest request, IServiceResponse response) throws FMEServerException,
                ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException,
                JSONException, RequestException, BadRequestException, ServiceRequestException {
            // The "value" node sets the requested property on the wrapper, which writes straight
            // through to the wrapped IFMEService. The change is only persisted by the
            // updateService call that follows.
            request.loadNode("value", service);
            repoman.updateService(service.getOriginal());
            // The updated value is echoed back with the same single-property profile.
            response.mergeProperties(service);
        }

    }

}
