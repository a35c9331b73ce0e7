package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMENotification;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.web.util.MetaChars;
import COM.elrolix.web.util.Util;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.NotificationMessage;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Topic;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.TopicsList;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.examples.MessageExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;
import com.wordnik.swagger.interfaces.Cardinality;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST resource for Notification Topics.
 */
@Api(value = "", description = "Topics")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class TopicsResource {
	// Injectables
	@Context private NotifierConnection conn;
	// Used only by post, to build the URI of a newly created topic.
	@Context private URIBuilder uribuilder;
	
	/**
	 * Gets all topics defined on the FME Server instance.
	 * 
	 * @return the list of topics.
	 */
	@ApiOperation(value ="Retrieve all topics", notes ="Retrieves a list of all topics.", response =Topic.class, responseContainer ="List")
	@ApiResponses({@ApiResponse(code =200, message ="Success.  The list of topics is rendered in the response body.")})
	@GET
	public Response list() throws FMEServerException {
		// The topic list is always returned with status 200. An empty list is still rendered as a
		// list, not as a 404.
		return Response.ok(TopicsList.create(conn.getTopics(null))).build();
	}
	
	/**
	 * Locates and returns a topic by its name; ensures that such a topic exists.
	 * If not such a topic exists, raises a NotFoundException.
	 *  
	 * @param sTopic the topic name
	 */
	private Topic acquireTopic(String sTopic) throws FMEServerException {
		// Determine if the topic exists; if not, it is a 404
		if( ! conn.topicExists(sTopic))
			throw new NotFoundException(MessageFormat.format("The topic \"{0}\" does not exist", sTopic), sTopic);
		
		// This line is reached only when topicExists returned true. The result is a new Topic bean
		// built from the server's topic object.
		return Topic.create(conn.getTopic(sTopic));
	}
	
	/**
	 * Returns a topic, indicated by the name of the topic.
	 * 
	 * @param sTopic the name of the desired topic.
	 * @return the topic, as indicated by a name.
	 */
	@ApiOperation(value ="Retrieve particular topic", notes ="Retrieves the metadata of a topic.", response =Topic.class)
	@ApiResponses({@ApiResponse(code =404, message ="The topic does not exist.", response =BaseResponseNode.class),
        @ApiResponse(code =200, message ="Success.  The topic is rendered in the response body.")})
	@Path("/{topic}")
	@GET
    public Response get(@ApiParam(value="Name of the topic.", defaultValue ="SAMPLE_TOPIC") @PathParam("topic") String sTopic) throws FMEServerException {
		// A missing topic never reaches this line. acquireTopic throws NotFoundException, which
		// becomes the 404 described above.
		return Response.ok(acquireTopic(sTopic)).build();
    }
	
	/**
	 * Replaces a topic with a new topic.
	 * 
	 * @param sTopic the name of the topic receiving the PUT.
	 * @param sDescription the description of the new topic.
	 * @param vdtor validation subsystem.
	 * @return the updated topic.
	 */
    @ApiOperation(value ="Replace particular topic", notes ="Replaces the details of a topic with new details.", response =Topic.class)
	@ApiResponses({@ApiResponse(code =404, message ="The topic does not exist.", response =BaseResponseNode.class),
        @ApiResponse(code =422, message ="Some or all of the input parameters are invalid.", response =ValidationResponseNode.class),
        @ApiResponse(code =200, message ="Success.  The topic was replaced and is rendered in the response body.")})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/{topic}")
	@PUT
    public Response put(@ApiParam(value="Name of the topic.", defaultValue ="SAMPLE_TOPIC") @PathParam("topic") String sTopic,
    	@ApiParam(value="Description of the topic.", defaultValue ="This sample topic was updated by REST") 
    		@FormParam("description") String sDescription,
    	@Context Validators vdtor) throws FMEServerException {
    	if( ! conn.topicExists(sTopic))
    		throw new NotFoundException(MessageFormat.format("The topic \"{0}\" does not exist", sTopic), sTopic);
        // Create the topic; try to update it
    	IFMETopic topic = conn.createTopic(sTopic, sDescription);
    	vdtor.bean(Topic.create(topic)).assertValid();
    	// The topic object built from the path name and the form description is sent whole to
    	// updateTopic. The description is not merged with the stored one.
    	conn.updateTopic(topic);
    	
    	// The response echoes the object that was passed to updateTopic, not a value read back
    	// from the server.
    	return Response.ok(Topic.create(topic)).build();
    }

	/**
	 * Removes a topic by name.
	 * 
	 * @param sTopic the name.
	 * @return an HTTP 204.
	 */
	@ApiOperation(value ="Remove topic", notes ="Removes a topic from the FME Server instance.")
        @ApiResponses({@ApiResponse(code =404, message ="The topic does not exist.", response =BaseResponseNode.class),
            @ApiResponse(code =204, message ="Success.  The topic was removed.  The response body is empty.")})
    @Path("/{topic}")
    @DELETE
	public Response remove(@ApiParam(value="Name of the topic to remove.", defaultValue ="My Sample Topic") @PathParam("topic") String sTopic) throws FMEServerException {
    	// Remove the topic; if the topic didn't exist, return a 404
    	if( ! conn.removeTopic(sTopic))
    		throw new NotFoundException(MessageFormat.format("The topic \"{0}\" does not exist", sTopic), sTopic);
    	
    	// Return HTTP 204
    	return Response.noContent().build();
	}

    /**
     * Publishes a notification via a level-one map with a given payload.
     *
     * @param sTopic  the topic.
     * @param payload the payload, a map of name-value pairs.
     * @return an HTTP 202.
     */
	@ApiOperation(value = "Publish level one JSON/XML to topic", notes = "Sends a message to the specified topic in the form of a map of level 1 JSON or XML.", exampleGenerator = MessageExampler.class)
	@ApiResponses({@ApiResponse(code = 404, message = "The topic does not exist.", response = BaseResponseNode.class),
		@ApiResponse(code = 202, message = "Success.  The topic has been published.  Use topic monitoring to monitor progress.")})
	@Path("/{topic}/message/map")
	@POST
	@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response publishMap(@ApiParam(value = "Name of the topic to publish to") @PathParam("topic") String sTopic,
		@ApiParam(value = "The message to publish", required = true) NotificationMessage payload) throws FMEServerException {
		// Validate that the topic exists
		if (!conn.topicExists(sTopic))
			throw new NotFoundException(MessageFormat.format("The topic \"{0}\" does not exist", sTopic), sTopic);

		// Create the notification...
		IFMENotification notification = conn.createNotification(sTopic, payload);
		// ...and publish it.
		conn.publishNotification(notification);
		// The 202 is sent as soon as publishNotification returns, with an empty body. It says
		// nothing about delivery to subscribers.
		return Response.status(Response.Status.ACCEPTED).build();
	}

	/**
	 * Publishes a raw payload of any media type to a topic.
	 *
	 * @param sTopic the topic.
	 * @param vbPayload the payload.
	 * @return an HTTP 202.
	 */
	@ApiOperation(value ="Publish anything to topic", notes ="Sends a raw message to the specified topic regardless of media type.  The data is stored in the 'subscriber_content' key of the notification message.", exampleGenerator = MessageExampler.class)
	@ApiResponses({@ApiResponse(code =404, message ="The topic does not exist.", response =BaseResponseNode.class),
        @ApiResponse(code =202, message ="Success.  The topic has been published.  Use topic monitoring to monitor progress.")})
	@Path("/{topic}/message/raw")
	@POST
	@Consumes({"*/*"})
	public Response publishRaw(@ApiParam(value ="Name of the topic to publish to") @PathParam("topic") String sTopic,
		@ApiParam(value ="The message to publish", required =true, cardinality = Cardinality.singular) byte [] vbPayload) throws FMEServerException {
		// Validate that the topic exists
		if( ! conn.topicExists(sTopic))
			throw new NotFoundException(MessageFormat.format("The topic \"{0}\" does not exist", sTopic), sTopic);
		
		// Create the notification...
        IFMENotification notification = conn.createNotification(sTopic, Util.map ( new String[] { "subscriber_content", new String(vbPayload, MetaChars.UTF8) } ));
        // ...and publish it.
        conn.publishNotification(notification);
        // The raw body is decoded as UTF-8, whatever the declared media type. It is published as a
        // one-entry map under subscriber_content, so subscribers find the content there and not at
        // the top level.
        return Response.status(Response.Status.ACCEPTED).build();
	}
	
	/**
	 * Creates a new topic.
	 * 
	 * @param name the name of the topic.
	 * @param description the description of the topic.
	 * @param vdtor the validator subsystem.
	 * @return HTTP 201.
	 */
    @ApiOperation(value ="Create new topic", notes ="Adds a new topic to the FME Server instance.", response =Topic.class)
        @ApiResponses({@ApiResponse(code =422, message ="Some or all of the input parameters are invalid.", response =ValidationResponseNode.class),
            @ApiResponse(code =409, message ="A topic with the same name already exists.", response =ResourceCentricResponseNode.class),
            @ApiResponse(code =201, message ="Success.  The topic was created.  A URI and information about the topic is rendered in the response.")})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Path("/")
	@POST
	public Response post(@ApiParam(value ="Name of the topic to create", required =true, defaultValue ="My Sample Topic") @FormParam("name") String name,
		@ApiParam(value ="Description of the topic to create", defaultValue ="Sample topic created by the REST API documentation") @FormParam("description") String description,
		@Context Validators vdtor) throws FMEServerException {
		// Create a temporary topic and validate it
		Topic topic = Topic.create(conn.createTopic(name, description));
		// Validation runs before the existence check. An invalid name is reported as a 422 even
		// when a topic of that name already exists.
		vdtor.bean(topic).assertValid();
		
		// If the topic already exists, this is a 409
		if( conn.topicExists(topic.getName()))
			throw new ConflictException("Topic already exists", topic.getName(), ResourceCentricResponseNode.Reason.exists);
		
		// The bean is converted back into a server topic through the connection, so the stored
		// topic carries the validated name and description.
		conn.addTopic(topic.toOriginal(conn));
		// The Location header is built from the topic name. The body is the same bean that was
		// validated, with status 201.
		return Response.created(uribuilder.created(topic.getName()).build()).entity(topic).build();
    }
}
