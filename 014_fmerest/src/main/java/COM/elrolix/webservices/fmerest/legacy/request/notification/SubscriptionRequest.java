/*
 * Serves the notification subscriptions resource. GET lists every subscription or returns one by
 * its "name" tag, POST at the collection root creates one, and DELETE by name removes one. The
 * descriptor builds its two serialization configurations once, at construction. Each request gets
 * a Handler from createHandler, whose init obtains the notification manager and a temporary
 * storage manager. The do methods read those two fields, so init must run before them.
 * Subscription beans are always built from the manager plus that storage manager.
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
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Subscription;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.collections.Subscriptions;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.AbstractPublicationSubscription;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.JSONServiceRequest;
import COM.elrolix.webservices.request.MultipartFormDataServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.request.XMLServiceRequest;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;

class SubscriptionRequest extends HandlerDescriptor<NotificationsRootRouter> {
	
	private final SerializationProps serprops;
	private final SerializationProps serliteprops;
	
	public SubscriptionRequest(NotificationsRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		
		// Post-back requests are allowed for every method except POST. For POST, only multipart
		// form, XML or JSON bodies are granted.
		super.grantAll(PostBackServiceRequest.class);
		super.revoke(RequestMethod.POST, PostBackServiceRequest.class);
		super.grant(RequestMethod.POST, MultipartFormDataServiceRequest.class, XMLServiceRequest.class, JSONServiceRequest.class);
		
    	// The full configuration copies the router's settings and tags the subscription bean
    	// classes.
    	serprops = new SerializationProps(router.serprops);
    	serprops.tagClasses(
    		Subscription.class
    	,	Subscriptions.class
    	,	AbstractPublicationSubscription.class
    	);
    	
    	// The lite configuration is copied after the tagging, so it inherits those tags. It
    	// additionally hides the "properties" of publication/subscription beans, and both are
    	// compiled only once all their settings are made.
    	serliteprops = new SerializationProps(serprops);
    	serliteprops.hideProps(AbstractPublicationSubscription.class, "properties");
    	
    	serprops.compile();
    	serliteprops.compile();
	}
	
	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler extends RequestHandler<SubscriptionRequest> {
	
		private IFMENotificationManager notifications;
		private TemporaryStorageManager storeman;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			// Only a GET without a name, which is the collection listing, uses the lite form. For
			// example, GET on the root omits each subscription's properties, while GET with name
			// "foo" or any POST or DELETE uses the full form.
			return (request.hasTag("name") || request.getMethod() != RequestMethod.GET) ? serprops : serliteprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {
			notifications = getNotificationManager();
			
			String sToken = getToken(), sUser = getUser();
			// Temporary storage is keyed by the request token when one is present, and otherwise
			// by the user name.
			storeman = TTLStore.acquireInstance(SubscriptionRequest.this.router.getServletContext(), sToken == null ? sUser : sToken);
		}
		
		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, NotFoundException {
			if( request.hasTag("name") ) {
				String sSubscriptionName = request.getTag("name");
				// A null result is the not-found signal here and becomes a NotFoundException
				// carrying the requested name.
				IFMESubscription ifmeSub = notifications.getSubscription(sSubscriptionName);
				if( ifmeSub == null )
					throw new NotFoundException(sSubscriptionName);
				
				response.addNode("subscription", Subscription.cloaked(storeman, notifications, ifmeSub));
				
			} else {
				// Without a name, the whole collection is wrapped in a Subscriptions bean, and its
				// properties are merged into the response root rather than placed under a named
				// node.
				response.mergeProperties(new Subscriptions(storeman, notifications.getSubscriptions(null)));
			}
		}
		
		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException { // POST /
			// Creation is only accepted at the collection root; a POST that names a subscription
			// is rejected as a bad request.
			if( !request.hasTag("name") ) {
				Subscription sub = new Subscription(storeman);
				// Fills the bean from the request's "subscription" node, then validates it before
				// anything reaches the manager.
				request.pluckInto("subscription", sub);
				validate(sub);
				
				IFMESubscription ifmeSub = sub.createIFMEConfiguration(notifications);
				// The conflict check uses the name from the built configuration. The exception
				// carries the currently stored subscription, so the client sees what already
				// exists.
				if( notifications.subscriptionExists(ifmeSub.getName()) )
					throw new ResourceExistsException(
						ifmeSub.getName()
					,	Subscription.cloaked(storeman, notifications, notifications.getSubscription(ifmeSub.getName()))
					);
				
				notifications.addSubscription(ifmeSub);
				// The returned URI points at the new subscription by name, and a
				// URISyntaxException is rethrown as a response error.
				try { response.addNode("uri", generateURI(null, "name", sub.getName())); } catch( URISyntaxException e ) { throw new ServiceResponseException(e); }
				response.setStatus(HttpURLConnection.HTTP_CREATED);
				// The body is re-read from the manager after adding, so it reflects the stored
				// state rather than the request bean.
				response.addNode(
					"subscription"
				,	Subscription.cloaked(storeman, notifications, notifications.getSubscription(ifmeSub.getName()))
				);
			} else
				throw new BadRequestException();
		}
		
		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, RequestException {
			if( request.hasTag("name") ) {
				String sSubscriptionName = request.getTag("name");
				// A missing subscription and a removal that reports false both end as
				// NotFoundException. A DELETE without a name is a bad request.
				if( notifications.subscriptionExists(sSubscriptionName) ) {
					if( notifications.removeSubscription(sSubscriptionName) )
						response.setStatus(HttpURLConnection.HTTP_NO_CONTENT);
					else throw new NotFoundException(sSubscriptionName); // May have been deleted by someone else in the interim
				} else throw new NotFoundException(sSubscriptionName);
			} else throw new BadRequestException();
		}
	}
}
