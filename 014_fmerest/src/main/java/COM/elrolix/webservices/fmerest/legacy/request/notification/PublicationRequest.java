/*
 * Handles the publication collection and single publications: GET lists all or returns one, POST
 * creates one from the request body, and DELETE removes one by name. Two serialization settings
 * are kept, a full one and a lite one that hides properties, and chooseSerializationProps picks
 * between them per request. init sets the relay manager and the temporary storage, keyed by token
 * or else by user, that the verbs use.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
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
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.collections.Publications;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.AbstractPublicationSubscription;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.JSONServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.request.XMLServiceRequest;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;

class PublicationRequest extends HandlerDescriptor<NotificationsRootRouter> {

	private final SerializationProps serprops;

	private final SerializationProps serliteprops;

	public PublicationRequest(NotificationsRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		
		super.grantAll(PostBackServiceRequest.class);
		// POST is first taken away from the post-back request type and then granted to the XML and
		// JSON request types only, while the other methods keep the grant from grantAll.
		super.revoke(RequestMethod.POST, PostBackServiceRequest.class);
		super.grant(RequestMethod.POST, new Class[] {XMLServiceRequest.class, JSONServiceRequest.class});

		serprops = new SerializationProps(router.serprops);
		serprops.tagClasses(new Class[] { Publication.class, Publications.class, AbstractPublicationSubscription.class });

		// The lite settings start from serprops after its class tagging and before either is
		// compiled, and they add only the hidden properties.
		serliteprops = new SerializationProps(serprops);
		serliteprops.hideProps(AbstractPublicationSubscription.class, new String[] { "properties" });
		
		serprops.compile();
		serliteprops.compile();
	}



	@Override
	protected RequestHandler createHandler() {

		return new Handler();
	}

	

	private class Handler extends RequestHandler<PublicationRequest> {

		private IFMERelayManager relayer;
		private TemporaryStorageManager storeman;

		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			
			// listing all publications omits their properties
			return request.hasTag("name") || request.getMethod() != RequestMethod.GET ? serprops : serliteprops;
		}

		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {

			relayer = getRelayManager();
			String sToken = getToken();
			String sUser = getUser();
			storeman = TTLStore.acquireInstance(router.getServletContext(), sToken == null ? sUser : sToken);
		}



		
		
		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, NotFoundException {

			if (request.hasTag("name")) {

				String sPublicationName = request.getTag("name");
				
				IFMEPublication existingPub = relayer.getPublication(sPublicationName);
				
				// A null from getPublication means there is no such publication and becomes
				// NotFoundException.
				if(existingPub == null) {
					
					throw new NotFoundException(sPublicationName);
				}

				response.addNode("publication", Publication.cloak(storeman, relayer, relayer.getPublication(request.getTag("name"))));
			} else {

				// Without a name the whole list is returned, wrapped in Publications together with
				// the storage manager.
				response.mergeProperties(new Publications(storeman, relayer.getPublications(null)));
			}
		}

		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException {

			// Creation is only allowed on the collection path, so a POST naming a publication is a
			// bad request.
			if (!request.hasTag("name")) {

				Publication pub = new Publication(storeman);
				request.pluckInto("publication", pub);
					
				// The bean is validated before a relay configuration is built from it or any relay
				// call is made.
				validate(pub);
				
				IFMEPublication config = pub.createIFMEConfiguration(relayer);
				
				// The duplicate check uses the name on the built configuration. An existing
				// publication is rejected, and the exception carries its current state.
				if (relayer.publicationExists(config.getName())) {
					
					throw new ResourceExistsException(config.getName(), 
							Publication.cloak(storeman, relayer, relayer.getPublication(config.getName())));
				}

				relayer.addPublication(config);

				try {

					// The returned uri is generated with the name tag set to the new publication's
					// name.
					response.addNode("uri", generateURI(null, "name", pub.getName()));
				} catch (URISyntaxException e) {

					throw new ServiceResponseException(e);
				}

				// Success gives 201 with the stored publication read back from the relay.
				response.setStatus(201);
				response.addNode("publication",
						Publication.cloak(storeman, relayer, relayer.getPublication(config.getName())));
			} else {

				throw new BadRequestException();
			}
		}

		@Override
		protected void doDelete(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, RequestException {

			if (request.hasTag("name")) {

				String sPublicationName = request.getTag("name");

				if (relayer.publicationExists(sPublicationName)) {

					// A false result from removePublication is treated like a missing publication,
					// and success sets 204.
					if (relayer.removePublication(sPublicationName)) {

						response.setStatus(204);					
					} else {

						throw new NotFoundException(sPublicationName);
					}
				} else {

					throw new NotFoundException(sPublicationName);
				}
			} else {

				// DELETE without a name would target the whole collection and is rejected.
				throw new BadRequestException();
			}
		}
	}
}
