package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;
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

/**
 * @title Implementation of the IEntityFactory interface as used to construct
 * new objects of this bundle.
 *
 * @description See {@link IEntityFactory}.
 *
 * @see IEntityFactory
 *
 */
@PerRequest
public class EntityFactory implements IEntityFactory
{
    /** JAX-RS resource context, injected on creation; used to obtain the per-request factories. */
    @Context
    private ResourceContext context;

    /**
     * @title Subscription instance factory.
     *
     * @description Creates subscription instances. The factory is obtained per request via
     * {@link ResourceContext}, with its connections injected by Jersey. When the requested subscription
     * already exists on the server, the new instance is bootstrapped from the existing configuration.
     */
    @PerRequest
    public static class SubscriptionFactory
    {
        /**
         * Jersey injects these per request. storeman is handed to every Subscription built here,
         * including the empty fallback instances.
         */
        @Context private TTLTempStoreManager storeman;
        @Context private NotifierConnection notifconn;
        @Context private CoreConnection coreConn;

        /**
         * Creates a new Subscription instance.
         * @param raws       The unmarshalled JSON object describing the subscription.
         *
         * See {@link #create(String, String)}.
         */
        public Subscription create(Object raws)
        {
            // The cast fails with ClassCastException unless raws is a JSONObject. Both keys must
            // be present: if either "name" or "subscriberName" is missing, getString throws
            // JSONException. The result is then an empty Subscription that is never bootstrapped,
            // even when the named configuration exists.
            JSONObject jsobj = (JSONObject)raws;
            try { return create(jsobj.getString("name"), jsobj.getString("subscriberName")); }
            catch (JSONException e) { return new Subscription(storeman); }
        }

        /**
         * Creates a new Subscription instance.
         * @param name               The name of the existing configuration of the FMS instance providing the
         *                           properties of the newly created instance.
         * @param subscriberName     The name of the subscriber protocol of the newly created instance. If it
         *                           matches the subscriber of the existing configuration, the properties are
         *                           merged rather than replaced, so that the properties of an incompatible
         *                           subscriber are not included.
         *
         * See {@link Subscription#create}.
         */
        public Subscription create(String name, String subscriberName)
        {
            // creates the target instance to be filled with existing data, if any
            Subscription subscription = new Subscription(storeman);

            // without a name there is no existing configuration to look up
            if (name == null) { return subscription; }

            // look up persisted configuration data for the newly created instance to bootstrap its properties
            try
            {
                // Any FMEServerException raised by the existence check, the fetch or
                // Subscription.create yields the empty instance rather than an error.
                IFMESubscription configuration;
                if (notifconn.configurationExists(name))
                {
                    configuration = notifconn.getConfiguration(name);
                    // getConfiguration can still return null after a positive existence check, and
                    // that case also keeps the empty instance.
                    if (configuration != null)
                    {
                        // create the new subscription instance with these existing properties
                        subscription = Subscription.create(coreConn, configuration, storeman);

                        // merge the properties only when the subscriber protocol is unchanged
                        if (configuration.getSubscriberName().equals(subscriberName))
                            { subscription.configurePropertyUpdateMode(AbstractPublicationSubscription.UpdateMode.merge); }
                    }
                }
            }
            catch (FMEServerException except)
            {
                // fall back to the empty instance
            }

            // return this as the created instance
            return subscription;
        }
    }

    /**
     * @title Publication instance factory.
     *
     * @description Creates publication instances. The factory is obtained per request via
     * {@link ResourceContext}, with its connections injected by Jersey. When the requested publication
     * already exists on the server, the new instance is bootstrapped from the existing configuration.
     */
    @PerRequest
    public static class PublicationFactory
    {
        /**
         * Jersey injects these per request. storeman is handed to every Publication built here,
         * including the empty fallback instances.
         */
        @Context private TTLTempStoreManager storeman;
        @Context private RelayerConnection relayconn;

        /**
         * Creates a new Publication instance.
         * @param raws       The unmarshalled JSON object describing the publication.
         *
         * See {@link #create(String, String)}.
         */
        public Publication create(Object raws)
        {
            // Both "name" and "publisherName" must be present. If either is missing, the result is
            // an empty Publication that is never bootstrapped from the server.
            JSONObject jsobj = (JSONObject)raws;
            try { return create(jsobj.getString("name"), jsobj.getString("publisherName")); }
            catch (JSONException e) { return new Publication(storeman); }
        }

