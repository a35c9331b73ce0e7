/*
 * Roots the notification API at /notifications and routes each fixed sub-path to a resource class.
 * Each locator asks Jersey's ResourceContext for the instance, so the returned resource has its
 * @Context fields injected before it handles the rest of the path. The class holds no state of its
 * own beyond that context.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * @title Jamo Notifications resource class.
 *
 * @description Jamo Notifications resource handler.
 *
 * 
 */
@Api(value = "/notifications",
     description = "Notification Manager",
     position = 6)
@Path("/notifications")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class RootNotificationsResource
{
    /**
     * Handles the context, to expose relative resources.
     */
    @Context private ResourceContext context;

    // Sub-resource locator; with no HTTP method annotation, every request under
    // /notifications/publishers is passed on to the returned resource.
    @ApiOperation(
        value = "Publishers",
        response = PublishersResource.class
    )
    @Path("/publishers")
    public PublishersResource publishers()
    {
        return context.getResource(PublishersResource.class);
    }

    @ApiOperation(
        value = "Subscribers",
        response = SubscribersResource.class
    )
    @Path("/subscribers")
    public SubscribersResource subscribers()
    {
        return context.getResource(SubscribersResource.class);
    }
    
    @ApiOperation(
        value = "Topics",
        response = TopicsResource.class
    )
    @Path("/topics")
    public TopicsResource topics()
    {
        return context.getResource(TopicsResource.class);
    }
    
    @ApiOperation(
        value = "Subscriptions",
        response = SubscriptionsResource.class
    )
    @Path("/subscriptions")
    public SubscriptionsResource subscriptions()
    {
        return context.getResource(SubscriptionsResource.class);
    }

    @ApiOperation(
        value = "Publications",
        response = PublicationsResource.class
    )
    @Path("/publications")
    public PublicationsResource publications()
    {
        // Requests under /notifications/publications go to the PublicationsResource instance
        // returned here, with its connection and helpers already injected.
        return context.getResource(PublicationsResource.class);
    }
    
    @ApiOperation(
        value = "Tests",
        response = TestResource.class
    )
    @Path("/test")
    public TestResource test()
    {
        return context.getResource(TestResource.class);
    }
}
