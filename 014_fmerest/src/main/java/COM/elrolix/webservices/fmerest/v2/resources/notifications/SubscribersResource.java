/*
 * Gives read-only access to notification subscribers through the injected notifier connection,
 * listing all of them or fetching one by name. The subscriber named "workspace", in any letter
 * case, is kept out of both: list drops it from the returned list and get answers 404 for it, so
 * the two endpoints agree.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Subscriber;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.SubscribersList;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Subscribers")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class SubscribersResource
{
	@Context private NotifierConnection conn;
	
	@ApiOperation(value = "Retrieve all Subscribers", notes = "Retrieves all available subscriber meta-data.",
		response = Subscriber.class, responseContainer = "List")
	@ApiResponses(value = 
		@ApiResponse(code = 200,
			message = "Success.  The list of available subscribers is rendered in the response body."))
	@GET
	public Response list() throws FMEServerException
	{
		// The list from the connection is changed in place below before it is wrapped.
		List<IFMESubscriber> subscribers = conn.getSubscribers(null);
		
		/*
		 * Hide the workspace subscriber, as get() does.
		 */
		for (IFMESubscriber subscriber : subscribers)
		{
			// The match ignores case, so "Workspace" and "WORKSPACE" are hidden too.
			if (subscriber.getName().equalsIgnoreCase("workspace"))
			{
				subscribers.remove(subscriber);
				// Leaving the loop right after remove means the for-each iterator is never
				// advanced over the changed list, and at most one entry is removed.
				break;
			}
		}
		
		return Response.ok(SubscribersList.create(subscribers)).build();
	}

	@ApiOperation(value = "Retrieve a specific subscriber", notes = "Retrieves the metadata of a subscriber.",
		response = Subscriber.class)
	@ApiResponses(value = 
		{
			@ApiResponse(code = 404, message = "The specified subscriber was not found.", 
				response = ResourceCentricResponseNode.class),
			@ApiResponse(code = 200,
				message = "Success.  The specified subscriber is rendered in the response body.")
		})
	@GET
	@Path("/{subscriber}")
	public Response get(
		@ApiParam("Name of the subscriber.") @PathParam("subscriber") String sSubscriberName) throws FMEServerException
	{
		// Either condition produces the same 404 message, so the hidden workspace subscriber looks
		// exactly like a missing one. For example, GET /subscribers/Workspace gives 404 even when
		// subscriberExists returns true.
		if (!conn.subscriberExists(sSubscriberName) ||
			sSubscriberName.equalsIgnoreCase("workspace"))
		{
			throw new NotFoundException(
				MessageFormat.format("The subscriber \"{0}\" does not exist", sSubscriberName), sSubscriberName);
		}
		return Response.ok(Subscriber.create(conn.getSubscriber(sSubscriberName))).build();
	}
}
