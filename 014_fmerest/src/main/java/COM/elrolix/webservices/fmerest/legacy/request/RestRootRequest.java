/*
 * Answers GET on the service root with links to the four top-level collections. PUT, POST and
 * DELETE are rejected with a BAD_REQUEST error whose text comes from the helper's resource bundle.
 * Because RestRequest.process calls the handler before adding a success status, a rejected method
 * never produces one.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.IFMERestConstants;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.FMEWebServiceException.FMEWebServiceExceptionType;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestRootRequest extends RestRequest implements IFMERestConstants
{
	public RestRootRequest(RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters)
	{
		super(uriTokenizer, request, parameters);
	}


	/**
	 * Each link's URI is the request URI plus the collection name, so a request URI of /api yields
	 * /api/repositories, /api/services, /api/jobs and /api/notifications, in that order.
	 */
	@Override
	protected void doGet(IServiceResponse response) throws FMEWebServiceException
	{
		RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());

		// add topmost children
		RestResponseElement repos = new RestResponseElement("repositories", requestURI_ + "/" + "repositories");
		repos.setName("repositories");
		restResponse.addElement(repos);

		RestResponseElement services = new RestResponseElement("services", requestURI_ + "/" + "services");
		services.setName("services");
		restResponse.addElement(services);

		RestResponseElement jobs = new RestResponseElement("jobs", requestURI_ + "/" + "jobs");
		jobs.setName("jobs");
		restResponse.addElement(jobs);

		RestResponseElement notifications = new RestResponseElement("notifications", requestURI_ + "/" + "notifications");
		notifications.setName("notifications");
		restResponse.addElement(notifications);

		// Serialization errors surface as FMEWebServiceException, the only checked exception the
		// handlers declare.
		try
		{
			restResponse.serialize(response);
		}
		catch (ServiceResponseException e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * PUT, POST and DELETE each use a different message key from the bundle, and none of them
	 * changes any state.
	 */
	@Override
	protected void doPut(IServiceResponse response) throws FMEWebServiceException
	{
		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418013, new Object[0]));
	}

	@Override
	protected void doPost(IServiceResponse response) throws FMEWebServiceException
	{
		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418012, new Object[0]));
	}

	@Override
	protected void doDelete(IServiceResponse response) throws FMEWebServiceException
	{
		throw new FMEWebServiceException(FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage(418014, new Object[0]));
	}

	@Override
	protected void validate() throws FMEWebServiceException
	{
		// Nothing to be validated
	}
}
