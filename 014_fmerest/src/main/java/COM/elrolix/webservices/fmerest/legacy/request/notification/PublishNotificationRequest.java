/*
 * Publishes a notification to an existing topic when a POST arrives. The constructor builds state
 * once for every request: which request formats are accepted, the serialization settings, and a
 * request factory that parses the body into a map. Each request gets its own Handler. Its init
 * fetches the notification manager, and createServiceRequest turns factory failures into
 * HTTP-level errors. doPost then builds the notification from the path's topic and the parsed
 * parameters, logs it, publishes it and answers 202 with an empty body. doPost relies on init
 * having set the manager field first.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMENotification;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.MalformedRequestPayload;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.UnsupportedMediaTypeException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.JSONMapServiceRequest;
import COM.elrolix.webservices.request.MapServiceRequestFactory;
import COM.elrolix.webservices.request.PlainMapServiceRequest;
import COM.elrolix.webservices.request.PostParamsMapServiceRequest;
import COM.elrolix.webservices.request.QueryStringMapServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.request.XMLMapServiceRequest;
import COM.elrolix.webservices.response.EmptyResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The serialization settings and request factory are built in the constructor and then only read
 * by every Handler that createHandler returns.
 */
class PublishNotificationRequest extends HandlerDescriptor<NotificationsRootRouter> {

    //serialization
    private final SerializationProps serprops;

    //request parsing
    private final MapServiceRequestFactory factRequest;

    public PublishNotificationRequest ( NotificationsRootRouter router, String sPathPattern ) throws IntrospectionException {
        super( router, sPathPattern );

        // The five granted request classes let the publish body arrive as XML, JSON, plain text, a
        // query string or form post parameters.
        super.grantAll(
            XMLMapServiceRequest.class,
            JSONMapServiceRequest.class,
            PlainMapServiceRequest.class,
            QueryStringMapServiceRequest.class,
            PostParamsMapServiceRequest.class
        );

        // Built from the router's settings and compiled once here; chooseSerializationProps hands
        // this same instance to every request.
        this.serprops = new SerializationProps( this.router.serprops );

        this.serprops.compile();

        this.factRequest = new MapServiceRequestFactory();

        // A plain text body becomes a single parameter under this key, so it reaches the map that
        // doPost publishes.
        this.factRequest.setDefaultPlainTextKey( "subscriber_content" );

        // Keeps the "mode" and "token" request parameters out of the parsed request, so they are
        // not published as notification content.
        this.factRequest.excludeRequestParams(
            "mode",
            "token"
        );
    }

    @Override
    @SuppressWarnings ( "synthetic-access" )
    protected RequestHandler<PublishNotificationRequest> createHandler () {
        // A fresh Handler per call, so the notification manager field below belongs to one handler
        // instance.
        return new Handler();
    }

    private class Handler extends RequestHandler<PublishNotificationRequest> {

        /**
         * Set in init; doPost assumes it is non-null.
         */
        private IFMENotificationManager notifications;

        @Override
        protected SerializationProps chooseSerializationProps( IServiceRequest request ) {
            // The response has no body, so one fixed setting serves every request.
            return PublishNotificationRequest.this.serprops;
        }

        @Override
        protected void init( IServiceRequest sreq, final IServiceResponse sresp ) throws FMEWebServiceException {
            this.notifications = getNotificationManager();
        }

        @Override
        protected IServiceRequest createServiceRequest( HttpServletRequest request, Pather path, Map < String, String > mapTags )
                throws IOException, BadRequestException, UnsupportedMediaTypeException {
            try {
                // The factory's unchecked exceptions are mapped to request errors:
                // IllegalStateException means the media type is not supported, and
                // IllegalArgumentException means the payload could not be parsed.
                return PublishNotificationRequest.this.factRequest.createServiceRequest( request, path, mapTags );
            } catch ( IllegalStateException e ) {
                throw new UnsupportedMediaTypeException(
                    e.getMessage(),
                    new FilteredCollection < String, WebFormatReader.Type >( Arrays.asList( MapServiceRequestFactory.SUPPORTED_TYPES ) ) {

                        @Override
                        protected String form( WebFormatReader.Type object ) {
                            return object.name();
                        }

                    }
                );
            } catch ( IllegalArgumentException e ) {
                throw new MalformedRequestPayload( e.getMessage() );
            }
        }

        @Override
        protected IServiceResponse createServiceResponse( IServiceResponse sresp, HttpServletResponse response, Pather path ) throws ServiceResponseException {
            // EmptyResponse carries only the status set in doPost.
            return new EmptyResponse( response );
        }

        @Override
        protected void doPost( IServiceRequest request, IServiceResponse response ) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException {
            // The topic comes from the URL path tag, not the body; an unknown topic ends in
            // NotFoundException before anything is parsed, logged or published.
            String sTopic = request.getTag( "topic" );
            if ( this.notifications.topicExists( sTopic ) ) {
                Map < String, String > mapParams = new HashMap < String, String >();
                // With a null path, the parsed request's content is gathered into mapParams, which
                // becomes the notification's parameters.
                request.pluckInto( null, mapParams );
                IFMENotification notification = this.notifications.createNotification( sTopic, mapParams );
                // Logged before publishing, so the entry exists even if publishNotification
                // throws.
                PublishNotificationRequest.this.router.getLogger().inform( 418103, sTopic, mapParams );
                this.notifications.publishNotification( notification );
                // 202 Accepted with no body: the notification has been handed to the manager, and
                // no result is returned.
                response.setStatus( HttpServletResponse.SC_ACCEPTED );
            } else {
                throw new NotFoundException( sTopic );
            }
        }

    }

}