        /**
         * Creates a new Publication instance.
         * @param name               The name of the existing configuration of the FMS instance providing the
         *                           properties of the newly created instance.
         * @param publisherName      The name of the publisher protocol of the newly created instance. If it
         *                           matches the publisher of the existing configuration, the properties are
         *                           merged rather than replaced, so that the properties of an incompatible
         *                           publisher are not included.
         *
         * See {@link Publication#create}.
         */
        public Publication create(String name, String publisherName)
        {
            // creates the target instance to be filled with existing data, if any
            Publication publication = new Publication(storeman);

            // without a name there is no existing configuration to look up
            if (name == null) { return publication; }

            // look up persisted configuration data for the newly created instance to bootstrap its properties
            try
            {
                // Any FMEServerException raised while looking up or copying the existing
                // configuration yields the empty instance rather than an error.
                IFMEPublication configuration;
                if (relayconn.configurationExists(name))
                {
                    configuration = relayconn.getConfiguration(name);
                    // A null configuration after a positive existence check also keeps the empty
                    // instance.
                    if (configuration != null)
                    {
                        // create the new publication instance with these existing properties
                        publication = Publication.create(configuration, storeman);

                        // merge the properties only when the publisher protocol is unchanged
                        if (configuration.getPublisherName().equals(publisherName))
                            { publication.configurePropertyUpdateMode(AbstractPublicationSubscription.UpdateMode.merge); }
                    }
                }
            }
            catch (FMEServerException except)
            {
                // fall back to the empty instance
            }

            // return this as the created instance
            return publication;
        }
    }

    /**
     * Returns whether this entity factory knows how to construct objects of a given type.
     * @param type   The type of the object that may be constructed if this call returns true.
     */
    @Override public <T> boolean isSupported(Class<T> type)
    {
        // This accepts any subtype of either interface. create only handles the exact classes
        // Subscription, Publication and IProperty, so any other type reaches the final
        // IllegalArgumentException.
        return AbstractPublicationSubscription.class.isAssignableFrom(type) ||
               IProperty.class.isAssignableFrom(type);
    }
    
    /**
     * Instantiate an object of a given type matching the given input.
     * @param type       The type of the object to create.
     * @param raws       The unmarshalled JSON object describing the object.
     */
    @SuppressWarnings("unchecked")
    @Override public <T> T create(Class<T> type, Object raws)
        throws InvocationTargetException
    {
        // The factories come from the ResourceContext so that Jersey injects their @Context
        // connections. An instance made with new would have null fields.
        if (type.equals(Subscription.class))
            { return (T)context.getResource(SubscriptionFactory.class).create(raws); }
        if (type.equals(Publication.class))
            { return (T)context.getResource(PublicationFactory.class).create(raws); }
        if (type.equals(IProperty.class))
        {
            try
            {
                // Only the property type is chosen here; the returned instance carries no data
                // from raws. The name match ignores case, so "pub_params" and "PUB_PARAMS" both
                // give a PublishedParameterProperty.
                String name = ((JSONObject)raws).getString("name");
                if (name.equalsIgnoreCase("PUB_PARAMS"))
                {
                    PublishedParameterProperty property = new PublishedParameterProperty();
                    return (T)property;
                }
                else
                if (name.equalsIgnoreCase("TM_DIRECTIVES"))
                {
                    TMDirectivesProperty property = new TMDirectivesProperty();
                    return (T)property;
                }
                else
                {
                    // A missing "value" key throws JSONException, which ends as
                    // IllegalArgumentException. A JSON array gives a ListProperty; a string,
                    // number, boolean or object gives a StringProperty.
                    Object valueObject = ((JSONObject)raws).get("value");
                    if (valueObject instanceof JSONArray)
                    {
                        ListProperty property = new ListProperty();
                        return (T)property;
                    }
                    else
                    {
                        StringProperty property = new StringProperty();
                        return (T)property;
                    }
                }
            }
            catch (JSONException e) { throw new IllegalArgumentException(MessageFormat.format("Unable to construct object of type {0}.", type)); }
        }
        throw new IllegalArgumentException(MessageFormat.format("Type {0} is not supported by this entity factory", type));
    }
}
