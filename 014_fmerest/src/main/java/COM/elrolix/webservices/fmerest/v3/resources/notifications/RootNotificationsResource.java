/*
 * Root of the /notifications tree. It has only locator methods, and each one asks Jersey's
 * ResourceContext for an instance of a sub-resource class. Because the instance comes from
 * ResourceContext, its @Context fields, such as the connections, are injected before it handles
 * the rest of the path.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Api(value = "/notifications", description = "Notification Manager", position = 8)
@Path("/notifications")
@Produces({"application/json"})
@Consumes({"application/json"})
public class RootNotificationsResource {

    // Jersey's resource context, injected per request. All six locators go through it.
    @Context
    private ResourceContext context;

    @ApiOperation(value = "Publishers", response = PublishersResource.class)
    @Path("/publishers")
    public PublishersResource publishers()
    {
        // Gets the instance from the context rather than with new, so the RelayerConnection field
        // of PublishersResource is filled in.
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

    @ApiOperation(value = "Tests", response = TestResource.class)
    @Path("/test")
    public TestResource test()
    {
       return context.getResource(TestResource.class);
    }
}
