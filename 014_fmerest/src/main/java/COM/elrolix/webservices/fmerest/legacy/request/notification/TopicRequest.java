/*
 * Serves the notification topics resource. GET lists all topics or returns one by name. POST at
 * the root creates a topic, PUT with a name updates an existing one, and DELETE with a name
 * removes it. The handler's init fetches the notification manager that every do method relies on.
 * Topic beans read from the request are validated before the manager is called. POST and PUT build
 * an IFMETopic from the bean's name and description, then check whether it already exists: POST
 * rejects an existing topic and PUT requires one.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Topic;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.collections.Topics;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;

import org.json.JSONException;

class TopicRequest extends HandlerDescriptor<NotificationsRootRouter> {
	
	private final SerializationProps serprops;
	
	public TopicRequest(NotificationsRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		
		// Every request method accepts post-back requests.
		super.grantAll(PostBackServiceRequest.class);
		
		serprops = new SerializationProps(router.serprops);
		// One configuration, tagging the single-topic and collection beans, serves every method.
		serprops.tagClasses(Topic.class, Topics.class);
		serprops.compile();
	}
	
	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler extends RequestHandler<TopicRequest> {
		
		private IFMENotificationManager notifications;
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			return serprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {
			notifications = getNotificationManager();
		}
		
		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
			if(request.hasTag("name")) {
				String sTopicName = request.getTag("name");
				// The existence check comes first, so an unknown name gives a 404 rather than
				// wrapping whatever getTopic returns.
				if(notifications.topicExists(sTopicName))
					response.addNode("topic", new Topic(notifications.getTopic(sTopicName)));
				else 
					throw new NotFoundException(sTopicName);
			} else {				
				// Without a name the whole topic collection is merged into the response root.
				response.mergeProperties(new Topics(notifications.getTopics(null)));
			}
		}

		@Override
        protected void doPut(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException,
                IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException,
                ServiceRequestException {
        if(request.hasTag("name")) {
          Topic topic = new Topic();
          request.pluckInto("topic", topic);
          // The name from the path overrides any name in the body. For example, body name "x" sent
          // to path "y" updates "y".
          topic.setName(request.getTag("name"));
   
          validate(topic);
          // The topic value is built from the bean first, and only then compared against the
          // existing topics.
          IFMETopic ifmeTopic = notifications.createTopic(topic.getName(), topic.getDescription());
          if (notifications.topicExists(ifmeTopic.getName())){
            // PUT only updates; for a topic that does not exist yet it throws NotFoundException
            // instead of creating it.
            notifications.updateTopic(ifmeTopic);
            // The reply is re-read from the manager after the update.
            response.addNode("topic", new Topic(notifications.getTopic(ifmeTopic.getName())));
          } else
            throw new NotFoundException(ifmeTopic.getName());
        } else
            throw new BadRequestException();
    }
		
		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException { // POST /
			if(!request.hasTag("name")) { // if one of the earlier cases doesn't exist in the URL and it isn't at URL root, then this is probably a mistake; only allow POST at root
				Topic topic = new Topic();
				// Fills the bean from the "topic" node of the request body and validates it before
				// the manager is involved.
				request.pluckInto("topic", topic);
				validate(topic);

				IFMETopic ifmeTopic = notifications.createTopic(topic.getName(), topic.getDescription());
				// A duplicate name fails with a conflict that carries the existing topic.
				if(notifications.topicExists(ifmeTopic.getName()))
					throw new ResourceExistsException(ifmeTopic.getName(), new Topic(notifications.getTopic(ifmeTopic.getName())));
				notifications.addTopic(ifmeTopic);
				// The URI is built from the bean's name, and a URISyntaxException is rethrown as a
				// response error.
				try { response.addNode("uri", generateURI(null, "name", topic.getName())); } catch( URISyntaxException e ) { throw new ServiceResponseException(e); }
				response.setStatus(HttpURLConnection.HTTP_CREATED);
				// Unlike PUT, the reply wraps the locally built topic rather than re-reading it
				// from the manager.
				response.addNode("topic", new Topic(ifmeTopic));
				
			} else {
				throw new BadRequestException();
			}
		}
		
		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) throws ServiceResponseException, FMEServerException, RequestException {
			if( request.hasTag("name") ) {
				String sTopicName = request.getTag("name");
				// With no prior existence check, the boolean returned by removeTopic alone decides
				// between 204 and 404.
				if( notifications.removeTopic(sTopicName) )
					response.setStatus(HttpURLConnection.HTTP_NO_CONTENT);
				else throw new NotFoundException(sTopicName);
			} else throw new BadRequestException();
		}
	}
		
	
}
