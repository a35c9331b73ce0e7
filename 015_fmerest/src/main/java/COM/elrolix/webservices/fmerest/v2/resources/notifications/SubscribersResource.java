/*
 * A JAX-RS resource that lists notification subscribers and fetches one by name, reading both
 * through the NotifierConnection that the runtime injects. Both paths hide the subscriber named
 * "workspace" in any letter case: list drops it, and get answers it with a 404 as if it did not
 * exist. Results are wrapped in SubscribersList or Subscriber beans and returned as 200 responses,
 * while FMEServerException from the connection is passed on to the caller.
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

/**
 * Requests and responses are negotiated between JSON and XML for every method here.
 */
@Api(value = "",
        description = "Subscribers")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class SubscribersResource {

    // Injected by the JAX-RS runtime through @Context; no constructor sets it, so both methods
    // depend on the runtime creating this class.
    @Context
    private NotifierConnection conn;

    /**
     * GET: produces a list of available subscribers.
     */
    @ApiOperation(value = "Retrieve all Subscribers",
                 notes = "Retrieves all available subscriber meta-data.",
                 response = Subscriber.class,
                 responseContainer = "List")
    @ApiResponses(@ApiResponse(code = 200, message = "Success.  The list of available subscribers is rendered in the response body."))
    @GET
    public Response list() throws FMEServerException {
    
        // Get all available subscribers
        List<IFMESubscriber> subscribers = conn.getSubscribers(null);

        // remove the subscriber that name is 'workspace' 
        for(IFMESubscriber subscriber : subscribers) {
        	// The match ignores case, so "Workspace" and "WORKSPACE" are removed too.
        	if (subscriber.getName().equalsIgnoreCase("workspace")) {
        		// Removing inside a for-each changes the list under its iterator; leaving the loop
        		// right after stops the iterator's next call, which would otherwise detect the
        		// change.
        		subscribers.remove(subscriber);
        		// Only the first match is removed; a second entry named "workspace" would stay in
        		// the rendered list.
        		break;
        	}
        }

        // return list of subscriber
        return Response.ok(SubscribersList.create(subscribers)).build();
    }
    
    /**
     * GET /{subscriber}
     * Query the detail info for a particular subscriber
     */
    @ApiOperation(value = "Retrieve a specific subscriber",
                notes = "Retrieves the metadata of a subscriber.",
                response = Subscriber.class)
    @ApiResponses({@ApiResponse(code = 404, message = "The specified subscriber was not found.", response = ResourceCentricResponseNode.class),
                    @ApiResponse(code = 200, message = "Success.  The specified subscriber is rendered in the response body.")
    }) 
    @GET
    @Path("/{subscriber}")
    public Response get(@ApiParam(value = "Name of the subscriber.", defaultValue = "apns")
                        @PathParam("subscriber") String sSubscriberName) throws FMEServerException {
        
        // subscriber is not valid
        if ( conn.subscriberExists(sSubscriberName) == false || 
        		sSubscriberName.equalsIgnoreCase("workspace")) {
            // throw NotFoundException that would generate a 404 status http response.
            throw new NotFoundException(MessageFormat.format("The subscriber \"{0}\" does not exist", sSubscriberName), sSubscriberName);
        }
        
        // Get Subscriber
        return Response.ok(Subscriber.create(conn.getSubscriber(sSubscriberName))).build();
    }
        
}
