package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * REST Service to query the subscribers on the FME Server 
 */
public class RestNotifierSubscriberRequest extends RestNotifierRequest 
{
	/**
	 * Reference to the notifier service
	 */
	protected IFMENotificationManager notificationMgr_ = null;
	
	/**
	 * name of the subscriber
	 */
	protected String subscriberName_ = null;

	/**
	 * if getting details of this subscriber
	 */
	protected String subscriberDetail_ = null;

	/**
	 * Ctor
	 * @param uriTokenizer
	 * @param request
	 * @param parameters
	 */
	public RestNotifierSubscriberRequest(RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters) 
	{
		// super consumes 'notifier' and the next call consumes 'subscribers'. The optional name
		// and detail segments come after them, and any parts past those two are never read.
		super(uriTokenizer, request, parameters);

		// we've already consumed 'subscribers'
		uriTokenizer.getNextPart();

		// determine the ending part of the URI
		if (uriTokenizer.hasNextPart())
		{
			subscriberName_ = uriTokenizer.getNextPart();
		}

		if (uriTokenizer.hasNextPart())
		{
			subscriberDetail_ = uriTokenizer.getNextPart();
		}
	}

	/**
	 * @see COM.elrolix.webservices.fmerest.legacy.request.RestRequest#doGet(COM.elrolix.web.marshaling.writer.IServiceResponse)
	 */
	@Override
	protected void doGet(IServiceResponse response) throws FMEWebServiceException 
	{
		// /subscribers lists all subscribers, /subscribers/{name} returns one, and
		// /subscribers/{name}/properties returns its properties. Any other detail is BAD_REQUEST,
		// and the match on "properties" is case-sensitive.
		if (subscriberName_ == null)
		{
			getAllSubscribers(response);
		}
		else if (subscriberDetail_ == null)
		{
			getSubscriber(subscriberName_, response);
		}
		else if (subscriberDetail_.equals("properties"))
		{
			getSubscriberProperties(subscriberName_, response);
		}
		else
		{
			throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
					helper_.getResourceBundle().getMessage(418033, 
							new Object[]{subscriberDetail_}));

		}
	}

	/**
	 * @see COM.elrolix.webservices.fmerest.legacy.request.RestRequest#doPut(COM.elrolix.web.marshaling.writer.IServiceResponse)
	 */
	@Override
	protected void doPut(IServiceResponse response) throws FMEWebServiceException
	{
		// Subscriber only supports the GET operation
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
				helper_.getResourceBundle().getMessage(418013, new Object[0]));
	}

	/**
	 * @see COM.elrolix.webservices.fmerest.legacy.request.RestRequest#doPost(COM.elrolix.web.marshaling.writer.IServiceResponse)
	 */
	@Override
	protected void doPost(IServiceResponse response) throws FMEWebServiceException
	{
		// Subscriber only supports the GET operation
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
				helper_.getResourceBundle().getMessage(418012, new Object[0]));
	}

	/**
	 * @see COM.elrolix.webservices.fmerest.legacy.request.RestRequest#doDelete(COM.elrolix.web.marshaling.writer.IServiceResponse)
	 */
	@Override
	protected void doDelete(IServiceResponse response) throws FMEWebServiceException
	{
		// Subscriber only supports the GET operation
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
				helper_.getResourceBundle().getMessage(418014, new Object[0]));
	}

	/**
	 * @see COM.elrolix.webservices.fmerest.legacy.request.RestRequest#validate()
	 */
	@Override
	protected void validate()throws FMEWebServiceException
	{
		// let's instantiate the notification service
		notificationMgr_ = helper_.getNotificationMgrSession().getNotificationManager();
	}
	
	/**
	 * returns a list of subscribers
	 * @param response
	 * @throws FMEWebServiceException
	 */
	private void getAllSubscribers(IServiceResponse response) throws FMEWebServiceException
	{
		// Any failure from the manager or from serialization is rethrown wrapped in
		// FMEWebServiceException.
		try
		{
			// get all the subscribers available
			List<IFMESubscriber> subscribers = notificationMgr_.getSubscribers(null);

			// create the restResponse
			RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());

			// create the root subscribers element
			RestResponseElement root = new RestResponseElement("subscribers");

			// Each entry carries only the name and displayName. An empty list gives an empty
			// subscribers element.
			for(IFMESubscriber subscriber : subscribers)
			{
				RestResponseElement el = new RestResponseElement("subscriber");
				el.setName(subscriber.getName());
				el.setProperty("displayName", subscriber.getDisplayName());

				// add this subscriber to the response
				root.addChild(el);
			}

			// add this element to the root response
			restResponse.addElement(root);
			// serialize it
			restResponse.serialize(response);
		}
		catch(Exception e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * retrieves details of a subscriber
	 * @param subscriberName
	 * @param response
	 * @throws FMEWebServiceException
	 */
	private void getSubscriber(String subscriberName, IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
			// get the subscriber
			IFMESubscriber subscriber = notificationMgr_.getSubscriber(subscriberName);
			// A null result means the name is unknown. This NOT_FOUND is thrown inside the try, so
			// the catch below wraps it again.
			if (subscriber == null)
			{
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
						helper_.getResourceBundle().getMessage(418063,
								new Object[]{subscriberName}));
			}

			// create the RestResponse
			RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());

			// create the element
			RestResponseElement root = new RestResponseElement("subscriber");
			root.setName(subscriberName);
			root.setProperty("displayName", subscriber.getDisplayName());
			
			// add the properties sub-element
			RestResponseElement props = new RestResponseElement("properties", requestURI_ + "/" + "properties");
			props.setName("properties");
			root.addChild(props);

			// set the element to response
			restResponse.addElement(root);
			// serialize it
			restResponse.serialize(response);
		}
		catch(Exception e)
		{
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * retrieves the properties of a subscriber
	 * @param subscriberName
	 * @param response
	 * @throws FMEWebServiceException
	 */
	private void getSubscriberProperties(String subscriberName, IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
			// get the subscriber
			IFMESubscriber subscriber = notificationMgr_.getSubscriber(subscriberName);
			if (subscriber == null)
			{
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
						helper_.getResourceBundle().getMessage(418063,
								new Object[]{subscriberName}));
			}

			// create the RestResponse
			RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());

			// create the element
			IFMEPropertyAccessor propAccessor = subscriber.getPropertyAccessor();
			// The helper builds the whole element, including the root, from the subscriber's
			// property accessor.
			RestResponseElement root = helper_.serializePropertyAccessor(propAccessor);
			
			// set the element to response
			restResponse.addElement(root);
			// serialize it
			restResponse.serialize(response);
		}
		catch(Exception e)
		{
			throw new FMEWebServiceException(e);
		}
	}

}
