/*
 * Entry point for the /notifications path: each method maps one sub-path to a resource class and
 * returns an instance of it without handling the request itself. The instances come from Jersey's
 * ResourceContext, so their @Context fields, such as the connections, are injected; creating them
 * with new would leave those fields unset.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Api(value = "/notifications", description = "Notification Manager")
@Path("/notifications")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class RootNotificationsResource
{
	@Context private ResourceContext context;
	
	@ApiOperation(value = "Publishers", response = PublishersResource.class)
	@Path("/publishers")
	public PublishersResource publishers()
	{
		// All five sub-paths follow this lookup pattern. Adding another one needs a method with
		// its own @Path that returns context.getResource for the new class.
		return context.getResource(PublishersResource.class);
	}

	@ApiOperation(value = "Subscribers", response = SubscribersResource.class)
	@Path("/subscribers")
	public SubscribersResource subscribers()
	{
		return context.getResource(SubscribersResource.class);
	}

	@ApiOperation(value = "Topics", response = TopicsResource.class)
	@Path("/topics")
	public TopicsResource topics()
	{
		return context.getResource(TopicsResource.class);
	}

	@ApiOperation(value = "Subscriptions", response = SubscriptionsResource.class)
	@Path("/subscriptions")
	public SubscriptionsResource subscriptions()
	{
		return context.getResource(SubscriptionsResource.class);
	}
	
	@ApiOperation(value = "Publications", response = PublicationsResource.class)
	@Path("/publications")
	public PublicationsResource publications()
	{
		return context.getResource(PublicationsResource.class);
	}	
}
