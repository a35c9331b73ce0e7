/*
 * Lists and looks up publisher protocols as read-only JSON through the injected RelayerConnection.
 * list passes offset and limit into the page query and builds a pagination container around the
 * page and the total count. get checks that the publisher exists before it fetches it, so a
 * missing name becomes a NotFoundException and not a failed fetch.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publisher;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.PublishersPaginationContainer;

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

/**
 * Resource that handles all available publishers.
 *
 */
@Api(value="", description="Publishers")
@Produces({"application/json"})
@Consumes({"application/json"})
public class PublishersResource {

    // Injected by JAX-RS. It serves both the paged list and the existence check and lookup for a
    // single publisher.
    @Context
    private RelayerConnection conn;

    @ApiOperation(value = "Retrieve all publishers", notes = "Retrieves the metadata of all publisher protocols.", response = PublishersPaginationContainer.class)
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Success.  The list of available publisher protocols is rendered in the response body.")
    })
    @GET
    public Response list(@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.") @QueryParam("offset") @DefaultValue("-1") int nOffset,
                         @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") @QueryParam("limit") @DefaultValue("-1") int nLimit) throws FMEServerException {
        // Absent offset and limit both arrive as -1 and go into the page query's directives
        // unchanged.
        Map<String,String> directives = DirectivesBuilder.start().publishersLimit(nOffset, nLimit).build();
        // The count call gets null rather than the paging directives, so the total is not cut down
        // to the page. The container takes limit before offset.
        return Response.ok(PublishersPaginationContainer.create(conn.getPublishers(directives), conn.getNumPublishers(null), nLimit, nOffset)).build();
    }

    // Returns one publisher protocol by name, or 404 through NotFoundException when
    // publisherExists reports it missing.
    @ApiOperation(value = "Retrieve a specific publisher", notes = "Retrieves the metadata of the specified publisher protocol.", response = Publisher.class)
    @ApiResponses({
        @ApiResponse(code = 404, message = "The specified publisher protocol was not found.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The specified publisher protocol is rendered in the response body.")
    })
    @GET @Path("/{publisher}")
    public Response get(@ApiParam(value = "Name of the publisher protocol", defaultValue = "jms") @PathParam("publisher") String sPublisherName) throws FMEServerException
    {
        // The existence check comes first, so getPublisher is only called for names the connection
        // has confirmed.
        if (!conn.publisherExists(sPublisherName))
            throw new NotFoundException(MessageFormat.format("The publisher \"{0}\" does not exist", sPublisherName), sPublisherName);
        return Response.ok(Publisher.create(conn.getPublisher(sPublisherName))).build();
    }
}
