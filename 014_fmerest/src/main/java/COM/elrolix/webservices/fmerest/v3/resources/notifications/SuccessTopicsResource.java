/*
 * Exposes the success-topic list of one subscription or publication as a JSON resource: reading
 * it, removing a single topic, appending topics, or replacing the whole list. The bean being
 * edited and the adapter are fixed at construction and shared by all four methods. Each change
 * first edits the bean in memory and then hands it to adapter.update. A request that fails
 * validation or names an unassigned topic ends before update is reached, so nothing is passed on.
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

@Api( value = "", description = "Assigned Topics to Notify Upon Success" )
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
public class SuccessTopicsResource
{
    /**
     * The subscription or publication whose success topics are read and edited; its getName() also
     * supplies the name in the not-found message.
     */
    private final AbstractPublicationSubscription object;
    /**
     * Receives the edited bean through update after every successful change; list() never calls
     * it.
     */
    private final INotifRelayAdapter adapter;

    /**
     * Both values are stored as given and used by every request this instance handles; no null
     * check is made here.
     */
    public SuccessTopicsResource( AbstractPublicationSubscription object,
        INotifRelayAdapter adapter )
    {
        this.object = object;
        this.adapter = adapter;
    }

    @ApiOperation( value = "Retrieve success topics",
                   notes = "Retrieves all topics that are notified upon successful completion of a subscription or publication.",
                   response = String.class, responseContainer = "List" )
    @ApiResponses(
        {
          @ApiResponse( code = 404, message = "The subscription or publication does not exist.",
              response = BaseResponseNode.class ),
          @ApiResponse( code = 200, message = "Success.  The list of topics is rendered in the response body." )
        } )
    @GET
    public Response list()
    {
        // Returns the current success topics as the 200 body without involving the adapter.
        return Response.ok( object.getSuccessTopics() ).build();
    }

    @ApiOperation( value = "Remove success topic assignment",
                   notes = "Removes a topic from being notified upon success of a subscription or publication." )
    @ApiResponses(
        {
          @ApiResponse( code = 404, message = "The subscription or publication does not exist or the topic is not assigned.",
              response = BaseResponseNode.class ),
          @ApiResponse( code = 204, message = "Success.  The topic assignment was removed. The response body is empty." )
        } )
    @DELETE
    @Path( "/{topic}" )
    public Response remove(
        @ApiParam( value = "Name of the topic to unassign",
                   defaultValue = "DATADOWNLOAD_ASYNC_JOB_SUCCESS" )
        @PathParam( "topic" ) String sTopicName )
        throws FMEServerException
    {
        // removeSuccessTopic reports through its boolean whether the name was assigned; false
        // stops the request before the bean is handed to the adapter.
        if( !object.removeSuccessTopic( sTopicName ) )
        {
            // For example, removing "T1" from a bean named "S1" that lacks it yields the message:
            // The topic "T1" is not assigned to "S1" success topics, with the topic name also
            // passed as the second argument.
            throw new NotFoundException( MessageFormat.format(
                "The topic \"{0}\" is not assigned to \"{1}\" success topics",
                sTopicName, object.getName() ), sTopicName );
        }
        // Reached only when the topic was actually removed, so the adapter sees the changed bean;
        // the 204 reply carries no body.
        adapter.update( object );
        return Response.noContent().build();
    }

    @ApiOperation( value = "Assign success topics",
                   notes = "Assigns topics to notify upon successful execution of a subscription or publication.  All of the specified topics must exist." )
    @ApiResponses(
        {
          @ApiResponse( code = 404, message = "The subscription or publication does not exist.",
              response = BaseResponseNode.class ),
          @ApiResponse( code = 409, message = "Some or all of the specified topics do not exist.",
              response = DependenciesResponseNode.class ),
          @ApiResponse( code = 204, message = "Success.  The topics were assigned for success notification." )
        } )
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    @POST
    public Response add(
        @ApiParam( required = true, value = "Set of topic names to notify upon success of the subscription or publication." +
            " Each topic must exist" )
        @FormParam( "topics" ) List<String> vsTopics, @Context NotifierValidators vdtor )
        throws FMEServerException
    {
        // all topics need to exist before adding them
        vdtor.assertTopicsExist( vsTopics, "topics" );
        // Runs only after assertTopicsExist returns, so a list naming an unknown topic never
        // reaches the bean; unlike replace, the given topics are added to those already assigned.
        object.addSuccessTopics( vsTopics );
        // Hands the whole bean, not just the new topics, to the adapter before answering 204.
        adapter.update( object );
        return Response.noContent().build();
    }

    @ApiOperation(
        value = "Set success topic assignments",
        notes = "Sets or replaces the topics to notify upon successful execution of a subscription or publication. "
            + " All of the specified topics must exist." )
    @ApiResponses(
        {
          @ApiResponse( code = 404, message = "The subscription or publication does not exist.",
              response = BaseResponseNode.class ),
          @ApiResponse( code = 409, message = "Some or all of the specified topics do not exist.",
              response = DependenciesResponseNode.class ),
          @ApiResponse( code = 204, message = "Success.  The topics to notify upon success were replaced." )
        } )
    @Consumes( MediaType.APPLICATION_FORM_URLENCODED )
    @PUT
    public Response replace(
        @ApiParam( required = true, value = "Set of topic names to notify upon success of the subscription or publication. "
            + " Any topics currently assigned for this purpose are replaced.  Each topic must exist." )
        @FormParam( "topics" ) List<String> vsTopics, @Context NotifierValidators vdtor )
        throws FMEServerException
    {
        // all topics need to exist before assigning them
        vdtor.assertTopicsExist( vsTopics, "topics" );
        // Replaces any previously assigned success topics with exactly the validated list, then
        // hands the bean to the adapter as add does.
        object.setSuccessTopics( vsTopics );
        adapter.update( object );
        return Response.noContent().build();
    }
}
