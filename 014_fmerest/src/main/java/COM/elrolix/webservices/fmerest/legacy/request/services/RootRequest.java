/*
 * Answers requests at the services root. With a "name" tag it returns that one service; otherwise
 * it lists the services the repository returns. The constructor extends the router's profile to
 * tag the Services collection and hide registrationTypes, so replies carry base properties but no
 * flags. The Handler needs only the repository manager, which init obtains before doGet runs.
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
import COM.elrolix.webservices.fmerest.legacy.request.services.beans.collections.Services;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;

/**
 * Handles /services requests
 */
class RootRequest extends HandlerDescriptor<ServicesRootRouter> {

    /**
     * Stores the serialization properties
     */
    private final SerializationProps serprops;


    RootRequest(ServicesRootRouter router, String sPathPattern) throws IntrospectionException {
        super(router, sPathPattern);

        super.grantAll(PostBackServiceRequest.class);

        // Hiding registrationTypes keeps flags out of both the listing and the single-service
        // reply. The flags are served by RegistrationFlagsRequest instead.
        serprops = new SerializationProps(this.router.serprops);
        serprops.tagClass(Services.class);
        serprops.hideProps(Service.class, "registrationTypes");


        serprops.compile();
    }

    @Override
    protected RequestHandler createHandler() {
        return new Handler();
    }


    /**
     * Handles the actual processing of /services request
     */
    private class Handler extends RequestHandler<RootRequest> {
        /**
         * Repository manager
         */
        private IFMERepositoryManager repoman;


        /**
         * @see RequestHandler#chooseSerializationProps(IServiceRequest sreq)
         */
        @Override
        protected SerializationProps chooseSerializationProps(IServiceRequest request) {
            return serprops;
        }

        /**
         * @see RequestHandler#init(IServiceRequest, IServiceResponse)
         */
        @Override
        protected void init(IServiceRequest sreq, final IServiceResponse sresp) throws FMEWebServiceException,
                FMEServerException, RequestException {
            // doGet relies on this field, so init must run before it.
            repoman = getRepositoryManager();
        }


        /**
         * @see RequestHandler#doGet(IServiceRequest, IServiceResponse)
         */
        @Override
        protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException,
                ServiceResponseException, BadRequestException, RequestException {
            // The name segment is optional in the router's pattern "/[ <name> ]", which is why the
            // tag is tested first.
            if (request.hasTag("name")){
                String sName = request.getTag("name");
                // Existence is checked before fetching, so an unknown name gives NotFoundException
                // rather than depending on what getService returns.
                if (repoman.serviceExists(sName)) {
                    // A single service is nested under a "service" node, whereas the listing is
                    // merged into the top level of the response.
                    response.addNode("service", Service.wrap(repoman.getService(sName)));
                } else {
                   throw new NotFoundException(sName);
                }
            } else {
                // The Services collection wraps the result of getServices and is merged directly
                // into the response.
                response.mergeProperties(new Services(repoman.getServices(null)));
            }
        }

    }

}
