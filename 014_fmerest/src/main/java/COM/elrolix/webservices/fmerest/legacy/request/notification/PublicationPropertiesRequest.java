/*
 * Exposes the property set of one existing publication: GET returns all properties or a single
 * named one, and PUT overwrites one property or every property at once. init fills the relay
 * manager and temporary storage fields that both verbs use. A write builds an editable Publication
 * from the relay record, changes it, turns it back into a relay configuration and stores it. It
 * then reads the record again, so the response shows what was saved.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.upload.temp.TTLStore;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Publication;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util.SimpleProperty;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

import org.json.JSONException;

class PublicationPropertiesRequest extends HandlerDescriptor<NotificationsRootRouter> {

	private final SerializationProps serprops;

	public PublicationPropertiesRequest(NotificationsRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		
		super.grantAll(PostBackServiceRequest.class);
		
		serprops = new SerializationProps(router.serprops);
		
		serprops.untagClass(Publication.class);
		// Publication is no longer tagged as a whole, only its properties property is, so these
		// responses are built around the property set.
		serprops.tagProps(Publication.class, new String[] {"properties"});
		
		serprops.compile();
	}

	@Override
	protected RequestHandler createHandler() {

		return new Handler();
	}

	private class Handler extends RequestHandler<PublicationPropertiesRequest> {

		private IFMERelayManager relayer;
		private TemporaryStorageManager storeman;

		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			return serprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {

			relayer = getRelayManager();
			String sToken = getToken();
			String sUser = getUser();
			// Temporary storage is keyed by the token when one is present and by the user name
			// otherwise.
			storeman = TTLStore.acquireInstance(router.getServletContext(), sToken == null ? sUser : sToken);
		}

		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) 
				throws FMEServerException, ServiceResponseException, RequestException {

			String sPublicationName = request.getTag("name");

			// A missing publication ends the request with NotFoundException naming the
			// publication, before any property lookup.
			if (relayer.publicationExists(sPublicationName)) {
				
				if (request.hasTag("property")) {

					Publication pub = Publication.cloak(storeman, relayer, relayer.getPublication(sPublicationName));

					String sPropName = request.getTag("property");

					// An unknown property name gives NotFoundException naming that property, not
					// the publication.
					if (pub.hasProperty(sPropName)) {
						
						response.addNode("property", pub.getProperty(sPropName));
					} else {

						throw new NotFoundException(sPropName);
					}
				} else {

					response.mergeProperties(Publication.cloak(storeman, relayer, relayer.getPublication(sPublicationName)));
				}
			} else {

				throw new NotFoundException(sPublicationName);
			}
		}

		
		@Override
		protected void doPut(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, JSONException, NotFoundException, BadRequestException, ServiceRequestException {

			String sPublicationName = request.getTag("name");
			
			if (!relayer.publicationExists(sPublicationName)) {
				throw new NotFoundException(sPublicationName);
			}

			Publication pub = Publication.from(relayer.getPublication(sPublicationName), storeman);
			
			if (request.hasTag("property")) {
			
				String sPropertyName = request.getTag("property");

				// Only a property the publication already has can be set, so PUT cannot create new
				// ones.
				if (pub.hasProperty(sPropertyName)) {

					SimpleProperty prop = new SimpleProperty();
					// The body's property node is read into a SimpleProperty, and only its value
					// is applied.
					request.pluckInto("property", prop);
					pub.setProperty(sPropertyName, prop.getValue());

					relayer.updatePublication(pub.createIFMEConfiguration(relayer));                    
					
					// The relay record is read again after the update, so the returned property
					// reflects the stored value.
					response.addNode("property", Publication.cloak(storeman, relayer, relayer.getPublication(sPublicationName)).getProperty(sPropertyName));
					
				} else {

					throw new NotFoundException(sPropertyName);
				}
				
			} else {
			
				// Loops over a copy of the names taken before any setProperty call. Each existing
				// property takes the request parameter of the same name, and parameters that match
				// no existing property are ignored.
				for(String sKey : new HashSet<>(pub.propertyNames())) {
					
					pub.setProperty(sKey, request.getParameter(sKey));
				}
				
				relayer.updatePublication(pub.createIFMEConfiguration(relayer));
				
				response.mergeProperties(Publication.cloak(storeman, relayer, relayer.getPublication(sPublicationName)));
			}
		}
	}
	
}
