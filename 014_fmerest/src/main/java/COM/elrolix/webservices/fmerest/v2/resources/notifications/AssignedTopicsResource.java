/*
 * Serves the topic list assigned to one subscription or publication over REST. GET returns the
 * list, DELETE /{topic} drops one name, POST adds form-posted names and PUT replaces the whole
 * list. The class has no @Path of its own, so JAX-RS reaches it only as a sub-resource, with the
 * target object and its collaborators passed to the constructor. Each changing method edits the
 * shared in-memory object first and then hands it to the adapter's update to commit. A rejected
 * request throws before update is called.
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

@Api(value = "", description = "Assigned Topics")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class AssignedTopicsResource
{
    // The subscription or publication that every method reads and edits in place before committing
    // it.
    private final AbstractPublicationSubscription object;
    // Commits the edited object; remove, add and replace each call its update after changing
    // object.
    private final INotifRelayAdapter adapter;
    private final NotifierConnection conn;

    // Only stores the collaborators; nothing is checked here, so a null object shows up as a
    // NullPointerException on the first request.
    public AssignedTopicsResource(AbstractPublicationSubscription object, INotifRelayAdapter adapter, NotifierConnection conn)
    {
        this.object = object;
        this.adapter = adapter;
        this.conn = conn;
    }

    @ApiOperation(value = "Retrieve all assigned topics",
        notes = "Retrieves all topics assigned to a subscription/publication.",
        response = String.class, responseContainer = "List")
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=200,
            message="Success.  The list of assigned topics is rendered in the response body.")
    })
    @GET
    public Response list ()
    {
        // Returns the in-memory topic list as it stands; nothing in this method raises the
        // documented 404, which has to come from whoever supplied object.
        return Response.ok(object.getTopics()).build();
    }

    @ApiOperation(value = "Remove topic assignment",
        notes = "Removes a topic assigned to a subscription/publication.")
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
                                value = "Name of the topic to remove from the subscription/publication",
                                defaultValue = "DATADOWNLOAD_ASYNC_JOB_FAILURE")
                            @PathParam("topic") String sTopicName)
                    throws FMEServerException
    {

        // Throw NotFound if the topic is not assigned.
        if (!object.removeTopic(sTopicName))
        {
            // removeTopic returning false means the name was not assigned, and the 404 is thrown
            // before update, so nothing is committed. For example, deleting X from a subscription
            // named S that lacks it gives: The topic "X" is not assigned to "S".
            throw new NotFoundException(
                MessageFormat.format("The topic \"{0}\" is not assigned to \"{1}\"", sTopicName, object.getName()),
                sTopicName
            );
        }

        // Update the subscription/publication.
        this.adapter.update(object);

        // 204 with an empty body; the removed name is not echoed back.
        return Response.noContent().build();

    }

    @ApiOperation(value = "Assign topics",
        notes = "Assigns topics to a subscription/publication.  (All of the specified topics must exist.)",
        response = String.class, responseContainer = "List")
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=409,
            message="Some or all of the specified topics do not exist.",
            response=DependenciesResponseNode.class),
        @ApiResponse(code=200,
            message="Success.  The topics were assigned and " +
                    "is rendered in the response body.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    public Response add(
                @FormParam("topics") @ApiParam(
                        value = "Set of topic names to assign to the subscription/publication," +
                                " each topic must exist",
                        required = true)
                List<String> vsTopics,
                @Context NotifierValidators vdtor
            )
    throws FMEServerException
    {

        // Fail if some or all of the topics do not exist.
        vdtor.assertTopicsExist(vsTopics, "topics");

        // Runs only after the validator above accepted every name, so a 409 for an unknown topic
        // leaves object's topics untouched.
        this.object.addTopics(vsTopics);
        // Commits the whole object, not just the newly added names.
        this.adapter.update(object);

        // The body is read from the local object after update, not from any value the adapter
        // returns.
        return Response.ok(object.getTopics()).build();

    }

    @ApiOperation(value = "Set topic assignments",
        notes = "Sets or replaces the topics assigned to a subscription/publication.  (All of the specified topics must exist.)",
        response = String.class, responseContainer = "List")
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=409,
            message="Some or all of the specified topics specified do not exist.",
            response=DependenciesResponseNode.class),
        @ApiResponse(code=200,
            message="Success.  The assigned topics were replaced and " +
                    "is rendered in the response body.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    public Response replace(
                @FormParam("topics") @ApiParam(
                        value = "Set of topic names to assign to the subscription/publication." +
                                "  Any topics currently assigned to the subscription/publication are replaced.  Each topic must exist.",
                        required = true)
                List<String> vsTopics,
                @Context NotifierValidators vdtor
            )
    throws FMEServerException
    {

        // Fail if some or all of the topics do not exist.
        vdtor.assertTopicsExist(vsTopics, "topics");

        // Unlike add, the full list goes to setTopics, which the API documents as replacing every
        // current assignment rather than merging with it.
        this.object.setTopics(vsTopics);
        // Committed only after the setter has run, so the stored object receives the complete new
        // list in one update.
        this.adapter.update(object);

        // Echoes the resulting list from the local object, so the caller sees what setTopics kept.
        return Response.ok(object.getTopics()).build();

    }
}
