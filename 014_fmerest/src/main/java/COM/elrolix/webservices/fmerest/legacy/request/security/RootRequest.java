/*
 * Answers GET on the security root with a map of links to the accounts, roles and categories
 * collections, each path built by the router from the current request. No state is kept between
 * requests.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.beans.LinkElement;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.RequestException;
import COM.elrolix.webservices.fmerest.legacy.library.request.HandlerDescriptor;
import COM.elrolix.webservices.fmerest.legacy.library.request.RequestHandler;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.LinkedHashMap;
import java.util.Map;

class RootRequest extends HandlerDescriptor<SecurityRootRouter> {
	
	public RootRequest(SecurityRootRouter router, String sPath) {
		super(router, sPath);
		super.grantAll(PostBackServiceRequest.class);
	}

	@Override
	protected RequestHandler createHandler() {
		return new Handler();
	}
	
	private class Handler extends RequestHandler<RootRequest> {
		
		@Override
		protected SerializationProps chooseSerializationProps(IServiceRequest request) {
			// Uses the router's shared settings as they are, since no role or account beans are
			// written here.
			return router.serprops;
		}
		
		@Override
		protected void init(IServiceRequest sreq, IServiceResponse sresp) throws FMEWebServiceException {
			
		}
		
		@Override
		protected void doGet(IServiceRequest request, IServiceResponse response) throws FMEServerException, ServiceResponseException, RequestException {
			// A LinkedHashMap keeps insertion order, so iteration yields accounts, roles and
			// categories in that order.
			Map<String, Object> mapLinks = new LinkedHashMap<String, Object>();
			mapLinks.put("accounts", new LinkElement("accounts", router.generatePath(request, "accounts").toString()));
			mapLinks.put("roles", new LinkElement("roles", router.generatePath(request, "roles").toString()));
			mapLinks.put("categories", new LinkElement("categories", router.generatePath(request, "categories").toString()));
			// All three links go under a single security node.
			response.addNode("security", mapLinks);
		}
	}
}
