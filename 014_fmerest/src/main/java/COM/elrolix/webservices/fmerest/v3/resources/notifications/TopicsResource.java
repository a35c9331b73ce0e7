/*
 * Exposes FME Server notification topics over JAX-RS: listing with optional paging and an owner
 * filter, fetching, updating, removing and creating topics, and publishing messages to a topic
 * either as a JSON message bean or as a raw request body. Every handler works through the injected
 * NotifierConnection field, and creation also uses the injected URIBuilder to put the new topic's
 * location in the response. The remove handler and both publish handlers raise NotFoundException
 * for a missing topic, checked before anything is published and after the removal call for
 * deletes. Other failures pass up as FMEServerException, and the two injected fields are the only
 * state the handlers share.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMENotification;
import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.web.util.MetaChars;
import COM.elrolix.web.util.Util;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.NotificationMessage;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Topic;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.TopicsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.examples.MessageExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;
import com.wordnik.swagger.interfaces.Cardinality;

import java.text.MessageFormat;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/* 
 * 
 * List operations, identifier: /topics/ 
 * Description: List topic resources.
 * GET    /topics/         List topics
 * 
 *         - retrieve_topic_list , GET 
 * POST   /topics/         Create a topic Resource
 *
 *         - create_topic - post ,  201 created; 
 *  
 * Item operations,  identifier: /topics/{TopicName} 
 * GET    /topics/{TopicName}      Get the topic Resource representation
 *   
 *         - retrieve_topic - get , 200 ok
 * PUT    /topics/{TopicName}      Update the topic Resource representation
 *         - update_topic  - PUT           204 ok;
 * DELETE /topics/{TopicName}      Remove the topic resource 
 *         - remove_topic ,  DELETE        204 ok
 */
@Api(value = "", description = "Topics")
@Produces({"application/json"})
@Consumes({"application/json"})
public class TopicsResource
{
	// The @Context fields are filled in by the JAX-RS runtime after construction, so the
	// constructor cannot use conn or uribuilder.
	public TopicsResource()
	{	
	}
	
