/*
 * Routes /transformations to its commands, jobs and engines sub-resources. Each locator obtains
 * its sub-resource from the injected ResourceContext, so that the sub-resource's own @Context
 * fields are filled in before it handles the request.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations;

import com.sun.jersey.api.core.ResourceContext;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Path("/transformations")
@Produces({javax.ws.rs.core.MediaType.APPLICATION_JSON,javax.ws.rs.core.MediaType.APPLICATION_XML})
@Consumes({javax.ws.rs.core.MediaType.APPLICATION_JSON,javax.ws.rs.core.MediaType.APPLICATION_XML})
@com.wordnik.swagger.annotations.Api(value = "/transformations",description = "Transformation Manager")
public class RootTransformationManagerResource {

  @Path("/commands")
  public CommandsResource commands() {
    return context.getResource(CommandsResource.class);
  }

  @Path("/jobs")
  public JobsResource jobs() {
    return context.getResource(JobsResource.class);
  }

  @Path("/engines")
  public EnginesResource engines() {
    return context.getResource(EnginesResource.class);
  }

  @Context
  private ResourceContext context;

}
