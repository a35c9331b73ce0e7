/*
 * Defines the routes of the notification REST area and the serialization settings they start from.
 * The constructor copies the base router's settings, tags the notification bean classes and
 * compiles the result. getRequestHandlers then pairs each URL pattern with a handler descriptor.
 * Every descriptor receives this router and copies its serprops field as the base for its own
 * settings.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RootRouter;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.APIProperty;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.AbstractPublisherSubscriber;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.INameValuePair;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.SimpleProperty;

import java.beans.IntrospectionException;

public class NotificationsRootRouter extends RootRouter {

	/**
	 * Package-private, which lets descriptor constructors in this package read it.
	 */
	final SerializationProps serprops =  new SerializationProps(super.getSerializationProps());
			

	public NotificationsRootRouter() throws IntrospectionException {
		serprops.tagClasses(new Class[] {AbstractPublisherSubscriber.class, INameValuePair.class, SimpleProperty.class, APIProperty.class, APIProperty.Attribute.class});
		serprops.touchClasses(new Class[] { APIProperty.class, SimpleProperty.class });
		// Compile comes after both class lists are set, so the compiled settings include them.
		serprops.compile();
	}

	@Override
	protected HandlerDescriptor[] getRequestHandlers() {

		try {
			// A bracketed segment is optional, and handlers test for it with hasTag. So
			// /publications and /publications/x both reach PublicationRequest, and the second sets
			// the name tag to x.
			return new HandlerDescriptor[] {

					new RootRequest(this, "/"),

					new SubscriberRequest(this, "/subscribers/[ <name> ]"),

					new PublisherRequest(this, "/publishers/[ <name> ]"),

					new TopicRequest(this, "/topics/[ <name> ]"),

					new SubscriptionRequest(this, "/subscriptions/[ <name> ]"),

					new SubscriptionTopicsRequest(this, "/subscriptions/<name>/topics/[ <topic> ]"),

					new SubscriptionPropertiesRequest(this, "/subscriptions/<name>/properties/[ <property> ]"),

					new PublicationRequest(this, "/publications/[ <name> ]"),
					
					new PublicationPropertiesRequest(this, "/publications/<name>/properties/[ <property> ]"),
					
					new PublicationTopicsRequest(this, "/publications/<name>/topics/[ <topic> ]"),

					new PublishNotificationRequest(this, "/notification/<topic>"),

					new TempStoreRequest(this, "/tempstore/[ < file> ]") };
		} catch (IntrospectionException e) {
			// Descriptor constructors throw the checked IntrospectionException, which this
			// override cannot declare, so it is rethrown unchecked.
			throw new IllegalArgumentException(e);
		}
	}
}