	//--------------------------------------------------
	// list topics - GET - retrieve a list of topics
	//--------------------------------------------------
	@ApiOperation(value = "Retrieve all topics",
				notes = "Retrieves a list of all topics.",
				response = TopicsPaginationContainer.class)
	@ApiResponses(value = {
		@ApiResponse(code=200, message="Success.  The list of topics is rendered in the response body.") })
	@GET
	public Response list(
			@ApiParam(value="Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
				@QueryParam("offset") @DefaultValue("-1") int nOffset,
			@ApiParam(value="Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") 
				@QueryParam("limit") @DefaultValue("-1") int nLimit,
			@ApiParam(value="If specified, only topic owned by the specified user will be returned.",
					required=false) @QueryParam("owner") String owner
			) throws FMEServerException
	{
		// Offset and limit default to -1 when the query omits them, and both are passed unchanged
		// to topicsLimit, which turns them into the paging directives for the topic query.
		Map<String, String> directives = 
				DirectivesBuilder.start()
					.topicsLimit(nOffset, nLimit)
					.build();
		// A null or empty owner means no filter. The total count is queried with null directives,
		// so it counts every matching topic rather than one page, and the container gets that
		// total together with the raw limit and offset.
		if (owner != null && !owner.isEmpty())
			return Response.ok(
					TopicsPaginationContainer.create(conn.getTopicsOwned(owner, directives),
							conn.getNumTopicsOwned(owner, null), nLimit, nOffset)).build();
		else
			return Response.ok(
					TopicsPaginationContainer.create(conn.getTopics(directives),
							conn.getNumTopics(null), nLimit, nOffset)).build();
	}
	
	//--------------------------------------------------
	// retrieve topic - GET - retrieve the representation of the specified topic
	//--------------------------------------------------
	@ApiOperation(value = "Retrieve a topic",
				notes = "Retrieves the metadata of a topic.",
				response = Topic.class)
	@ApiResponses(value = {
		@ApiResponse(code=404, message="The topic does not exist.", response = BaseResponseNode.class),
		@ApiResponse(code=200, message="Success.  The topic is rendered in the response body.") })
	@GET
	@Path("/{topic}")
	public Response get(
		@ApiParam(value="Name of the topic.", defaultValue="SAMPLE_TOPIC") @PathParam("topic") String sTopic
		) throws FMEServerException
	{
		// The topic name comes straight from the path. The 404 listed in the annotation has to
		// come from getTopic or Topic.create, since this handler makes no existence check of its
		// own.
		return Response.ok(Topic.create(conn.getTopic(sTopic))).build();
	}
	
	//--------------------------------------------------
	// update topic - PUT - update the specified topic
	//--------------------------------------------------
	@ApiOperation(value = "Replace topic metadata",
			notes = "Updates the metadata of a topic.")
	@ApiResponses(value = {
			@ApiResponse(code=404, message="The topic does not exist.", response = BaseResponseNode.class),
			@ApiResponse(code=204, message="Success.  The topic was updated.") })
	@Consumes({"application/x-www-form-urlencoded"})
	@PUT
	@Path("/{topic}")
	public Response put(
			@ApiParam(value="Name of the topic.", defaultValue="SAMPLE_TOPIC") 
				@PathParam("topic") String sTopic,
			@ApiParam(value="Description of the topic.", defaultValue="This sample topic was updated by REST") 
				@FormParam("description") String sDescription
			) throws FMEServerException
	{
		// A topic object is built from the path name and form description, then handed to
		// updateTopic, so the description in the request replaces the stored one. The handler does
		// no separate lookup of the existing topic.
		IFMETopic topic = conn.createTopic(sTopic, sDescription);
		conn.updateTopic(topic);
		return Response.noContent().build();
	}
	
	//--------------------------------------------------
	// remove topic - DELETE - remove the specified topic
	//--------------------------------------------------
	@ApiOperation(value = "Remove topic",
		 notes = "Removes a topic from the FME Server instance.")
	@ApiResponses(value = {
		@ApiResponse(code=404, message="The topic does not exist.", response=BaseResponseNode.class),
		@ApiResponse(code=204, message="Success.  The topic was removed.  The response body is empty.") })
	@DELETE
	@Path("/{topic}")
	public Response remove(@ApiParam(value="Name of the topic to remove.", defaultValue="My Sample Topic") @PathParam("topic") String sTopic) throws FMEServerException
	{
		// removeTopic reports whether anything was removed, and false is turned into the 404
		// described in the annotation, with the topic name attached to the exception.
		if (!conn.removeTopic(sTopic))
			throw new NotFoundException(MessageFormat.format("The topic \"{0}\" does not exist", sTopic), sTopic);
		
		return Response.noContent().build();
	}
	
	//--------------------------------------------------
	// publish map message - POST - publish new message to the specified topic, using media type
	//--------------------------------------------------
	@ApiOperation(value = "Publish JSON message to topic",
		notes = "Sends a message to the specified topic. Nested JSON objects and arrays are not supported.",
		exampleGenerator = MessageExampler.class)
	@ApiResponses(value = {
		@ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
		@ApiResponse(code=404, message="The topic does not exist.", response=BaseResponseNode.class),
		@ApiResponse(code=202, message="Success.  The message has been published.  Use topic monitoring to monitor progress.") })
	@POST
	@Path("/{topic}/message")
	public Response publishMap(@ApiParam(value="Name of the topic to publish to") @PathParam("topic") String sTopic,
			@ApiParam(value="The message to publish", required=true) NotificationMessage payload) throws FMEServerException
	{	
		// Existence is checked before the notification is built, so a missing topic gives a 404
		// and nothing is published.
		if (!conn.topicExists(sTopic))
		{
			throw new NotFoundException(MessageFormat.format("The topic \"{0}\" does not exist", sTopic), sTopic);
		}	
		// The payload bean goes to createNotification as is, and the 202 returned afterwards only
		// means the notification was handed to publishNotification.
		IFMENotification notification = conn.createNotification(sTopic, payload);
		conn.publishNotification(notification);
		return Response.status(Response.Status.ACCEPTED).build();
	}
	
	//--------------------------------------------------
	// publish message - POST - publish new message to the specified topic, regardless of media type
	//--------------------------------------------------
	@ApiOperation(value = "Publish to the subscriber_content message key",
		notes = "Sends a message to the specified topic regardless of media type.  The message is stored in the "
			+ "'subscriber_content' key of the notification message.",
		exampleGenerator = MessageExampler.class)
	@ApiResponses(value = {
		@ApiResponse(code=404, message="The topic does not exist.", response=BaseResponseNode.class),
		@ApiResponse(code=202, message="Success.  The message has been published.  Use topic monitoring to monitor progress.") })
	@Consumes({"*/*"})
	@POST
	@Path("/{topic}/message/subscribercontent")
	public Response publishRaw(@ApiParam(value="Name of the topic to publish to") @PathParam("topic") String sTopic,  
			@ApiParam(value="The message to publish to the subscriber_content message key", required=true, cardinality=Cardinality.singular) byte[] vbPayload) throws FMEServerException
	{
		// The same existence check as publishMap, so an unknown topic fails with a 404 before the
		// body is decoded.
		if (!conn.topicExists(sTopic))
		{
			throw new NotFoundException(MessageFormat.format("The topic \"{0}\" does not exist", sTopic), sTopic);
		}
		
		// The raw body bytes are decoded as UTF-8 whatever the request's content type, and the
		// text is passed to Util.map together with the key subscriber_content, which is the key
		// the notes say receives the message.
		IFMENotification notification = conn.createNotification(sTopic, 
				Util.map(new String[] {
						"subscriber_content",
						new String(vbPayload, MetaChars.UTF8)}));
		
		conn.publishNotification(notification);
		return Response.status(Response.Status.ACCEPTED).build();
	}
	
	//--------------------------------------------------
	// create topic - POST - create a new topic from an html form
	//--------------------------------------------------
	@ApiOperation(value = "Create new topic",
			notes = "Adds a new topic to the FME Server instance.")
	@ApiResponses(value = {
			@ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
			@ApiResponse(code=409, message="A topic with the same name already exists.", response=ResourceCentricResponseNode.class),
			@ApiResponse(code=201, message="Success.  The topic was created.  A URI is rendered in the response.") 
		})
	@Consumes({"application/x-www-form-urlencoded"})
	@POST
	public Response post(
			@ApiParam(value="Name of the topic to create", required=true,
					defaultValue="My Sample Topic") @FormParam("name") String name,
			@ApiParam(value="Description of the topic to create",
					defaultValue="Sample topic created by the REST API") @FormParam("description") String description,
			@Context Validators vdtor
			) throws FMEServerException
	{
		// The bean is built from the new topic object and validated before addTopic runs, so
		// invalid form input fails with the 422 in the annotation and nothing is stored. The
		// annotation also lists a 409 for a duplicate name.
		Topic topic = Topic.create(conn.createTopic(name, description));
		vdtor.bean(topic).assertValid(); 
		conn.addTopic(topic.toOriginal(conn));
		
		// The Location URI is built from the bean's name, which is the name that was just stored.
		return Response.created(uribuilder.created(topic.getName()).build()).build();
	}
	
	//--------------------------------------------------
	// DATA
	//--------------------------------------------------
	@Context private NotifierConnection conn;
	// Both fields are injected per request by the JAX-RS runtime.
	@Context private URIBuilder uribuilder;
}
