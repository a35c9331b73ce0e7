/*
 * Reads and updates the properties of a named notification subscription. The constructor untags
 * the Subscription bean and tags only its "properties", so output centres on the property values.
 * Each Handler's init gets the notification manager and a temporary storage manager. doGet returns
 * either one property or the whole subscription. doPut changes one property or every existing
 * property, sends the new configuration to the notification manager, and then re-reads the
 * subscription so the response shows the stored state.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.upload.temp.TTLStore;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Subscription;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.SimpleProperty;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

import org.json.JSONException;

class SubscriptionPropertiesRequest extends HandlerDescriptor<NotificationsRootRouter> {

    //serialization
    private final SerializationProps serprops;

    public SubscriptionPropertiesRequest ( NotificationsRootRouter router, String sPathPattern ) throws IntrospectionException {
        super( router, sPathPattern );

        super.grantAll(
            PostBackServiceRequest.class
        );

        this.serprops = new SerializationProps( this.router.serprops );

        // Untagging the class while tagging "properties" makes the serialized subscription expose
        // its properties rather than the bean as a tagged object.
        this.serprops.untagClass( Subscription.class );
        this.serprops.tagProps(
            Subscription.class,
            "properties"
        );

        this.serprops.compile();
    }

    @Override
    @SuppressWarnings ( "synthetic-access" )
    protected RequestHandler<SubscriptionPropertiesRequest> createHandler () {
        return new Handler();
    }

    private class Handler extends RequestHandler<SubscriptionPropertiesRequest> {

        private IFMENotificationManager notifications;
        /**
         * Passed into both Subscription.cloaked and Subscription.from, so reads and writes share
         * the storage chosen in init.
         */
        private TemporaryStorageManager storeman;

        @Override
        protected SerializationProps chooseSerializationProps( IServiceRequest request ) {
            return SubscriptionPropertiesRequest.this.serprops;
        }

        @Override
        protected void init( IServiceRequest sreq, final IServiceResponse sresp ) throws FMEWebServiceException {
            this.notifications = getNotificationManager();
            String sToken = getToken();
            String sUser = getUser();
            //temporary storage is keyed by the token, or by the user when there is none
            this.storeman = TTLStore.acquireInstance( SubscriptionPropertiesRequest.this.router.getServletContext(), sToken == null ? sUser : sToken );
        }

        @Override
        protected void doGet( IServiceRequest request, IServiceResponse response ) throws FMEServerException, ServiceResponseException, RequestException {
            String sSubscriptionName = request.getTag( "name" );
            // Existence is checked first, so a missing subscription gives NotFoundException before
            // any property lookup.
            if ( this.notifications.subscriptionExists( sSubscriptionName ) ) {
                if ( request.hasTag( "property" ) ) {
                    // Reads go through Subscription.cloaked, while doPut edits the object returned
                    // by Subscription.from.
                    Subscription sub = Subscription.cloaked( this.storeman, this.notifications, this.notifications.getSubscription( sSubscriptionName ) );
                    String sPropName = request.getTag( "property" );
                    if ( sub.hasProperty( sPropName ) ) {
                        // Only a property the subscription already has can be returned; an unknown
                        // name gives NotFoundException.
                        response.addNode( "property", sub.getProperty( sPropName ) );
                    } else {
                        throw new NotFoundException( sPropName );
                    }
                } else {
                    response.mergeProperties( Subscription.cloaked( this.storeman, this.notifications, this.notifications.getSubscription( sSubscriptionName ) ) );
                }
            } else {
                throw new NotFoundException( sSubscriptionName );
            }
        }

        @Override
        protected void doPut( IServiceRequest request, IServiceResponse response ) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {
            String sSubscriptionName = request.getTag( "name" );
            IFMESubscription subscription = this.notifications.getSubscription( sSubscriptionName );
            // A null subscription is treated as not found.
            if ( subscription == null ) { throw new NotFoundException( sSubscriptionName ); }
            Subscription sub = Subscription.from( this.storeman, subscription );
            if ( request.hasTag( "property" ) ) {
                String sPropertyName = request.getTag( "property" );
                // Only existing properties can be set; an unknown name throws before
                // updateSubscription, so nothing is changed.
                if ( sub.hasProperty( sPropertyName ) ) {
                    SimpleProperty prop = new SimpleProperty();
                    // The value is read from the body's "property" node into a SimpleProperty, and
                    // only its value is stored.
                    request.pluckInto( "property", prop );
                    sub.setProperty( sPropertyName, prop.getValue() );
                } else {
                    throw new NotFoundException( sPropertyName );
                }
                // The update is sent first, and the response then re-reads the subscription, so it
                // reflects what the manager stored rather than the local copy.
                this.notifications.updateSubscription( sub.createIFMEConfiguration( this.notifications ) );
                response.addNode( "property", Subscription.cloaked( this.storeman, this.notifications, this.notifications.getSubscription( sSubscriptionName ) ).getProperty( sPropertyName ) );
            } else {
                // The names are copied into a new set first, so the loop does not iterate the
                // collection that setProperty may change.
                for ( String sKey : new HashSet < String >( sub.propertyNames() ) ) {
                    // Only properties the subscription already has are read from the request
                    // parameters; any extra parameters are ignored.
                    sub.setProperty( sKey, request.getParameter( sKey ) );
                }
                this.notifications.updateSubscription( sub.createIFMEConfiguration( this.notifications ) );
                // As with a single property, the reply is built from a fresh read after
                // updateSubscription, not from the edited object.
                response.mergeProperties( Subscription.cloaked( this.storeman, this.notifications, this.notifications.getSubscription( sSubscriptionName ) ) );
            }
        }

    }

}
