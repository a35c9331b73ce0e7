/*
 * Manages the topic list of one named subscription. GET returns the subscription, PUT replaces its
 * topics, POST adds topics to the ones already assigned, and DELETE with both "name" and "topic"
 * tags drops a single topic. GET, PUT and POST accept only a name without a topic tag, while
 * DELETE needs both tags. Each change checks that the subscription exists, and PUT and POST also
 * require every requested topic to exist. The change is then written back through the notification
 * manager. PUT and POST reply with the subscription re-read after the update, and DELETE replies
 * with no content.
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
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Topic;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class SubscriptionTopicsRequest extends HandlerDescriptor<NotificationsRootRouter> {
	
	private final SerializationProps serprops;
	
	public SubscriptionTopicsRequest(NotificationsRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		
		// Every request method accepts post-back requests.
		super.grantAll(PostBackServiceRequest.class);
		
    	serprops = new SerializationProps(router.serprops);
    	// Tags the Topic class and only the "topics" property of Subscription, so subscription
    	// output here centres on its topic list.
    	serprops.tagClass(Topic.class);
    	serprops.tagProps(Subscription.class, "topics");
    	
    	serprops.compile();
	}
	
	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler extends RequestHandler<SubscriptionTopicsRequest> {
		
		private IFMENotificationManager notifications;
		private TemporaryStorageManager storeman;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			// A single configuration serves every method.
			return serprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {
			notifications = getNotificationManager();
			
			String sToken = getToken(), sUser = getUser();
			// Temporary storage is keyed by token if present, else by user name, the same as in
			// the other notification handlers.
			storeman = TTLStore.acquireInstance(SubscriptionTopicsRequest.this.router.getServletContext(), sToken == null ? sUser : sToken);
		}
		
		/**
		 * Stops at the first unknown topic with a 400 naming it. An empty topic list passes.
		 */
		private void assertSubscriptionValidity(Subscription sub) throws FMEServerException, BadRequestException {
			for( String sTopicName : sub.getTopics() )
				if( !notifications.topicExists(sTopicName) )
					throw new BadRequestException(MessageFormat.format("Topic does not exist: {0}", sTopicName));
		}
		
		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, RequestException {
			// GET needs a subscription name and must not carry a topic tag, otherwise it is a bad
			// request.
			if( !request.hasTag("topic") && request.hasTag("name") ) {
				String sSubscriptionName = request.getTag("name");
				if( notifications.subscriptionExists(sSubscriptionName) )
					response.mergeProperties(Subscription.cloaked(storeman, notifications, notifications.getSubscription(sSubscriptionName)));
				else
					throw new NotFoundException(sSubscriptionName);
			} else throw new BadRequestException();
		}
		
		@Override
		protected void doPut(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {
			if( !request.hasTag("topic") && request.hasTag("name") ) {
				String sSubscriptionName = request.getTag("name");
				IFMESubscription ifmeSub = notifications.getSubscription(sSubscriptionName);
				if( ifmeSub == null )
					throw new NotFoundException(sSubscriptionName);
				
				// The bean starts from the stored subscription, so fields other than topics keep
				// their current values.
				Subscription sub = Subscription.from(storeman, ifmeSub);
				// Clearing before loading makes the request's "topics" replace the stored list.
				// For example, stored {a, b} with body [c] becomes {c}.
				sub.clearTopics();
				request.loadNode("topics", sub);
				// Topic names are checked before the update, so an unknown topic leaves the stored
				// subscription unchanged.
				assertSubscriptionValidity(sub);
				
				notifications.updateSubscription(sub.createIFMEConfiguration(notifications));
				response.mergeProperties(Subscription.cloaked(storeman, notifications, notifications.getSubscription(sSubscriptionName)));
				
			} else
				throw new BadRequestException();
		}
		
		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException {
			if( !request.hasTag("topic") && request.hasTag("name") ) {
				String sSubscriptionName = request.getTag("name");
				IFMESubscription ifmeSub = notifications.getSubscription(sSubscriptionName);
				if( ifmeSub == null )
					throw new NotFoundException(sSubscriptionName);
				
				Subscription sub = Subscription.from(storeman, ifmeSub);
				request.loadNode("topics", sub);
				// Starts from the topics already assigned on the server, independent of what the
				// load put into the bean.
				Set<String> set = new HashSet<String>(ifmeSub.getAssignedTopics());
				// Validation covers the topics held by the bean after the load. The union below
				// only adds stored topics.
				assertSubscriptionValidity(sub);
				// The HashSet union collapses duplicates. For example, stored {a, b} plus body [b,
				// c] gives {a, b, c}, with no order kept.
				set.addAll(sub.getTopics());
				sub.setTopics(set);
				
				notifications.updateSubscription(sub.createIFMEConfiguration(notifications));
				response.mergeProperties(Subscription.cloaked(storeman, notifications, notifications.getSubscription(sSubscriptionName)));
				
			} else
				throw new BadRequestException();
		}
		
		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
			// Removing one topic requires both the subscription name and the topic tag.
			if( request.hasTag("topic") && request.hasTag("name") ) {
				String sSubscriptionName = request.getTag("name");
				IFMESubscription sub = notifications.getSubscription(sSubscriptionName);
				if( sub == null )
					throw new NotFoundException(sSubscriptionName);
				
				// Copies the assigned topics into a set so membership can be tested and the topic
				// removed.
				Set<String> setTopics = new HashSet<String>(sub.getAssignedTopics());
				String sTopic = request.getTag("topic");
				if( setTopics.contains(sTopic) ) {
					setTopics.remove(sTopic);
					// The remaining topics are written back as a list in set order. The existing
					// subscription object is updated directly, rather than through a Subscription
					// bean as PUT and POST do.
					sub.setAssignedTopics(new ArrayList<String>(setTopics));
					notifications.updateSubscription(sub);
					
					response.setStatus(HttpURLConnection.HTTP_NO_CONTENT);
				} else {
					// A topic that is not assigned to the subscription is reported as not found,
					// using the topic name.
					throw new NotFoundException(sTopic);
				}
				
			} else throw new BadRequestException();
		}
	}
}
