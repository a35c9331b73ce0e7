package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.fmerest.legacy.business.NotificationPublisher;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

/**
 * REST Service handles requests for all the topics 
 */
public class RestNotifierTopicRequest extends RestNotifierRequest 
{
	/**
	 * Reference to the notifier service
	 */
	protected IFMENotificationManager notificationMgr_ = null;
	
	/**
	 * name of the topic for GET, PUT and DELETE operations
	 */
	protected String topicName_ = null;

	/**
	 * action to perform on the topic
	 * publish = normal publishing
	 */
	protected String action_ = null;

	/**
	 * Ctor
	 * @param uriTokenizer
	 * @param request
	 * @param parameters
	 */
	public RestNotifierTopicRequest(RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters) 
	{
		// super consumes 'notifier' and the next call consumes 'topics'. An optional topic name
		// and then an optional action follow, and later parts are not read.
		super(uriTokenizer, request, parameters);

		// we've already consumed the 'topics' part of the URI
		// peel off the next part
		uriTokenizer.getNextPart();

		// determine the topic name
		if (uriTokenizer.hasNextPart())
		{
			topicName_ = uriTokenizer.getNextPart();
		}
		
		// determine the action on this topic
		if (uriTokenizer.hasNextPart())
		{
			action_ = uriTokenizer.getNextPart();
		}
		
		
	}

	/**
	 * @see COM.elrolix.webservices.fmerest.legacy.request.RestRequest#doGet(COM.elrolix.web.marshaling.writer.IServiceResponse)
	 */
	@Override
	protected void doGet(IServiceResponse response) throws FMEWebServiceException 
	{
		// GET never looks at action_, so /topics/{name}/anything returns the same topic.
		if (topicName_ == null)
		{
			// get all topics
			getAllTopics(response);
		}
		else
		{
			// get a single topic
			getTopic(topicName_, response);
		}
	}

	/**
	 * @see COM.elrolix.webservices.fmerest.legacy.request.RestRequest#doPut(COM.elrolix.web.marshaling.writer.IServiceResponse)
	 */
	@Override
	protected void doPut(IServiceResponse response) throws FMEWebServiceException
	{
		// PUT requires a topic name
		if (topicName_ == null)
		{
			// httpMethod_ fills in the message, so the same text serves both PUT and DELETE.
			throw new FMEWebServiceException(helper_.getResourceBundle().getMessage(418066, 
					new Object[] {httpMethod_}));

		}
		
		// PUT requires the description field
		String description = parameters_.get("description");
		if (description == null)
		{
			throw new FMEWebServiceException(helper_.getResourceBundle().getMessage(418067, new Object[0]));
		}
		else
		{
			// An existing topic is updated and a new name is added, so PUT with a name acts as
			// create-or-replace.
			addUpdateTopic(topicName_, description);
		}
	}

	/**
	 * @see COM.elrolix.webservices.fmerest.legacy.request.RestRequest#doPost(COM.elrolix.web.marshaling.writer.IServiceResponse)
	 */
	@Override
	protected void doPost(IServiceResponse response) throws FMEWebServiceException
	{
		// Only POST /topics/{name}/publish publishes, with "publish" matched case-sensitively.
		// Every other POST creates or updates a topic from the name and description parameters and
		// ignores topicName_.
		if (topicName_ != null && action_ != null &&
				action_.equals("publish"))
		{
			// publish a notification to the given topic
			publish();
		}
		else
		{
			String name = parameters_.get("name");
			String description = parameters_.get("description");
			if (name == null || description == null)
			{
				// we need to add a topic - it needs a name and a description
				throw new FMEWebServiceException(helper_.getResourceBundle().getMessage(
						418065, new Object[0]));
			}
			// If a topic with this name already exists, it is overwritten with the new
			// description.
			addUpdateTopic(name, description);
		}
	}

