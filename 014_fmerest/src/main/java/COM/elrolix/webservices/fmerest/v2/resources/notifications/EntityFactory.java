/*
 * Builds Subscription and Publication beans from raw JSON for the marshaling layer, starting from
 * the stored server configuration when one with the given name exists. create(Class, Object) picks
 * a nested per-type factory through the Jersey ResourceContext. That factory reads name plus
 * subscriberName or publisherName, fetches the configuration over its connection, and switches the
 * bean to merge mode only when the stored publisher or subscriber name equals the one sent.
 * Missing JSON keys or server errors fall back to a blank bean rather than failing.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.IEntityFactory;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Subscription;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.resource.PerRequest;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import javax.ws.rs.core.Context;

import org.json.JSONException;
import org.json.JSONObject;

@PerRequest
public class EntityFactory implements IEntityFactory
{
	@Context private ResourceContext context;

	@PerRequest
	public static class SubscriptionFactory
	{
		@Context private TTLTempStoreManager storeman;
		@Context private NotifierConnection notifconn;

		/**
		 * raws must be a JSONObject, or the cast fails with ClassCastException. If either key is
		 * missing, a blank Subscription is returned without asking the server.
		 */
		public Subscription create (Object raws)
		{
			JSONObject jsobj = (JSONObject) raws;
			try
			{
				return create(jsobj.getString("name"), jsobj.getString("subscriberName"));
			}

			catch (JSONException e)
			{
				return new Subscription(this.storeman);
			}
		}

		/**
		 * Starts blank and is replaced only when the named configuration exists and is non-null;
		 * FMEServerException is swallowed, so the caller gets whatever was built before the error.
		 * Example: stored subscriber email with email requested gives a loaded bean in merge mode,
		 * while UDP requested gives a loaded bean on which setUpdateMode is never called.
		 */
		public Subscription create (String name, String subscriberName)
		{
			Subscription subscription = new Subscription(this.storeman);

			if (name != null)
			{
				try
				{
					if (this.notifconn.configurationExists(name))
					{
						IFMESubscription configuration = this.notifconn.getConfiguration(name);
						if (configuration != null)
						{
							subscription = Subscription.create(configuration, this.storeman);

							// equals on a null subscriberName is false, so a request without a
							// subscriber name never gets merge mode.
							if (configuration.getSubscriberName().equals(subscriberName))
							{
								subscription.setUpdateMode(Subscription.UpdateMode.merge);
							}
						}
					}
				}

                catch (FMEServerException e) { }
            }

            return subscription;
        }
    }

    @PerRequest
    public static class PublicationFactory
    {
        @Context private TTLTempStoreManager storeman;
        @Context private RelayerConnection relayconn;

        /**
         * Same contract as the subscription version: a non-JSONObject input fails the cast, and a
         * missing key yields a blank Publication.
         */
        public Publication create (Object raws)
        {
            JSONObject jsobj = (JSONObject) raws;
            try
            {
                return this.create(jsobj.getString("name"), jsobj.getString("publisherName"));
            }

            catch (JSONException e)
            {
                return new Publication(this.storeman);
            }
        }

        /**
         * Mirrors SubscriptionFactory.create against the relayer connection, with the same
         * fallbacks and the same merge rule on publisherName.
         */
        public Publication create (String name, String publisherName)
        {
            Publication publication = new Publication(this.storeman);

            if (name != null)
            {
                try
                {
                    if (this.relayconn.configurationExists(name))
                    {
                        IFMEPublication configuration = this.relayconn.getConfiguration(name);
                        if (configuration != null)
                        {
                            publication = Publication.create(configuration, this.storeman);

                            if (configuration.getPublisherName().equals(publisherName))
                            {
                                publication.setUpdateMode(Publication.UpdateMode.merge);
                            }
                        }
                    }
                }

                catch (FMEServerException e) { }
            }

            return publication;
        }
    }


	/**
	 * True for any subtype of AbstractPublicationSubscription, but create below builds only
	 * exactly Subscription or Publication, so any other type that passes here throws
	 * IllegalArgumentException there.
	 */
	public <T> boolean isSupported (Class<T> type)
	{
		return AbstractPublicationSubscription.class.isAssignableFrom(type);
	}

	@SuppressWarnings({ "unchecked" })
    public <T> T create(Class<T> type, Object raws) throws InvocationTargetException
	{
		// The per-type factories are obtained from the resource context so
		// that their fields get injected.
		if (type.equals(Subscription.class))
		{
			return (T) this.context.getResource(SubscriptionFactory.class).create(raws);
		}

		if (type.equals(Publication.class))
		{
			return (T) this.context.getResource(PublicationFactory.class).create(raws);
		}

		// Reached for every type other than the two exact classes, including
		// AbstractPublicationSubscription itself.
		throw new IllegalArgumentException(MessageFormat.format("Type {0} is not supported by this entity factory", type));
	}
}
