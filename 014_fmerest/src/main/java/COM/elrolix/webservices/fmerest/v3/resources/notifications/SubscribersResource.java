/*
 * Lists and looks up subscriber protocols as read-only JSON through the injected
 * NotifierConnection. It follows the same flow as the publisher resource. list sends offset and
 * limit into the page query's directives and wraps the page and an unpaged total in a pagination
 * container. get confirms that the subscriber exists before fetching it and throws
 * NotFoundException when it does not.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscriber;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.SubscribersPaginationContainer;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Subscribers")
@Produces({"application/json"})
@Consumes({"application/json"})
public class SubscribersResource {

    // Injected by JAX-RS. It is the single source for both the paged list and single-subscriber
    // lookups.
    @Context
    private NotifierConnection conn;

    @ApiOperation(value = "Retrieve all subscribers", notes = "Retrieves the metadata of all available subscriber protocols.", response = SubscribersPaginationContainer.class)
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Success.  The list of available subscriber protocols is rendered in the response body.")
    })
    @GET
    public Response list(@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.") @QueryParam("offset") @DefaultValue("-1") int nOffset,
                         @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") @QueryParam("limit") @DefaultValue("-1") int nLimit) throws FMEServerException {
        // When offset and limit are omitted, both arrive as -1 and pass into the page query's
        // directives unchanged.
        Map<String,String> directives = DirectivesBuilder.start().subscribersLimit(nOffset, nLimit).build();
        // The total count is fetched with null directives, so the paging limits are not applied to
        // it. Note that the container takes limit before offset.
        return Response.ok(SubscribersPaginationContainer.create(conn.getSubscribers(directives), conn.getNumSubscribers(null), nLimit, nOffset)).build();
    }

    // Returns one subscriber protocol by name, or 404 through NotFoundException when
    // subscriberExists reports it missing.
    @ApiOperation(value = "Retrieve a subscriber", notes = "Retrieves the metadata of a specified subscriber protocol.", response = Subscriber.class)
    @ApiResponses({
        @ApiResponse(code = 404, message = "The specified subscriber protocol was not found.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The specified subscriber protocol is rendered in the response body.")
    })
    @GET @Path("/{subscriber}")
    public Response get(@ApiParam(value = "Name of the subscriber protocol.") @PathParam("subscriber") String sSubscriberName) throws FMEServerException
    {
        // The existence check comes first, so getSubscriber is only called for a name the
        // connection has already confirmed.
        if (!conn.subscriberExists(sSubscriberName))
            throw new NotFoundException(MessageFormat.format("The subscriber \"{0}\" does not exist", sSubscriberName), sSubscriberName);
        return Response.ok(Subscriber.create(conn.getSubscriber(sSubscriberName))).build();
    }
}