	/**
	 * @see COM.elrolix.webservices.fmerest.legacy.request.RestRequest#doDelete(COM.elrolix.web.marshaling.writer.IServiceResponse)
	 */
	@Override
	protected void doDelete(IServiceResponse response) throws FMEWebServiceException
	{
		// do not allow DELETE without a topic name
		if (topicName_ == null)
		{
			throw new FMEWebServiceException(
					helper_.getResourceBundle().getMessage(418066, new Object[]{this.httpMethod_}));
		}
		else
		{
			try
			{
				// topic name = remove it
				notificationMgr_.removeTopic(topicName_);
			}
			catch (FMEServerException e) 
			{
				throw new FMEWebServiceException(e);
			}
		}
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
	 * returns a list of topics
	 * @param response
	 * @throws FMEWebServiceException
	 */
	private void getAllTopics(IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
			// get all the topics available
			List<IFMETopic> topics = notificationMgr_.getTopics(null);

			// create the restResponse
			RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());

			// create the root topics element
			RestResponseElement root = new RestResponseElement("topics");
			// The whole topic list becomes one property. The serialization props below decide how
			// each IFMETopic is written out.
			root.setProperty("topic", topics);

			// override the way the elements are marshaled
			SerializationProps sProps = new SerializationProps();
			sProps.tagClass(IFMETopic.class);
			sProps.compile();

			// The props are set on this response's serializer and must be in place before
			// serialize is called.
			response.getSerializer().setSerializationProps(sProps);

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
	 * @param topicName
	 * @param response
	 * @throws FMEWebServiceException
	 */
	private void getTopic(String topicName, IServiceResponse response) throws FMEWebServiceException
	{
		try
		{
			// get the topic
			IFMETopic topic = notificationMgr_.getTopic(topicName);
			if (topic == null)
			{
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
						helper_.getResourceBundle().getMessage(418064,
								new Object[]{topicName}));
			}

			// create the RestResponse
			RestResponse restResponse = new RestResponse(requestURI_, helper_.getToken());

			// create the element
			RestResponseElement root = new RestResponseElement("topic");
			// The name is taken from the stored topic rather than from the URI segment.
			root.setName(topic.getName());
			root.setDescription(topic.getDescription());
			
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
	 * adds or updates a topic
	 * @param name
	 * @param description
	 * @throws FMEWebServiceException
	 */
	private void addUpdateTopic(String name, String description) throws FMEWebServiceException
	{
		// construct a new topic
		IFMETopic topic = notificationMgr_.createTopic(name, description);
		// The topic object is built before the existence check, and the same object is passed to
		// either update or add.
		try
		{
			if (notificationMgr_.topicExists(name))
			{
				// already exists -- update it
				notificationMgr_.updateTopic(topic);
			}
			else
			{
				// add new topic to the notification mgr
				notificationMgr_.addTopic(topic);
			}
		}
		catch (FMEServerException e) 
		{
			throw new FMEWebServiceException(e);
		}
	}
	
	/**
	 * publishes a notification to a topic
	 * @throws FMEWebServiceException
	 */
	private void publish() throws FMEWebServiceException
	{
		// doPost only calls this with a topic name set, but the check still guards any other
		// caller.
		if (topicName_ == null)
		{
			// topic name is required
			throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
					helper_.getResourceBundle().getMessage(418062, new Object[0]));
		}
		
		// we have an open connection - we must close it when done
		BufferedReader reader = null;
		try
		{
			if (notificationMgr_.topicExists(topicName_))
			{
				// create the request object
				HttpServletRequest req = helper_.getServletRequest();
				
				// retrieve all the parameters for the name,value pairs in the publish
				Map<String, String> message = new HashMap<>();
				// This copies parameters_, so the removals below do not change the request's own
				// map.
				message.putAll(parameters_);
							
				// we do not need to store a few parameters
				message.remove("topic");	
				// These keys steer the request, so removing them keeps them out of the published
				// message fields.
				message.remove("token");
				message.remove("mode");
				
				NotificationPublisher publisher = new NotificationPublisher(notificationMgr_);
				
				// determine the input file content type - if passed in
				NotificationPublisher.Mode contentMode = null;
				// mode is read from parameters_ because the copy no longer holds it.
				String mode = parameters_.get("mode");
				if (mode != null)
				{
					// the mode that is specified is not valid
					// try to construct the enum value & if invalid will throw a IllegalArg exception
					// ignore it & proceed with publishing - we won't do auto-detection
					try
					{
						// valueOf needs an exact, case-sensitive constant name. Any other value
						// leaves contentMode null and publishing goes ahead.
						contentMode = NotificationPublisher.Mode.valueOf(mode);
					}
					catch(IllegalArgumentException e)
					{
						// ignore it
					}
				}
				
				// need to prepare to stream the data 
				try {
					reader = req.getReader();
				} catch (IllegalStateException e) {
					// the container has already read a form body into the parameters
					reader = new BufferedReader(new StringReader(""));
				}
				
				// send the notification
				publisher.publish(reader, contentMode, message, topicName_);
			}
			else
			{
				// This NOT_FOUND is thrown inside the try and is wrapped again by the catch below.
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
						helper_.getResourceBundle().getMessage(418064,
								new Object[]{topicName_}));
			}
		}
		catch(Exception e)
		{
			// reader is still null when the topic is missing or getReader fails. closeQuietly
			// accepts null and ignores close errors.
			throw new FMEWebServiceException(e);
		}
		finally
		{
			// ensure we close the open connection
			IOUtils.closeQuietly(reader);
		}
	}
}
