/*
 * Offers read-only access to the subscriber protocols known to the notifier connection. The list
 * endpoint returns a page of protocols with a total count, and get returns a single protocol by
 * name. Neither endpoint changes anything on the server.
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

import java.net.HttpURLConnection;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * @title SubscribersResource.java
 *
 * @description Jamo Subscribers resource handler.
 *
 * 
 */
@Api(value = "", description = "Subscribers")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class SubscribersResource
{
    // Notifier connection used for every lookup here; it is the only dependency.
    @Context private NotifierConnection conn;

    // The offset and limit parameters default to -1 when the query omits them. Both go into the
    // directives that choose the page, and both are passed on to the container so it can describe
    // that page.
    @ApiOperation(
        value = "Retrieve all subscribers",
        notes = "Retrieves the metadata of all available subscriber protocols.",
        response = SubscribersPaginationContainer.class
    )
    @ApiResponses(
        @ApiResponse(
            code = HttpURLConnection.HTTP_OK,
            message = "Success.  The list of available subscriber protocols is rendered in the response body."
        )
    )
    @GET
    public Response list(@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging. " +
                                   " If specified, 'limit' must also be specified.")
                             @QueryParam("offset") @DefaultValue("-1") int nOffset,
                         @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results " +
                                   "paging.  If specified, 'offset' must also be specified.")
                             @QueryParam("limit") @DefaultValue("-1") int nLimit)
        throws FMEServerException
    {
        // translate the paging parameters into request directives
        Map<String,String> directives = DirectivesBuilder.start().subscribersLimit(nOffset, nLimit).build();

        // return result
        return Response.ok(SubscribersPaginationContainer.create(
            conn.getSubscribers(directives),
            conn.getNumSubscribers(null),
            nLimit,
            nOffset)).build();
    }

    // An existence check runs before the fetch, so an unknown name becomes a NotFoundException
    // instead of whatever getSubscriber would do with it.
    @ApiOperation(
        value = "Retrieve a subscriber",
        notes = "Retrieves the metadata of a specified subscriber protocol.",
        response = Subscriber.class
    )
    @ApiResponses({
        // Only documents the outcomes for the API description; the 404 case comes from the
        // NotFoundException thrown in the method body.
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "The specified subscriber protocol was not found.",
            response = ResourceCentricResponseNode.class
        ),
        @ApiResponse(
            code = HttpURLConnection.HTTP_OK,
            message = "Success.  The specified subscriber protocol is rendered in the response body."
        )
    })
    @GET
    @Path("/{subscriber}")
    public Response get(@ApiParam(value = "Name of the subscriber protocol.", defaultValue="apns")
                        @PathParam("subscriber") String sSubscriberName)
        throws FMEServerException
    {
        // reject unknown subscriber protocols
        if (conn.subscriberExists(sSubscriberName) == false)
            { throw new NotFoundException(MessageFormat.format("The subscriber \"{0}\" does not exist", sSubscriberName),
                sSubscriberName); }

        // return result
        return Response.ok(Subscriber.create(conn.getSubscriber(sSubscriberName))).build();
    }
}
