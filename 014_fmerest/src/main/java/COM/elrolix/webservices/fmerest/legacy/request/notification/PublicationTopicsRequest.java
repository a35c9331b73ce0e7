/*
 * Manages the topics assigned to one publication. GET returns the publication, PUT replaces its
 * topic list with the one in the body, POST adds the body's topics to those already assigned, and
 * DELETE removes the single topic named in the path. PUT and POST check the topics on the edited
 * publication against the notification manager before writing. They answer with the publication
 * read again from the relay. init supplies the relay manager, notification manager and temporary
 * storage these steps use.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.relay.IFMEPublication;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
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
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Publication;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Topic;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class PublicationTopicsRequest extends HandlerDescriptor<NotificationsRootRouter> {

	private final SerializationProps serprops;

	public PublicationTopicsRequest(NotificationsRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		
		super.grantAll(PostBackServiceRequest.class);
        
		serprops = new SerializationProps(router.serprops);
		
		serprops.tagClass(Topic.class);
		// Only the topics property of Publication is tagged here, alongside the Topic class.
		serprops.tagProps(Publication.class, new String[] {"topics"});

        
		serprops.compile();
	}

	@Override
	protected RequestHandler createHandler() {

		return new Handler();
	}

	private class Handler extends RequestHandler<PublicationTopicsRequest> {

		private IFMERelayManager relayer;
		private IFMENotificationManager notifications;
		private TemporaryStorageManager storeman;

		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			return serprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {

			relayer = getRelayManager();
			notifications = getNotificationManager();
			String sToken = getToken();
			String sUser = getUser();
			storeman = TTLStore.acquireInstance(router.getServletContext(), sToken == null ? sUser : sToken);
		}

		/**
		 * Stops at the first topic the notification manager does not know. For topics [a, b] with
		 * b unknown, the message is "Topic does not exist: b" and nothing is written.
		 */
		private void assertPublicationValidity(Publication pub) throws FMEServerException, BadRequestException {

			for(String sTopicName : pub.getTopics()) {

				if(!notifications.topicExists(sTopicName)) {

					throw new BadRequestException(MessageFormat.format("Topic does not exist: {0}", sTopicName));
				}
			}
		}

		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) 
				throws FMEServerException, ServiceResponseException, RequestException {

			// GET, PUT and POST need a publication name and must not carry a topic segment, and
			// any other combination is a bad request.
			if (!request.hasTag("topic") && request.hasTag("name")) {

				String sPublicationName = request.getTag("name");

				if (relayer.publicationExists(sPublicationName)) {

					response.mergeProperties(Publication.cloak(storeman, relayer, relayer.getPublication(sPublicationName)));
					
				} else {

					throw new NotFoundException(sPublicationName);
				}
			} else {

				throw new BadRequestException();
			}
		}
		
		
		@Override
		protected void doPut(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {

			if (!request.hasTag("topic") && request.hasTag("name")) {

				String sPublicationName = request.getTag("name");
				
				Publication pub = Publication.from(relayer.getPublication(sPublicationName), storeman);
				// Clearing before loading the body makes PUT a replacement, so assigned {a, b}
				// with body topics [c] ends as {c}.
				pub.clearTopics();
				
				request.loadNode("topics", pub);

				// Validation comes before updatePublication, so an unknown topic leaves the stored
				// publication unchanged.
				assertPublicationValidity(pub);
			
                relayer.updatePublication(pub.createIFMEConfiguration(relayer));
                
                response.mergeProperties(Publication.cloak(storeman, relayer, relayer.getPublication(sPublicationName)));
			} else {

				throw new BadRequestException();
			}
		}
		
		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException {

			if (!request.hasTag("topic") && request.hasTag("name")) {

				String sPublicationName = request.getTag("name");

				IFMEPublication ifmePub = relayer.getPublication(sPublicationName);
				Publication pub = Publication.from(ifmePub, storeman);
				request.loadNode("topics", pub);
				
				// The set starts from the topics already on the relay record, and because it is a
				// set, a topic sent again is kept once. For example, assigned {a} and body [a, b]
				// give {a, b}.
				Set<String> set = (new HashSet<>(ifmePub.getAssignedTopics()));
				
				// Validation runs on the edited publication's topics before they are merged and
				// before any update.
				assertPublicationValidity(pub);
				
				set.addAll(pub.getTopics());
				pub.setTopics(set);
                relayer.updatePublication(pub.createIFMEConfiguration(relayer));
                
                response.mergeProperties(Publication.cloak(storeman, relayer, relayer.getPublication(sPublicationName)));
			} else {

				throw new BadRequestException();
			}
		}
		
		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) 
				throws ServiceResponseException, FMEServerException, RequestException {

			// DELETE needs both the publication name and the topic to remove.
			if(request.hasTag("topic") && request.hasTag("name")) {

				IFMEPublication pub = relayer.getPublication(request.getTag("name"));

				// Assigned topics are copied into a set so membership can be tested and one entry
				// removed. A topic that is not assigned gives NotFoundException naming it.
				Set<String> setTopics = new HashSet<>(pub.getAssignedTopics());
				
				String sTopic = request.getTag("topic");

				if (setTopics.contains(sTopic)) {

					setTopics.remove(sTopic);
	                // The remaining topics go back as a list built from the HashSet, so their
	                // order is not kept. Here the relay record itself is updated rather than a
	                // Publication bean, and success gives 204.
	                pub.setAssignedTopics(new ArrayList<>(setTopics));
					relayer.updatePublication(pub);
					response.setStatus(204);
				} else {

					throw new NotFoundException(sTopic);
				}

			} else {

				throw new BadRequestException();
			}
		}

	}
}
