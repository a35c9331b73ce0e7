/*
 * Answers GET requests for notification subscribers: one subscriber when the path has a "name"
 * tag, otherwise all of them. The constructor builds a full serialization setting that tags
 * Subscriber and Subscribers. It also builds a lite setting derived from the full one that hides a
 * Subscriber's "properties". Each Handler gets the notification manager in init. The "name" tag
 * then picks both the setting and the branch in doGet, so only single-subscriber responses include
 * properties.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Subscriber;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.collections.Subscribers;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;

class SubscriberRequest extends HandlerDescriptor<NotificationsRootRouter> {

    //serialization
    private final SerializationProps serprops;
    private final SerializationProps serliteprops;

    public SubscriberRequest ( NotificationsRootRouter router, String sPathPattern ) throws IntrospectionException {
        super( router, sPathPattern );

        super.grantAll(
            PostBackServiceRequest.class
        );

        this.serprops = new SerializationProps( this.router.serprops );
        this.serprops.tagClasses(
            Subscriber.class,
            Subscribers.class
        );
        // Created from serprops after its tagging, so the lite setting inherits the tags and only
        // hides "properties" in addition.
        this.serliteprops = new SerializationProps( this.serprops );
        this.serliteprops.hideProps(
            Subscriber.class,
            "properties"
        );

        // Compiled last, once both settings are fully configured.
        this.serprops.compile();
        this.serliteprops.compile();
    }

    @Override
    @SuppressWarnings ( "synthetic-access" )
    protected RequestHandler<SubscriberRequest> createHandler () {
        return new Handler();
    }

    private class Handler extends RequestHandler<SubscriberRequest> {

        private IFMENotificationManager notifications;

        @Override
        protected SerializationProps chooseSerializationProps( IServiceRequest request ) {
            // This must agree with doGet's branch: a "name" tag means one subscriber with full
            // detail, and no tag means a list without properties.
            return request.hasTag( "name" ) ? SubscriberRequest.this.serprops : SubscriberRequest.this.serliteprops;
        }

        @Override
        protected void init( IServiceRequest sreq, final IServiceResponse sresp ) throws FMEWebServiceException {
            this.notifications = getNotificationManager();
        }

        @Override
        protected void doGet( IServiceRequest request, IServiceResponse response ) throws FMEServerException, ServiceResponseException {
            if ( request.hasTag( "name" ) ) {
                // A single subscriber goes under a "subscriber" node.
                response.addNode( "subscriber", new Subscriber( this.notifications.getSubscriber( request.getTag( "name" ) ) ) );
            } else {
                // The Subscribers collection is merged into the response's top level instead of
                // being wrapped in a node.
                response.mergeProperties( new Subscribers( this.notifications.getSubscribers( null ) ) );
            }
        }

    }

}
