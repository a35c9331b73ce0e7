/*
 * Serves the topic assignments of one subscription or publication: list reads them, remove drops a
 * single topic, add appends a submitted set and replace overwrites it. The target object and an
 * adapter are fixed when the instance is built, and every method works on that same object. Each
 * changing method alters the object in memory first and then passes it to adapter.update. add and
 * replace check that every submitted topic exists before any change, so a rejected request leaves
 * the object as it was and update is not called.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.INotifRelayAdapter;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.NotifierValidators;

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

@Api(value="", description="Assigned Topics")
@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
public class AssignedTopicsResource {
    
    /**
     * The subscription or publication whose topics all four methods read or change.
     */
    private final AbstractPublicationSubscription object;
    /**
     * Writes the changed object back after every successful mutation.
     */
    private final INotifRelayAdapter adapter;
    
    public AssignedTopicsResource(final AbstractPublicationSubscription elem, final INotifRelayAdapter adapt)
    {
        object = elem;
        adapter = adapt;
    }
    
    @ApiOperation(value="Retrieve all assigned topics",
                  notes="Retrieves all topics assigned to a subscription or publication.",
                  response=String.class,
                  responseContainer="List")
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The subscription or publication does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=200,
                                      message="Success.  The list of assigned topics is rendered in the response body.")})
    
    @GET
    public Response list()
    {
        // No lookup or validation happens here; the topics of the object given at construction are
        // returned as the JSON body with status 200.
        return Response.ok(object.getTopics()).build();
    }
    
    
    @ApiOperation(value="Remove topic assignment",
                  notes="Removes a topic assigned to a subscription or publication.")
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The subscription or publication does not exist or the topic is not assigned.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=204,
                                      message="Success.  The topic assignment was removed. The response body is empty.")})
    
    @DELETE@Path("/{topic}")
    public Response remove(@ApiParam(value="Name of the topic to remove from the subscription or publication",
                                     defaultValue="DATADOWNLOAD_ASYNC_JOB_FAILURE")
                           @PathParam("topic")
                           final String sTopicName) throws FMEServerException
    {
        // removeTopic reports whether the topic was present. False means nothing was assigned
        // under that name, so the call answers 404, for example 'The topic "X" is not assigned to
        // "sub1"', and update is skipped.
        if (object.removeTopic(sTopicName) == false) {
            throw new NotFoundException(MessageFormat.format("The topic \"{0}\" is not assigned to \"{1}\"",
                                                             sTopicName,
                                                             object.getName()),
                                        sTopicName);
        }
        // Persisting happens only after a real removal; the reply is 204 with an empty body.
        adapter.update(object);
        return Response.noContent().build();
    }
    
    
    @ApiOperation(value="Assign topics",
                  notes="Assigns topics to a subscription or publication.  All of the specified topics must exist.")
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The subscription or publication does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=409,
                                      message="Some or all of the specified topics do not exist.",
                                      response=DependenciesResponseNode.class),
                         @ApiResponse(code=204,
                                      message="Success.  The topics were assigned.")})
    
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    public Response add(@ApiParam(value="Set of topic names to assign to the subscription or publication. "
                                       +"Each topic must exist",
                                  required=true)
                        @FormParam("topics")final List<String> vsTopics, @Context NotifierValidators vdtor)
        throws FMEServerException
    {
        // Validation comes first, so one missing topic among several aborts the request before
        // addTopics runs and no partial assignment is made; the field name "topics" is passed
        // along as the parameter name.
        vdtor.assertTopicsExist(vsTopics, "topics");
        // Adds to the topics already assigned instead of replacing them.
        object.addTopics(vsTopics);
        adapter.update(object);
        return Response.noContent().build();
    }
    
    
    @ApiOperation(value="Set topic assignments",
                  notes="Sets or replaces the topics assigned to a subscription or publication.  "
                       +"All of the specified topics must exist.")
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The subscription or publication does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=409,
                                      message="Some or all of the specified topics do not exist.",
                                      response=DependenciesResponseNode.class),
                         @ApiResponse(code=204,
                                      message="Success.  The assigned topics were replaced.")})
    
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    public Response replace(@ApiParam(value="Set of topic names to assign to the subscription or publication. "
                                           +" Any topics currently assigned are replaced.  Each topic must exist.",
                                      required=true)
                            @FormParam("topics")final List<String> vsTopics, @Context NotifierValidators vdtor)
        throws FMEServerException
    {
        // Same existence check as add, so a failed replace keeps the previous assignments intact.
        vdtor.assertTopicsExist(vsTopics, "topics");
        // setTopics swaps the whole set for the submitted list; topics left out of the request are
        // no longer assigned.
        object.setTopics(vsTopics);
        // Persists the replaced set; the reply is 204 with no body.
        adapter.update(object);
        return Response.noContent().build();
    }
}
