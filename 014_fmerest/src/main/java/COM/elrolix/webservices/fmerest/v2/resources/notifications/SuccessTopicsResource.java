/*
 * Manages the topics notified when a subscription or publication succeeds. It is built by a
 * locator that resolves the target object and supplies an INotifRelayAdapter and connection
 * through the constructor. Each write first changes the in-memory object, then commits the whole
 * object with adapter.update, then renders the object's success topics, so the response reflects
 * the post-commit state of that object. The request-scoped state is fixed at construction: the
 * target, adapter and connection are final fields.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.business.INotifRelayAdapter;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.business.NotifierValidators;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;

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

/** Handles requests for topics to notify of subscription/publication success. */
@Api(value = "", description = "Assigned Topics to Notify Upon Success")
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public class SuccessTopicsResource
{
	/** The current subscription or publication being accessed. */
	private final AbstractPublicationSubscription	object;
	
	/** The adapter into the notifier service. */
	private final INotifRelayAdapter	adapter;
	
	/** The notifier connection. */
	private final NotifierConnection	conn;
	
	/** Constructor. */
	public SuccessTopicsResource(AbstractPublicationSubscription object, INotifRelayAdapter adapter, NotifierConnection conn) { this.object = object; this.adapter = adapter; this.conn = conn; }

	/** Handles "GET" on the success topics. */
	@GET
	@ApiOperation(
		value = "Retrieve Success Topics",
		notes = "Retrieves all topics to notify upon successful completion of a subscription/publication.",
		response = String.class,
		responseContainer = "List"
	)
	@ApiResponses({
		// The 404 for a missing subscription or publication is raised by the locator before this
		// resource exists, not by any handler here.
		@ApiResponse(code = 200, message = "Success.  The list of success topics is rendered in the response body."),
		@ApiResponse(code = 404, message = "The subscription/publication does not exist.", response = BaseResponseNode.class)
	})
	public Response list()
	{
		// The topics are read from the object captured at construction, so the body lists the
		// assignments as they stood when the locator resolved the target, with no further lookup.
		return Response.ok(this.object.getSuccessTopics()).build();
	}
	
	/** Handles "DELETE /:topic-name" on the success topics. */
	@DELETE
	@Path("/{topic}")
	@ApiOperation(
		value = "Remove Success Topic Assignment",
		notes = "Removes a topic to be notified of success for a subscription/publication."
	)
	@ApiResponses({
		// A 404 here has two sources: the locator rejects an unknown subscription or publication,
		// and this handler rejects a topic that is not assigned.
		@ApiResponse(code = 204, message = "Success.  The topic assignment was removed. The response body is empty."),
		@ApiResponse(code = 404, message = "The subscription/publication does not exist or the topic is not assigned.", response = BaseResponseNode.class)
	})
	public Response remove(@PathParam("topic") @ApiParam(value = "Name of the success topic to remove from the subscription/publication", defaultValue = "DATADOWNLOAD_ASYNC_JOB_FAILURE") String sTopicName) throws FMEServerException
	{
		// The topic must already be assigned to the subscription.
		if (!this.object.removeSuccessTopic(sTopicName)) throw new NotFoundException(
			MessageFormat.format("The topic \"{0}\" is not assigned to \"{1}\" success topics", sTopicName, this.object.getName()),
			sTopicName
		);
		
		// Commit the change.
		this.adapter.update(this.object);
		
		// A false return from removeSuccessTopic means the topic was not assigned, and the handler
		// throws before update is called. For example, DELETE .../successtopics/A on an object
		// assigned only B commits nothing. On success, 204 is sent with an empty body.
		return Response.noContent().build();
	}
	
	/** Handles "POST" on the success topics. */
	@POST
	@Consumes("application/x-www-form-urlencoded")
	@ApiOperation(
		value = "Assign Success Topics",
		notes = "Assigns topics to notify upon successful execution of a subscription/publication.  (All of the specified topics must exist.)",
		response = String.class,
		responseContainer = "List"
	)
	@ApiResponses({
		@ApiResponse(code = 200, message = "Success.  The topics were assigned for success notification and is rendered in the response body."),
		@ApiResponse(code = 404, message = "The subscription/publication does not exist.", response = BaseResponseNode.class),
		@ApiResponse(code = 409, message = "Some or all of the specified topics do not exist.", response = DependenciesResponseNode.class)
	})
	public Response add(
		@FormParam("topics") @ApiParam(value = "Set of topic names to notify upon success for the subscription/publication, each topic must exist", required = true) List<String> vsTopics,
		@Context NotifierValidators vdtor
	) throws FMEServerException
	{
		// Repeated form fields are collected into the list, so topics=A&topics=B yields [A, B].
		// Existence is asserted before any mutation, so if any listed topic is unknown, neither
		// the object nor the stored state changes.
		vdtor.assertTopicsExist(vsTopics, "topics");
		
		// Add the given topics to the success topics.
		this.object.addSuccessTopics(vsTopics);
		// addSuccessTopics adds to the current assignments, unlike setSuccessTopics in replace.
		// update then commits the entire object, not only the added topics.
		this.adapter.update(this.object);
		
		// The body is read back from the object after the commit, so with B already assigned and
		// topics=A posted, it lists the object's topics after adding A.
		return Response.ok(this.object.getSuccessTopics()).build();
	}
	
	/** Handles "PUT" on the success topics. */
	@PUT
	@Consumes("application/x-www-form-urlencoded")
	@ApiOperation(
		value = "Set Success Topic Assignments",
		notes = "Sets or replaces the topics to notify upon successful execution of a subscription/publication.  (All of the specified topics must exist.)",
		response = String.class,
		responseContainer = "List"
	)
	@ApiResponses({
		// The 409 for unknown topics comes from the existence assertion, which runs before the
		// current assignments are discarded.
		@ApiResponse(code = 200, message = "Success.  The topics to notify upon success were replaced and is rendered in the response body."),
		@ApiResponse(code = 404, message = "The subscription/publication does not exist.", response = BaseResponseNode.class),
		@ApiResponse(code = 409, message = "Some or all of the specified topics specified do not exist.", response = DependenciesResponseNode.class)
	})
	public Response replace(
		@FormParam("topics") @ApiParam(value = "Set of topic names to notify upon success for the subscription/publication.  Any topics currently assigned for success notification on the subscription/publication are replaced.  Each topic must exist.", required = true) List<String> vsTopics,
		@Context NotifierValidators vdtor
	) throws FMEServerException
	{
		// All listed topics must exist before setSuccessTopics discards the current assignments. A
		// rejected PUT therefore leaves the old list in place.
		vdtor.assertTopicsExist(vsTopics, "topics");
		
		// Replace the success topics with the given set.
		this.object.setSuccessTopics(vsTopics);
		// The commit follows the in-memory replacement. If update throws, the exception propagates
		// and no 200 is sent, although the in-memory object has already been changed.
		this.adapter.update(this.object);
		
		// The body is the object's list after replacement, so a PUT of [A, B] over an existing [C]
		// renders the topics set from [A, B], with C no longer assigned.
		return Response.ok(this.object.getSuccessTopics()).build();
	}
}
