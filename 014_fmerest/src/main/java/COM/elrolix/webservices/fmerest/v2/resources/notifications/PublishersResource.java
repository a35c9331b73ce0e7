/*
 * Gives read-only access to notification publishers through the injected relayer connection: it
 * lists all publishers or looks one up by name. Each server object is converted with
 * PublishersList.create or Publisher.create before it is returned, and an unknown name is reported
 * as a NotFoundException.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Publisher;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.PublishersList;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Publishers")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class PublishersResource
{
	// The container injects this field, so it is set only when the instance is obtained from the
	// container, as RootNotificationsResource does.
	@Context private RelayerConnection conn;
	
	@ApiOperation(value = "Retrieve all Publishers", notes = "Retrieves the metadata of all publishers.",
		response = Publisher.class, responseContainer = "List")
	@ApiResponses(value = 
		@ApiResponse(code = 200,
			message = "Success.  The list of available publishers is rendered in the response body."))
	@GET
	public Response list() throws FMEServerException
	{
		// Fetches all publishers, passing the null argument through unchanged, and wraps them as a
		// single list.
		return Response.ok(PublishersList.create(conn.getPublishers(null))).build();
	}

	@ApiOperation(value = "Retrieve a specific publisher", notes = "Retrieves the metadata of the specified publisher.",
		response = Publisher.class)
	@ApiResponses(value = 
		{
			@ApiResponse(code = 404, message = "The specified publisher was not found.", 
				response = ResourceCentricResponseNode.class),
			@ApiResponse(code = 200,
				message = "Success.  The specified publisher is rendered in the response body.")
		})
	@GET
	@Path("/{publisher}")
	public Response get(
		@ApiParam(value = "Name of the publisher", defaultValue = "jms")
		@PathParam("publisher") String sPublisherName) throws FMEServerException
	{
		// Existence is tested before getPublisher is called, so an unknown name ends in a
		// NotFoundException carrying that name and never reaches getPublisher.
		if (!conn.publisherExists(sPublisherName))
		{
			throw new NotFoundException(
				MessageFormat.format("The publisher \"{0}\" does not exist", sPublisherName), sPublisherName);
		}
		return Response.ok(Publisher.create(conn.getPublisher(sPublisherName))).build();
	}
}
