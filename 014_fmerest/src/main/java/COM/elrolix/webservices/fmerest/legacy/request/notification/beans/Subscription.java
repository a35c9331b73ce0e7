/*
 * Carries a subscription between the server and a bean that holds a name, a subscriber type,
 * topics and a property map. The constructor that takes an IFMESubscription copies the name,
 * subscriber name, assigned topics and FMESUBSCRIBERDATA properties into the bean.
 * createIFMEConfiguration asks the notification manager for a new subscription and fills it from
 * the subscriber's schema. Both paths store the server object in original.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.AbstractPublicationSubscription;

import java.util.ArrayList;
import java.util.Collection;

public class Subscription extends AbstractPublicationSubscription {
	/**
	 * This is the server object this bean was last read from or created. The constructor that
	 * takes only a storage manager leaves it null.
	 */
	private IFMESubscription original;
	public Subscription(TemporaryStorageManager storeman) { super(storeman); }
	/**
	 * Copying the topics into a new ArrayList keeps the bean apart from the collection that was
	 * passed in.
	 */
	private Subscription(TemporaryStorageManager storeman, String name, String type, Collection<String> topics, PropertyMap props) {
		super(storeman, props, type);
		setName(name);
		setTopics(new ArrayList<String>(topics));
	}
	public Subscription(TemporaryStorageManager storeman, IFMESubscription config) {
		// form turns each assigned topic into a new String. original is set only after the
		// delegating call, which has to come first.
		this(
				storeman, 
				config.getName(), 
				config.getSubscriberName(), 
				new FilteredCollection<String, String>(config.getAssignedTopics()) { protected String form(String object) { return new String(object);} }, 
				createMap(config.getPropertyAccessor(), "FMESUBSCRIBERDATA"));
		original = config;
	}
	/**
	 * Because this is protected, code outside this package and its subclasses reaches it only
	 * through cloaked.
	 */
	protected void cloakPasswords(IFMENotificationManager manager) throws FMEServerException {
		super.cloakPasswords(manager);
	}
	public String getSubscriberName() { return super.getType(); }
	public void setSubscriberName(String type) { super.setType(type); }
	public static Subscription from(TemporaryStorageManager storeman, IFMESubscription config) { return new Subscription(storeman, config); }
	public IFMESubscription createIFMEConfiguration(IFMENotificationManager notifman) throws FMEServerException {
		// The type is the subscriber name, and the lookup below uses it again to find that
		// subscriber.
		IFMESubscription conf = notifman.createSubscription(getName(), getType(), new ArrayList<String>(this.getTopics()));
		IFMESubscriber subscr = notifman.getSubscriber(getType());
		// If no subscriber has that name, nothing is copied. Otherwise the subscriber's
		// FMESUBSCRIBERSCHEMA section is the source for the new FMESUBSCRIBERDATA section.
		if (subscr != null) {
			IFMEPropertyAccessor paSrc = subscr.getPropertyAccessor();
			IFMEPropertyAccessor paDest = conf.getPropertyAccessor();
			copyProperties(paSrc, "FMESUBSCRIBERSCHEMA", paDest, "FMESUBSCRIBERDATA");
		}
		original = conf;
		return conf;
	}
	/**
	 * An FMEServerException from cloaking propagates, and then no bean is returned.
	 */
	public static Subscription cloaked(TemporaryStorageManager storeman, IFMENotificationManager manager, IFMESubscription config) throws FMEServerException {
		Subscription subscr = new Subscription(storeman, config);
		subscr.cloakPasswords(manager);
		return subscr;
	}
}
