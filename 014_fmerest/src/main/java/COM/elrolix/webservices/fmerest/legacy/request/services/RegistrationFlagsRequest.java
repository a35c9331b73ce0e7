/*
 * Serves the item registration flags of a named service, either all four at once or a single one
 * chosen by the "property" tag. The constructor derives one profile from the router's settings: it
 * untags the Service class and then tags only registrationTypes and the RegistrationFlags class.
 * The Handler's init fetches and wraps the service named by the "service" tag, failing with
 * NotFoundException when none comes back. doGet then writes either one boolean node or the flags
 * structure. Only doGet is overridden here.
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
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.text.MessageFormat;

/**
 * Handles items registration flags requests
 */
class RegistrationFlagsRequest extends HandlerDescriptor<ServicesRootRouter> {

    /**
     * The router passes this enum to buildPathPattern to describe the optional flag segment of the
     * path.
     */
    public static enum FlagType {
        workspaces,
        templates,
        customFormats,
        customTransformers;

        /**
         * The lookup ignores case. When nothing matches, it throws IllegalArgumentException naming
         * the value and the enum class; null also ends up there, because equalsIgnoreCase(null) is
         * false.
         */
        public static FlagType valueNoCaseOf(String sPropertyName) {
            for (FlagType enProp : values()) {
                if (enProp.name().equalsIgnoreCase(sPropertyName))
                    return enProp;
            }

            throw new IllegalArgumentException(MessageFormat.format("No enum constant {0} for class {1}", sPropertyName,  FlagType.class));
        }
    }

    /**
     * Stores the serialization properties
     */
    private final SerializationProps serprops;


    RegistrationFlagsRequest(ServicesRootRouter router, String sPathPattern) throws IntrospectionException {
        super(router, sPathPattern);

        super.grantAll(PostBackServiceRequest.class);

        // The profile starts from the router's shared settings, which tag Service and hide its
        // original property.
        serprops = new SerializationProps(this.router.serprops);

        //override so that only the registration flags are output
        serprops.untagClass(Service.class);
        // After Service is untagged, re-tagging just registrationTypes and tagging
        // RegistrationFlags makes a full response carry only the flags object and its getters.
        serprops.tagProps(Service.class, "registrationTypes");
        serprops.tagClass(Service.RegistrationFlags.class);

        serprops.compile();
    }

    @Override
    protected RequestHandler createHandler() {
        return new Handler();
    }


    /**
     * Handles the actual processing of the request
     */
    private class Handler extends RequestHandler<RegistrationFlagsRequest> {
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
         * @see RequestHandler#chooseSerializationProps(IServiceRequest sreq)
         */
        @Override
        protected SerializationProps chooseSerializationProps(IServiceRequest request) {
            // A single profile serves both the single-flag reply and the full reply.
            return serprops;
        }

        /**
         * @see RequestHandler#init(IServiceRequest, IServiceResponse)
         */
        @Override
        protected void init(IServiceRequest sreq, final IServiceResponse sresp) throws FMEWebServiceException,
                FMEServerException, RequestException {
            // doGet reads the wrapped service, so this must run first.
            repoman = getRepositoryManager();
            serviceName = sreq.getTag("service");
            service = Service.wrap(repoman.getService(serviceName));
            if (service==null)
                throw new NotFoundException(serviceName);
        }


        /**
         * @see RequestHandler#doGet(IServiceRequest, IServiceResponse)
         */
        @Override
        protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException,
                ServiceResponseException, BadRequestException, RequestException {
            // The flag segment is optional in the path. Without it, the whole flags structure is
            // returned.
            if (request.hasTag("property")){
                // valueOf accepts only the exact constant name: "customFormats" resolves, while
                // "customformats" throws IllegalArgumentException.
                FlagType enProperty = FlagType.valueOf(request.getTag("property"));
                // Each branch writes one boolean node named after the flag. The value is read live
                // from the wrapped service through RegistrationFlags.
                switch (enProperty){
                    case workspaces:
                        response.addNode(FlagType.workspaces.name(), service.getRegistrationTypes().isWorkspaces());
                        break;
                    case templates:
                        response.addNode(FlagType.templates.name(), service.getRegistrationTypes().isTemplates());
                        break;
                    case customFormats:
                        response.addNode(FlagType.customFormats.name(), service.getRegistrationTypes().isCustomFormats());
                        break;
                    case customTransformers:
                        response.addNode(FlagType.customTransformers.name(), service.getRegistrationTypes().isCustomTransformers());
                        break;

                }
            } else {
                // With no flag given, the profile limits the output to the registrationTypes
                // property.
                response.mergeProperties(service);
            }
        }


    }

}
