/*
 * Decides which notification bean instance a JSON request body becomes: isSupported claims
 * subscription, publication and property types, and create dispatches on the requested class.
 * Subscriptions and publications come from per-request nested factories fetched through the Jersey
 * ResourceContext, which fills in the temp store and server connections. When the body names a
 * configuration that already exists on the server, the factory starts from that stored
 * configuration. It also switches the bean to merge update mode when the body's owner name matches
 * the stored one. Property bodies are mapped to a property class by their name and the shape of
 * their value.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.IProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.ListProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.PublishedParameterProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.TMDirectivesProperty;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import javax.ws.rs.core.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PerRequest
public class EntityFactory implements IEntityFactory {
    
    @PerRequest
    public static class SubscriptionFactory {
        /**
         * Injected by Jersey because the factory is obtained through ResourceContext; the temp
         * store is handed to every Subscription it builds.
         */
        @Context private TempStoreManager storeman;
        @Context private NotifierConnection notifconn;
        @Context private CoreConnection coreConn;

        public Subscription create(Object raws)
        {
            final JSONObject jsobj;
            String sName;
            String sSubscriber;
            
            // The raw body must be a JSONObject; anything else fails with ClassCastException.
            jsobj = (JSONObject)raws;
            // getString throws when a key is missing, so a body without both name and
            // subscriberName becomes a fresh empty subscription and no server lookup is made.
            try {
                sName = jsobj.getString("name");
                sSubscriber = jsobj.getString("subscriberName");
            } catch (JSONException e) {
                return new Subscription(storeman);
            }
            return create(sName, sSubscriber);
        }
        
        /**
         * Starts from an empty subscription and swaps it only when sName names an existing
         * configuration. A null name, an unknown name or an FMEServerException from the server all
         * leave the empty one in place.
         */
        public Subscription create(final String sName, final String sSubscriber)
        {
            Subscription subscription = new Subscription(storeman);
            if (sName != null) {
                try {
                    if (notifconn.configurationExists(sName)) {
                        IFMESubscription configuration = notifconn.getConfiguration(sName);
                        if (configuration != null) {
                            subscription = Subscription.create(coreConn, configuration, storeman);
                            // A matching subscriber name switches the bean to merge update mode; a
                            // different or null sSubscriber keeps the default mode.
                            if (configuration.getSubscriberName().equals(sSubscriber)) {
                                subscription.configurePropertyUpdateMode(AbstractPublicationSubscription.UpdateMode.merge);
                            }
                        }
                    }
                } catch (FMEServerException e) {
                    // don't fail. Return a new subscription
                }
            }
            return subscription;
        }
    }

    @PerRequest
    public static class PublicationFactory {
        @Context private TempStoreManager storeman;
        @Context private RelayerConnection relayconn;
        
        /**
         * Mirrors SubscriptionFactory, reading publisherName instead of subscriberName.
         */
        public Publication create(Object raws)
        {
            final JSONObject jsobj;
            String sName;
            String sPublisher;
            
            jsobj = (JSONObject)raws;
            try {
                sName = jsobj.getString("name");
                sPublisher = jsobj.getString("publisherName");
            } catch (JSONException e) {
                return new Publication(storeman);
            }
            return create(sName, sPublisher);
        }
        
        public Publication create(final String sName, final String sPublisher)
        {
            Publication publication = new Publication(storeman);
            if (sName != null) {
                try {
                    if (relayconn.configurationExists(sName)) {
                        IFMEPublication configuration = relayconn.getConfiguration(sName);
                        if (configuration != null) {
                            // Unlike Subscription.create, no core connection is needed to rebuild
                            // a publication from its stored configuration.
                            publication = Publication.create(configuration, storeman);
                            if (configuration.getPublisherName().equals(sPublisher)) {
                                publication.configurePropertyUpdateMode(AbstractPublicationSubscription.UpdateMode.merge);
                            }
                        }
                    }
                } catch (FMEServerException e) {
                    // don't fail, return a new Publication
                }
            }
            return publication;
        }
    }
    
    @Context private ResourceContext context;
    
    public <T> boolean isSupported(final Class<T> cType)
    {
        // create compares exact classes, so any accepted subtype other than Subscription,
        // Publication or IProperty itself reaches the final IllegalArgumentException there.
        return AbstractPublicationSubscription.class.isAssignableFrom(cType) || IProperty.class.isAssignableFrom(cType);
    }
    
    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> cType, Object raws) throws InvocationTargetException
    {
        if (cType.equals(Subscription.class)) {
            return (T)context.getResource(SubscriptionFactory.class).create(raws);
        }
        if (cType.equals(Publication.class)) {
            return (T)context.getResource(PublicationFactory.class).create(raws);
        }
        // The name decides first, ignoring case: "pub_params" or "PUB_PARAMS" gives a
        // PublishedParameterProperty and "TM_DIRECTIVES" a TMDirectivesProperty, whatever their
        // value.
        if (cType.equals(IProperty.class)) {
            String sName;
            try {
                JSONObject jsobj;
                
                jsobj = (JSONObject)raws;
                sName = jsobj.getString("name");
                if (sName.equalsIgnoreCase("PUB_PARAMS")) {
                    PublishedParameterProperty property;
                    
                    property = new PublishedParameterProperty();
                    return (T)property;
                } else if (sName.equalsIgnoreCase("TM_DIRECTIVES")) {
                    TMDirectivesProperty property;
                    
                    property = new TMDirectivesProperty();
                    return (T)property;
                }
                else {
                    Object valueObject;
                    
                    // Any other name is classified by its value: {"name":"X","value":["a","b"]}
                    // yields a ListProperty, while a string, number or object value yields a
                    // StringProperty. A missing value key throws JSONException.
                    valueObject = ((JSONObject)raws).get("value");
                    if (valueObject instanceof JSONArray) {
                        ListProperty property;
                        
                        property = new ListProperty();
                        return (T)property;
                    }
                    StringProperty property;
                    property = new StringProperty();
                    return (T)property;
                }
            } catch (JSONException e) {
            }
            // Reached when name, or value for an ordinary property, is missing; the JSONException
            // is swallowed and reported as an IllegalArgumentException.
            throw new IllegalArgumentException(MessageFormat.format("Unable to construct object of type {0}.",
                                                                    cType));
        }
        throw new IllegalArgumentException(MessageFormat.format("Type {0} is not supported by this entity factory",
                                                                cType));
    }
}
