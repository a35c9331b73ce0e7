/*
 * Routes requests under /systemevents to three sub-resources: configurations, events and schema.
 * Each locator asks Jersey's ResourceContext for an instance, and the returned object handles the
 * rest of the path.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Api(value = "/systemevents", description = "System Events Manager", position=14)
@Path("/systemevents")
public class RootSystemEventsResource {

    @ApiOperation(value = "Configurations", response = ConfigurationsResource.class)
    @Path("/configurations")
    public ConfigurationsResource configurationResource(@Context ResourceContext context) {
        // getResource lets Jersey build the instance, so its @Context parameters, such as the
        // connection, are injected per request.
        return context.getResource( ConfigurationsResource.class );
    }

    @ApiOperation(value = "events", response = EventsResource.class)
    @Path("/events")
    public EventsResource eventsResource(@Context ResourceContext context) {
        return context.getResource( EventsResource.class );
    }

    @ApiOperation(value = "Schema", response = SchemaResource.class)
    @Path("/schema")
    public SchemaResource schemaResource(@Context ResourceContext context) {
        return context.getResource( SchemaResource.class );
    }
}
