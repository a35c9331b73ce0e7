/*
 * Root of the /automations path. It hands /workflows off to a separate sub-resource and serves the
 * automation message-key schema directly. That schema is available either for all automations or
 * for one repository and workspace pair. The connection is injected per call as a method parameter
 * rather than held as a field.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.automation.SchemaProperties;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.Schema;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/automations")
@Api(value="/automations", description="Automation Manager", position=1)
@Produces("application/json")
@Consumes("application/json")
public class RootAutomationsResource
{
  @Context private ResourceContext context;
  
  @ApiOperation(value="Automations", response=AutomationsResource.class)
  @Path("/workflows")
  public AutomationsResource automations()
  {
    // Sub-resource locator with no HTTP verb: Jersey creates AutomationsResource through the
    // resource context so that its @Context fields are injected, then continues matching the rest
    // of the path there.
    return context.getResource(AutomationsResource.class);
  }

  @GET
  @Path("/schema")
  public Response schema(@Context CoreConnection connection) throws FMEServerException
  {
    // Unscoped variant: asks the connection for the message keys without a repository or workspace
    // and wraps them in a Schema bean.
    SchemaProperties schema = connection.getAutomationMessageKeys();
    return Response.ok(Schema.create(schema)).build();
  }

  @GET
  @Path("/schema/{repository}/{workspace}")
  public Response schema(@Context CoreConnection connection, @PathParam("repository") String repository, @PathParam("workspace") String workspace) throws FMEServerException
  {
    // Both path segments are passed through unchanged, so the connection decides how an unknown
    // repository or workspace is reported.
    SchemaProperties schema = connection.getAutomationMessageKeys(repository,workspace);
    return Response.ok(Schema.create(schema)).build();
  }
}
