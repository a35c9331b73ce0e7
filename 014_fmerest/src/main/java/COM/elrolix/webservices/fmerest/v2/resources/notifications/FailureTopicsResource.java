/*
 * Serves the list of topics to notify when a subscription or publication fails. It mirrors the
 * assigned-topics resource but works on the failure-topic list. GET returns the list, DELETE
 * /{topic} drops one name, POST adds form-posted names after checking that they exist, and PUT
 * replaces the list. The class has no @Path, so JAX-RS reaches it only as a sub-resource built
 * around a given object. Each changing method edits that shared object in memory and then commits
 * it through the adapter's update. Rejected requests throw before update runs.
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

/**
 * <p>Pertaining to supported {@link MediaType} representations:</p>
 *
 * <p>The {@link GET} methods
 * produce {@link MediaType#APPLICATION_JSON} representations
 * by default.</p>
 *
 * <p>The {@link POST} / {@link PUT} methods
 * consume {@link MediaType#APPLICATION_FORM_URLENCODED} representations
 * by default.</p>
 */
@Api(value = "", description = "Assigned Topics to Notify Upon S")
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public class FailureTopicsResource
{
    // The subscription or publication whose failure topics are read and edited in place.
    private final AbstractPublicationSubscription object;
    // Commits the edited object; called by every method that changes the failure-topic list.
    private final INotifRelayAdapter adapter;
    private final NotifierConnection conn;

    // Only stores its arguments; a null object fails later, on the first request that touches it.
    public FailureTopicsResource(AbstractPublicationSubscription object, INotifRelayAdapter adapter, NotifierConnection conn)
    {
        this.object = object;
        this.adapter = adapter;
        this.conn = conn;
    }

    @ApiOperation(value = "Retrieve Failure Topics",
        notes = "Retrieves all topics to notify upon failed completion of a subscription/publication.",
        response = String.class, responseContainer = "List")
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=200,
            message="Success.  The list of failure topics is rendered in the response body.")
    })
    @GET
    public Response list ()
    {
        // Returns the failure-topic list only, never the ordinary assigned topics, and performs no
        // existence check of its own.
        return Response.ok(object.getFailureTopics()).build();
    }

    @ApiOperation(value = "Remove Failure Topic Assignment",
                    notes = "Removes a topic to be notified of failure for a subscription/publication.")
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication does not exist or the topic is not assigned.",
            response=BaseResponseNode.class),
        @ApiResponse(code=204,
            message="Success.  The topic assignment was removed. " +
            "The response body is empty.")
    })
    @DELETE @Path("/{topic}")
    public Response remove(@ApiParam(
                                value = "Name of the failure topic to remove from the subscription/publication",
                                defaultValue = "DATADOWNLOAD_ASYNC_JOB_FAILURE")
                @PathParam("topic") String sTopicName)
                throws FMEServerException
    {

        // Throw NotFound if the topic is not assigned.
        if (!this.object.removeFailureTopic(sTopicName))
        {
            // Thrown before update, so an unassigned name commits nothing. For example, removing X
            // from S gives: The topic "X" is not assigned to "S" failure topics.
            throw new NotFoundException(
                MessageFormat.format("The topic \"{0}\" is not assigned to \"{1}\" failure topics",
                    sTopicName, this.object.getName()),
                sTopicName
            );
        }

        // Update the subscription/publication.
        this.adapter.update(this.object);

        // 204 with an empty body; the caller must GET the list to see what remains.
        return Response.noContent().build();

    }

    @ApiOperation(value = "Assign Failure Topics",
                    notes = "Assigns topics to notify upon failed execution of a subscription/publication.  (All of the specified topics must exist.)",
                    response = String.class, responseContainer = "List")
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=409,
            message="Some or all of the specified topics do not exist.",
            response=DependenciesResponseNode.class),
        @ApiResponse(code=200,
            message="Success.  The topics were assigned for failure notification and " +
            "is rendered in the response body.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    public Response add(
            @FormParam("topics") @ApiParam(
            value = "Set of topic names to notify upon failure for the subscription/publication," +
            " each topic must exist",
            required = true)
            List<String> vsTopics,
            @Context NotifierValidators vdtor
        )
        throws FMEServerException
    {

        // Fail if some or all of the topics do not exist.
        vdtor.assertTopicsExist(vsTopics, "topics");

        // Only reached after validation passed, so a 409 leaves the failure list as it was.
        this.object.addFailureTopics(vsTopics);
        // Commits the whole object, not just the added names.
        this.adapter.update(this.object);

        // The body is read back from the local object after update, not from anything the adapter
        // returns.
        return Response.ok(object.getFailureTopics()).build();

    }

    @ApiOperation(value = "Set Failure Topic Assignments",
                    notes = "Sets or replaces the topics to notify upon failed execution of a subscription/publication.  (All of the specified topics must exist.)",
                    response = String.class, responseContainer = "List")
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=409,
            message="Some or all of the specified topics specified do not exist.",
            response=DependenciesResponseNode.class),
        @ApiResponse(code=200,
            message="Success.  The topics to notify upon failure were replaced and " +
            "is rendered in the response body.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    public Response replace(
            @FormParam("topics") @ApiParam(
        value = "Set of topic names to notify upon failure for the subscription/publication." +
        "  Any topics currently assigned for failure notification on the subscription/publication are" +
        " replaced.  Each topic must exist.",
        required = true)
        List<String> vsTopics,
        @Context NotifierValidators vdtor
        )
        throws FMEServerException
    {

        // Fail if some or all of the topics do not exist.
        vdtor.assertTopicsExist(vsTopics, "topics");

        // Unlike add, the full list goes to setFailureTopics, which the API documents as replacing
        // every current failure assignment.
        this.object.setFailureTopics(vsTopics);
        // Commits only after the replacement, so the stored object receives the complete new list
        // in one update.
        this.adapter.update(this.object);

        // Echoes the resulting failure list from the local object.
        return Response.ok(object.getFailureTopics()).build();

    }
}
