/*
 * Manages the topics notified when a subscription or publication fails, working through the
 * object's failure-topic accessors rather than its ordinary topic list. list reads them, remove
 * unassigns one, add appends a submitted set and replace overwrites it. Each instance works on the
 * single object and adapter given to its constructor. Every change is made on the object in memory
 * and then handed to adapter.update. add and replace verify that each submitted topic exists
 * before changing anything, so a rejected request neither alters the object nor calls update.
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

@Api(value="", description="Assigned Topics to Notify Upon Failure")
@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
public class FailureTopicsResource {
    
    /**
     * Subscription or publication whose failure topics every method reads or changes.
     */
    private final AbstractPublicationSubscription object;
    /**
     * Persists the object after each successful change.
     */
    private final INotifRelayAdapter adapter;
    
    public FailureTopicsResource(final AbstractPublicationSubscription elem, final INotifRelayAdapter adapt)
    {
        object = elem;
        adapter = adapt;
    }
    
    @ApiOperation(value="Retrieve failure topics",
                  notes="Retrieves all topics that are notified upon failed completion of a subscription or publication.",
                  response=String.class,
                  responseContainer="List")
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The subscription or publication does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=200,
                                      message="Success.  The list of topics is rendered in the response body.")})
    
    @GET
    public Response list()
    {
        // Returns the failure topics of the object as the JSON body with 200; nothing is looked up
        // or checked here.
        return Response.ok(object.getFailureTopics()).build();
    }
    
    
    @ApiOperation(value="Remove failure topic assignment",
                  notes="Removes a topic from being notified upon failure of a subscription or publication.")
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The subscription or publication does not exist or the topic is not assigned.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=204,
                                      message="Success.  The topic was unassigned. The response body is empty.")})
    
    @DELETE@Path("/{topic}")
    public Response remove(@ApiParam(value="Name of the topic to remove",
                                     defaultValue="DATADOWNLOAD_ASYNC_JOB_FAILURE")
                           @PathParam("topic")
                           final String sTopicName) throws FMEServerException
    {
        // removeFailureTopic tells whether the topic was in the failure list. False gives a 404
        // such as 'The topic "X" is not assigned to "pub1" failure topics' and skips update.
        if (object.removeFailureTopic(sTopicName) == false) {
            throw new NotFoundException(MessageFormat.format("The topic \"{0}\" is not assigned to \"{1}\" failure topics",
                                                             sTopicName,
                                                             object.getName()),
                                        sTopicName);
        }
        // Reached only after an actual removal; answers 204 with an empty body.
        adapter.update(object);
        return Response.noContent().build();
    }
    
    
    @ApiOperation(value="Assign failure topics",
                  notes="Assigns topics to notify upon failed execution of a subscription or publication.  (The specified topics must exist.)")
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The subscription or publication does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=409,
                                      message="Some or all of the specified topics do not exist.",
                                      response=DependenciesResponseNode.class),
                         @ApiResponse(code=204,
                                      message="Success.  The topics were assigned for failure notification.")})
    
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    public Response add(@ApiParam(value="Set of topic names to notify upon failure of the subscription or publication. "
                                       +"Each topic must exist",
                                  required=true)
                        @FormParam("topics")final List<String> vsTopics, @Context NotifierValidators vdtor)
        throws FMEServerException
    {
        // Checks all topics before the mutation, so one unknown name rejects the whole request and
        // no subset is assigned; "topics" is passed as the name of the parameter being checked.
        vdtor.assertTopicsExist(vsTopics, "topics");
     
        // Adds to the existing failure topics rather than replacing them.
        object.addFailureTopics(vsTopics);
        // Persists the enlarged list; 204 with no body follows.
        adapter.update(object);
        return Response.noContent().build();
    }
    
    
    @ApiOperation(value="Set failure topic assignments",
                  notes="Sets or replaces the topics to notify upon failed execution of a subscription or publication.  "
                       +"All of the specified topics must exist.")
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The subscription or publication does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=409,
                                      message="Some or all of the specified topics do not exist.",
                                      response=DependenciesResponseNode.class),
                         @ApiResponse(code=204,
                                      message="Success.  The topics to notify upon failure were replaced.")})
    
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    public Response replace(@ApiParam(value="Set of topic names to notify upon failure of the subscription or publication. "
                                           +" Any topics currently assigned for failure notification on the subscription or "
                                           +"publication are replaced.  Each topic must exist.",
                                      required=true)
                            @FormParam("topics")final List<String> vsTopics, @Context NotifierValidators vdtor)
        throws FMEServerException
    {
        // Same up-front existence check as add, so a failed replace keeps the earlier failure
        // topics.
        vdtor.assertTopicsExist(vsTopics, "topics");
     
        // setFailureTopics swaps the whole list; any failure topic missing from the request is no
        // longer in it.
        object.setFailureTopics(vsTopics);
        // Stores the replacement and answers 204.
        adapter.update(object);
        return Response.noContent().build();
    }
}
