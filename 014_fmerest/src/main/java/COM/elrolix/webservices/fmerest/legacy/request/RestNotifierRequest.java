/*
 * Serves the root of the notifier resource. The constructor moves the URI tokenizer past one
 * segment. GET answers with a "notifier" element that links to three children: subscribers,
 * subscriptions and topics. PUT, POST and DELETE are refused with BAD_REQUEST. The subscriber and
 * topic subclasses call this constructor and then consume their own segments.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestNotifierRequest extends RestRequest
{
	public RestNotifierRequest(RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters)
	{
		// The tokenizer is shared down the class chain, so each constructor level advances it by
		// one segment.
		super(uriTokenizer, request, parameters);

		// we've already consumed 'notifier'
		uriTokenizer.getNextPart();
	}

	@Override
	protected void doGet(IServiceResponse response) throws FMEWebServiceException
	{
		// create the restResponse
		RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());

		// create the root notifier element
		RestResponseElement root = new RestResponseElement("notifier");

		// add the subscribers sub-element
		RestResponseElement el = new RestResponseElement("subscribers", requestURI_ + "/" + "subscribers");
		// Each child link is requestURI_ plus a suffix, so a URI ending in /notifier yields
		// /notifier/subscribers.
		el.setName("subscribers");
		root.addChild(el);

		// add the subscriptions sub-element
		el = new RestResponseElement("subscriptions", requestURI_ + "/" + "subscriptions");
		el.setName("subscriptions");
		root.addChild(el);

		// add the topics sub-element
		el = new RestResponseElement("topics", requestURI_ + "/" + "topics");
		el.setName("topics");
		root.addChild(el);

		// Wrapping ServiceResponseException keeps doGet limited to FMEWebServiceException.
		try
		{
			restResponse.addElement(root);
			// serialize the response
			restResponse.serialize(response);
		}
		catch (ServiceResponseException e) 
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * Each refused method carries its own message key, and the subscriber subclass reuses the same
	 * keys.
	 */
	@Override
	protected void doPut(IServiceResponse response) throws FMEWebServiceException
	{
		// notifier does not support PUT operation
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
				helper_.getResourceBundle().getMessage(418013, new Object[0]));
	}

	@Override
	protected void doPost(IServiceResponse response) throws FMEWebServiceException
	{
		// notifier does not support POST operation
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
				helper_.getResourceBundle().getMessage(418012, new Object[0]));
	}

	@Override
	protected void doDelete(IServiceResponse response) throws FMEWebServiceException
	{
		// notifier does not support DELETE operation
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
				helper_.getResourceBundle().getMessage(418014, new Object[0]));
	}

	/**
	 * No check or setup is needed here, because the subclasses override this to fetch the
	 * notification manager.
	 */
	@Override
	protected void validate()throws FMEWebServiceException
	{

	}
}
