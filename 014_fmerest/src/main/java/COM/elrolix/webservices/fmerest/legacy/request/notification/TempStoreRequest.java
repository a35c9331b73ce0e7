/*
 * Accepts multipart file uploads and keeps each file in temporary storage for a caller-given
 * time-to-live, answering with descriptions of the stored resources. The only grant is POST for
 * multipart form requests. A Handler's init acquires the storage manager for the caller's token or
 * user before doPost runs. doPost writes each uploaded item into a resource obtained from that
 * manager and collects the resources into the response.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.upload.temp.TTLStore;
import COM.elrolix.web.upload.temp.TTLUniqueResource;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.BadRequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.NotFoundException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.ResourceExistsException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.fmerest.legacy.request.beans.collections.UniqueResources;
import COM.elrolix.webservices.request.IServeFiles;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.MultipartFormDataServiceRequest;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.ServiceRequestException;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.text.MessageFormat;

import org.apache.commons.fileupload.FileItem;

public class TempStoreRequest extends HandlerDescriptor<NotificationsRootRouter> {
	
	private final SerializationProps serprops;
	
	protected TempStoreRequest(NotificationsRootRouter router, String sPathPattern) throws IntrospectionException {
		super(router, sPathPattern);
		
		super.grant(RequestMethod.POST, MultipartFormDataServiceRequest.class);
		
		serprops = new SerializationProps(router.serprops);
		// Tags the resource bean and its collection so the response can serialize them.
		serprops.tagClasses(TTLUniqueResource.class, UniqueResources.class);
		serprops.compile();
	}
	
	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler extends RequestHandler<TempStoreRequest> {
		
		private TemporaryStorageManager<Long> storeman;
			
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			return serprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException, FMEServerException, RequestException {
			String sToken = getToken(), sUser = getUser();
			// Storage belongs to the request token when present, and otherwise to the user name.
			storeman = TTLStore.acquireInstance(TempStoreRequest.this.router.getServletContext(), sToken == null ? sUser : sToken);
		}
		
		@Override
		protected void doPost(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, IntrospectionException, InvocationTargetException, IllegalAccessException, ResourceExistsException, BadRequestException, ServiceRequestException, NotFoundException { // POST /
			// Uploads go to the collection root. A path carrying a "file" tag raises
			// UnsupportedOperationException.
			if(!request.hasTag("file")) {
				// Only requests that expose uploaded files can be stored; any other kind gets a
				// 400.
				if (request instanceof IServeFiles) {
					Long nTTL = null;
					String sTTL = request.getParameter("ttl");
					try {
						// parseLong throws NumberFormatException for a null as well as a malformed
						// value. The catch therefore covers both a missing and a bad "ttl", and
						// the message tells them apart. For example, "abc" yields: Malformed TTL
						// value 'abc'.
						nTTL = Long.parseLong(sTTL);
					} catch (NumberFormatException e) {
						throw new BadRequestException(sTTL == null ? "TTL is required" : MessageFormat.format("Malformed TTL value ''{0}''", sTTL));
					}
					
					UniqueResources resources = new UniqueResources();
					try {
						for (FileItem item : ((IServeFiles)request).getFiles()) {
							// Each resource is requested under this class's name and the item's
							// own file name with the parsed TTL, and the upload is then written
							// into its file.
							UniqueResource resource = storeman.acquireResource(TempStoreRequest.class.getName(), item.getName(), nTTL);
							item.write(resource.getFile());
							resources.add(resource);
						}
					} catch (Exception e) {
							throw new RuntimeException(e);
					}
					// Replies 201 with the collected resources merged into the response root.
					response.setStatus(HttpURLConnection.HTTP_CREATED);
					response.mergeProperties(resources);
				} else throw new BadRequestException("Must upload files");
			} else throw new UnsupportedOperationException();
		}
	}
	
}
