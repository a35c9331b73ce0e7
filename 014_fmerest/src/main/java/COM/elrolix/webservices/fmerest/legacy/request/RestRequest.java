/*
 * Base for the legacy REST request handlers. The constructor captures the URI tokenizer, servlet
 * request and parsed parameters, and process dispatches on the HTTP method to the doGet, doPut,
 * doPost or doDelete that each subclass supplies. validate always runs first. POST, PUT and DELETE
 * handlers are followed by a serialized success status, while GET handlers write their own
 * response. helper_ is set only by process, so subclasses can use it in validate and the do
 * methods but not in their constructors.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.IFMERestConstants;
import COM.elrolix.webservices.fmerest.legacy.RestRequestHelper;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class RestRequest implements IFMERestConstants
{
	static final private String kParamTypeVersion = "version";

	protected RestURITokenizer uriTokenizer_ = null;
	protected String requestURI_ = null;
	protected String httpMethod_ = null;
	protected HttpServletRequest request_ = null;
	protected Map<String, String> parameters_ = null;
	protected RestRequestHelper helper_ = null;


	/**
	 * The first getNextPart call happens here, before subclass constructors read their own parts
	 * from the same tokenizer, so the part positions that subclasses see depend on it.
	 */
	public RestRequest(RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters)
	{
		this.uriTokenizer_ = uriTokenizer;
		this.uriTokenizer_.getNextPart();

		this.requestURI_ = uriTokenizer.getURI();
		this.httpMethod_ = request.getMethod();
		this.request_ = request;
		this.parameters_ = parameters;
	}

	public String getHttpMethod()
	{
		return this.httpMethod_;
	}

	public Map<String, String> getParameters()
	{
		return parameters_;
	}

	public HttpServletRequest getRequest()
	{
		return this.request_;
	}

	public String getRequestURI()
	{
		return this.requestURI_;
	}

	/**
	 * Returns null when the request carried no version parameter.
	 */
	public String getVersion()
	{
		return parameters_.get(kParamTypeVersion);
	}

	/**
	 * Methods other than GET, POST, PUT and DELETE match no branch and return without writing
	 * anything. An exception from validate or a handler stops the sequence, so no success status
	 * follows a failed write.
	 */
	public void process(RestRequestHelper helper, IServiceResponse response) throws FMEWebServiceException
	{
		this.helper_ = helper;

		validate();

		if (this.httpMethod_.equals("GET"))
		{
			doGet(response);
		}
		else if (this.httpMethod_.equals("POST"))
		{
			doPost(response);
			addSuccesStatus(response);
		}
		else if (this.httpMethod_.equals("PUT"))
		{
			doPut(response);
			addSuccesStatus(response);
		}
		else if (this.httpMethod_.equals("DELETE"))
		{
			doDelete(response);
			addSuccesStatus(response);
		}
	}

	/**
	 * Serializes a response holding one statusInfo element whose status property is success,
	 * tagged with the request URI and the helper's token. A serialization failure is rethrown as
	 * FMEWebServiceException.
	 */
	protected void addSuccesStatus(IServiceResponse response) throws FMEWebServiceException
	{
		// create a success response
		RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());
		RestResponseElement root = new RestResponseElement("statusInfo");
		root.setProperty("status", "success");

		restResponse.addElement(root);

		try
		{
			restResponse.serialize(response);
		}
		catch (ServiceResponseException e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	// For below operations, throw into a Bad request if not supported
	// Derived classed to override if supported
	protected abstract void doGet(IServiceResponse response) throws FMEWebServiceException;
	protected abstract void doPut(IServiceResponse response) throws FMEWebServiceException;
	protected abstract void doPost(IServiceResponse response) throws FMEWebServiceException;
	protected abstract void doDelete(IServiceResponse response) throws FMEWebServiceException;

	protected abstract void validate() throws FMEWebServiceException;
}
