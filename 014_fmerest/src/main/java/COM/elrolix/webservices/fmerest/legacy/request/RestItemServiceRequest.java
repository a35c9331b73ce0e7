/*
 * Exposes one service of a repository item in three ways: describing it, listing and editing the
 * workspace's service properties, and running it by relaying the call to the service's own URL.
 * The constructor reads the URI parts after the item as the service name, the request type (null,
 * properties or run) and, for properties, an optional property name. validate then confirms the
 * service exists. Property edits load the workspace's property accessor, change the section named
 * after the service, and store it back with updatePropertyAccessor. Run requests send the client's
 * parameters and Authorization header in a new HTTP request, then copy the reply's status, headers
 * and body to the servlet response.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Handles requests dealing with services of repository items. This includes
 * getting service information, running the service, and getting, setting and
 * deleting the service properties of items
 * 
 */
public class RestItemServiceRequest extends RestRepositoryItemRequest {
	/**
	 * Selects whether forwardServiceRequest builds an HTTP GET or an HTTP POST.
	 */
	enum ForwardRequestAction {
		GET, POST
	}

	private String serviceName_ = null;
	private String requestType_ = null;
	private String propertyName_ = null;

	/**
	 * Creates a new request handler. The URI Tokenizer provided should only have
	 * the pieces that were not already processed.
	 * 
	 * @param uriTokenizer
	 *            parsed request URI
	 * @param httpRequest
	 *            request to process
	 * @param parameters
	 *            parameters from the request
	 * @throws FMEWebServiceException
	 *             on errors
	 */
	public RestItemServiceRequest(RestURITokenizer uriTokenizer,
			HttpServletRequest httpRequest, Map<String, String> parameters)
			throws FMEWebServiceException {
		super(uriTokenizer, httpRequest, parameters);
		this.serviceName_ = uriTokenizer.getNextPart();
		this.requestType_ = uriTokenizer.getNextPart();
		// Only a properties request may carry a further part, which is read as the property name;
		// leftover parts on any request type give BAD_REQUEST.
		if (requestType_ != null && requestType_.equals("properties")
				&& uriTokenizer.hasNextPart()) {
			propertyName_ = uriTokenizer.getNextPart();
		}

		if (uriTokenizer.hasNextPart())
			throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST);
	}

	@Override
	protected void doGet(IServiceResponse response)
			throws FMEWebServiceException {
		RestResponse restResponse = new RestResponse(requestURI_,
				helper_.getToken());
		RestResponseElement root = null;
		try {
			// A null request type returns the service, repository and item description. For
			// workspaces it also embeds the published parameters and a link to the properties
			// subresource.
			if (requestType_ == null) {
				root = new RestResponseElement("itemService");
				RestResponseElement svr = new RestResponseElement("service");
				IFMEService service = helper_.getServerSession().getRepositoryManager().getService(serviceName_);
				svr.setName(service.getName());				
				svr.setProperty("displayName", service.getDisplayName());
				svr.setProperty("urlPattern", service.getURLPattern());
				root.addChild(svr);
				
				RestResponseElement repo = new RestResponseElement("repository");
				repo.setName(repositoryName_);
				root.addChild(repo);

				RestResponseElement element = new RestResponseElement("item");
				element.setName(itemName_);				
				element.setProperty("type", itemType_);				
				root.addChild(element);
				//If the item is a workspace, supply the parameters in the
				//response
				if (itemType_ == IFMEItem.ItemType.WORKSPACE) {
					IFMEWorkspace workspace = repository_.getWorkspace(itemName_);				
					ArrayList<IFMEParameter> parameters = workspace.getParameters();					
					element.addChild(RestWorkspaceParameterRequest.
							createParametersElement(parameters));
					//List Properties
					RestResponseElement props = new RestResponseElement(
							"properties", requestURI_ + "/" + "properties");
					props.setName("properties");
					root.addChild(props);
				}

			} else if (requestType_.equals("properties")) {
				if (itemType_ != IFMEItem.ItemType.WORKSPACE) {
					throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
							helper_.getResourceBundle().getMessage(418054, new Object[0]));
				}
				IFMEWorkspace workspace = repository_.getWorkspace(itemName_);
				IFMEPropertyAccessor propAccessor = workspace.getPropertyAccessor();
				// Properties live in a section named after the service, so service svc uses
				// svc_FMEUSERPROPDATA; doPost and doDelete build the same name.
				ArrayList<IFMEProperty> serviceProps = propAccessor.getAllPropertyObjects(serviceName_  + 
					"_FMEUSERPROPDATA");
				root = new RestResponseElement("properties");
				root.setProperty("property", serviceProps);
				//need to hide allAttributeNames for IFMEProperty
				SerializationProps sProps = new SerializationProps();
				sProps.tagClass(IFMEProperty.class);
				sProps.hideProps(IFMEProperty.class, new String[]{"allAttributeNames"});
				sProps.compile();
				response.getSerializer().setSerializationProps(sProps);
			} else if (requestType_.equals("run")) {
				// The forward writes its own status, headers and body to the servlet response, so
				// the method returns before the RestResponse would be serialized.
				forwardServiceRequest(response, ForwardRequestAction.GET);
				return;
			}

			restResponse.addElement(root);
			// Send the response back to the client
			restResponse.serialize(response);
		} catch (Exception e) {
			// Every failure, FMEWebServiceException included, is wrapped into a new
			// FMEWebServiceException.
			throw new FMEWebServiceException(e);
		}
	}

	@Override
	protected void doPut(IServiceResponse response)
			throws FMEWebServiceException {
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_
				.getResourceBundle().getMessage(418013, new Object[0]));
	}

	@Override
	protected void doDelete(IServiceResponse response)
			throws FMEWebServiceException {
		// Only deleting one named property is supported. The error for other requests names the
		// HTTP method and the request type, or null when no type was given.
		if (requestType_ != null && requestType_.equals("properties")) {
			if (propertyName_ == null) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_
						.getResourceBundle().getMessage(418051, new Object[0]));
			}
			try {
				IFMEWorkspace workspace = repository_
						.getWorkspace(itemName_);
				IFMEPropertyAccessor propAccessor = repository_
						.getWorkspace(itemName_).getPropertyAccessor();
				propAccessor.removeProperty(serviceName_ + "_"
						+ "FMEUSERPROPDATA",
						propertyName_);
				// The edited accessor is handed back to the workspace so that the removal is
				// stored.
				workspace.updatePropertyAccessor(propAccessor);
			} catch (FMEServerException e) {
				throw new FMEWebServiceException(e);
			}
		} else {
			throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_
					.getResourceBundle().getMessage(418042, new Object[]{httpMethod_,
							((requestType_ == null) ? "null" : requestType_)}));
		}

	}

	@Override
	protected void doPost(IServiceResponse response)
			throws FMEWebServiceException {
		// run is forwarded as a POST and properties sets one name/value pair; any other request
		// type is answered the same way as a GET.
		if (requestType_ != null && requestType_.equals("run")) {
			forwardServiceRequest(response, ForwardRequestAction.POST);
		} else if (requestType_ != null && requestType_.equals("properties")) {
			// Both form parameters are required; an empty value passes because only null is
			// checked.
			if (parameters_.get("name") == null
					|| parameters_.get("value") == null) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_
						.getResourceBundle().getMessage(418043, new Object[0]));
			}
			try {
				IFMEWorkspace workspace = repository_
						.getWorkspace(itemName_);
				IFMEPropertyAccessor propAccessor = workspace
						.getPropertyAccessor();
				propAccessor.setProperty(serviceName_ + "_"
						+ "FMEUSERPROPDATA",
						parameters_.get("name"), parameters_.get("value"));
				workspace.updatePropertyAccessor(propAccessor);
			} catch (FMEServerException e) {
				throw new FMEWebServiceException(e);
			}
		} else {
			doGet(response);
		}
	}

	@Override
	protected void validate() throws FMEWebServiceException {
		// The parent checks run first. Then a missing service name gives BAD_REQUEST and an
		// unknown one gives NOT_FOUND.
		super.validate();
		IFMERepositoryManager repoMan = helper_.getServerSession()
				.getRepositoryManager();
		try {
			if (serviceName_ == null) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_
						.getResourceBundle().getMessage(418044, new Object[0]));
			}
			if (repoMan.getService(serviceName_) == null) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, helper_
						.getResourceBundle().getMessage(418026, new Object[0]));
			}
		} catch (FMEServerException e) {
			throw new FMEWebServiceException(e);
		}
	}

	private void forwardServiceRequest(IServiceResponse response,
			ForwardRequestAction action) throws FMEWebServiceException {
		// A fresh client is created for each forward and closed in the finally block, along with
		// the response.
		CloseableHttpClient client = HttpClients.createDefault();
		CloseableHttpResponse resp = null;
		try {
			URIBuilder builder = new URIBuilder(getServiceURL());
			// The relayed call asks the service for the same format as this response. Every client
			// parameter is then appended to the query string, for POST as well as GET, so a
			// forwarded POST carries no body.
			builder.addParameter("opt_responseformat", response.getType());
			for (Map.Entry<String, String> pair : parameters_.entrySet()) {
				builder.addParameter(pair.getKey(), pair.getValue());
			}
			URI uri = builder.build();
			HttpUriRequest r;
			switch (action) {
			case POST:
				r = new HttpPost(uri);
				break;
			default:
				r = new HttpGet(uri);
			}
			// the caller's credentials (HTTP basic or a token header) go on with the query
			if (request_.getHeader("Authorization") != null)
				r.setHeader("Authorization", request_.getHeader("Authorization"));
			// The status and every header of the service reply are copied as they are before the
			// body, because a servlet response must have them set before body bytes are written.
			resp = client.execute(r);
			HttpServletResponse forwardResponse = helper_.getServletResponse();
			forwardResponse.setStatus(resp.getStatusLine().getStatusCode());
			for (Header header : resp.getAllHeaders()) {
				forwardResponse.setHeader(header.getName(), header.getValue());
			}
			forwardHttpStream(resp.getEntity().getContent(), forwardResponse);
		} catch (Exception e) {
			throw new FMEWebServiceException(e);
		} finally {
			try {
				// Close failures are ignored, so they cannot hide the result or an earlier
				// exception.
				if (resp != null) {
					resp.close();
				}
			} catch (IOException e1) {
				// ignore close exception
			}
			try {
				client.close();
			} catch (IOException e1) {
				// ignore close exception
			}
		}
	}

	// builds the service URL for the current repository item
	private String getServiceURL() throws FMEServerException {
		// Joins the service's URL pattern, the repository and the item with slashes: pattern P,
		// repository R and item W give P/R/W. The names are appended as they are, without URL
		// encoding.
		StringBuilder url = new StringBuilder();
		IFMERepositoryManager repoMan = helper_.getServerSession().getRepositoryManager();
		url.append(repoMan.getService(serviceName_).getURLPattern());
		url.append("/");
		url.append(repositoryName_);
		url.append("/");
		url.append(itemName_);
		return url.toString();
	}

	private void forwardHttpStream(InputStream input, HttpServletResponse resp)
			throws IOException {
		ServletOutputStream stream = null;
		try {
			stream = resp.getOutputStream();

			// copy the input stream and return values into the output
			// stream
			byte[] data = new byte[1024];
			int numRead = 0;
			int numWritten = 0;
			// Each 1024-byte chunk is flushed as soon as it is written, so the client receives
			// data while the service is still sending.
			while ((numRead = input.read(data)) != -1) {
				stream.write(data, 0, numRead);
				stream.flush();
				numWritten += numRead;
			}
			// numWritten holds the total byte count of the copy and is set as the content length
			// only after the body has been written.
			resp.setContentLength(numWritten);
			input.close();
		} finally {
			// The servlet output stream is closed quietly on every path, while the input is closed
			// here only after a full copy.
			IOUtils.closeQuietly(stream);
		}
	}
}
