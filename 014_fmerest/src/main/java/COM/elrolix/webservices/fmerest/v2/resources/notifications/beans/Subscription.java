/*
 * Subscription is a marshallable bean for one notification subscription that moves data both ways
 * between the server's IFMESubscription and the REST layer. Reading goes through create or
 * cloaked. Both run the config-based constructor, which copies the name, the subscriber type, the
 * three topic lists and the FMESUBSCRIBERDATA properties; cloaked then also runs the inherited
 * cloakPasswords step with a NotifierConnection. Writing goes through createIFMEConfiguration,
 * which builds a new IFMESubscription from the bean's fields and the subscriber's schema, and
 * records it as the original.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "subscription")
public class Subscription extends AbstractPublicationSubscription {
	/**
	 * Null for beans built by the storeman-only constructor until createIFMEConfiguration sets it;
	 * the config-based constructor sets it at once.
	 */
	private IFMESubscription original;

	public Subscription(TTLTempStoreManager storeman) {
		super(storeman);
	}

	/**
	 * Copies each topic collection into a new ArrayList, so the bean does not share lists with the
	 * caller; a null collection makes the ArrayList constructor throw NullPointerException.
	 */
	private Subscription(TTLTempStoreManager storeman, String name, String type, Collection<String> topics, Collection<String> stopics,
		Collection<String> ftopics, AbstractPublicationSubscription.PropertyMap map) {
		super(storeman, map, type);
		setName(name);
		setTopics(new ArrayList<String>(topics));
		setSuccessTopics(new ArrayList<String>(stopics));
		setFailureTopics(new ArrayList<String>(ftopics));
	}

	@SuppressWarnings("deprecation")
	protected Subscription(TTLTempStoreManager storeman, final IFMESubscription config) {
		// The subscriber name becomes the inherited type, and each topic list is mapped element by
		// element to new String copies before the delegating constructor copies them again into
		// lists.
		this(storeman, config.getName(), config.getSubscriberName(),
			new FilteredCollection<String, String>(config.getAssignedTopics()) {
				@Override
				protected String form(String object) {
					return new String(object);
				}
			}, new FilteredCollection<String, String>(config.getTopicsToNotifyOnSuccess()) {
				@Override
				protected String form(String object) {
					return new String(object);
				}
			}, new FilteredCollection<String, String>(config.getTopicsToNotifyOnFailure()) {
				@Override
				protected String form(String object) {
					return new String(object);
				}
			}, createMap(config.getPropertyAccessor(), "FMESUBSCRIBERDATA"));
		this.original = config;
	}

	@SuppressWarnings("unused")
	@Hide
	public IFMESubscription getOriginal() {
		// Throws for a bean built from request data until createIFMEConfiguration has stored the
		// configuration it created.
		if (this.original == null) throw new IllegalStateException("Object is not a wrapper of an original object");
		return this.original;
	}

	@Override
	protected void cloakPasswords(NotifierConnection manager) throws FMEServerException {
		super.cloakPasswords(manager);
	}

	@ApiModelProperty(value = "The communication protocol used for the subscription", required = true)
	public String getSubscriberName() {
		return super.getType();
	}

	public void setSubscriberName(String type) {
		super.setType(type);
	}

	public static Subscription create(IFMESubscription config, TTLTempStoreManager storeman) {
		// A null configuration gives a null bean instead of an exception.
		return config == null ? null : new Subscription(storeman, config);
	}

	@SuppressWarnings("deprecation")
	public IFMESubscription createIFMEConfiguration(IFMENotificationManager notifman) throws FMEServerException {
		// The name, type and assigned topics go into createSubscription; the failure and success
		// lists are set on the result afterwards, each as a fresh ArrayList.
		IFMESubscription conf = notifman.createSubscription(getName(), getType(), new ArrayList<String>(getTopics()));
		conf.setTopicsToNotifyOnFailure(new ArrayList<String>(getFailureTopics()));
		conf.setTopicsToNotifyOnSuccess(new ArrayList<String>(getSuccessTopics()));

		// If the notification manager has no subscriber of this type, no properties are copied.
		// Otherwise the subscriber's FMESUBSCRIBERSCHEMA section and the new configuration's
		// FMESUBSCRIBERDATA section are passed to copyProperties.
		IFMESubscriber subscr = notifman.getSubscriber(getType());
		if (subscr != null) {
			IFMEPropertyAccessor paSrc = subscr.getPropertyAccessor();
			IFMEPropertyAccessor paDest = conf.getPropertyAccessor();
			copyProperties(paSrc, "FMESUBSCRIBERSCHEMA", paDest, "FMESUBSCRIBERDATA");
		}
		// Storing the new configuration lets getOriginal succeed on this bean from now on.
		this.original = conf;
		return conf;
	}

	/**
	 * Same construction as create, followed by the cloakPasswords step; exceptions from that step
	 * reach the caller.
	 */
	public static Subscription cloaked(TTLTempStoreManager storeman, NotifierConnection manager, IFMESubscription config) throws FMEServerException {
		if (config != null) {
			Subscription subscr = new Subscription(storeman, config);
			subscr.cloakPasswords(manager);
			return subscr;
		} else {
			return null;
		}
	}

	public void cloak(NotifierConnection manager) throws FMEServerException {
		super.cloakPasswords(manager);
	}

}
