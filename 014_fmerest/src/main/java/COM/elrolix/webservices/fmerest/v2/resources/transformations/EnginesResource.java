/*
 * Answers a GET on the engines sub-resource, reached through the /engines locator of
 * RootTransformationManagerResource. It asks the injected connection for the FME engines and
 * returns them wrapped in an EnginesList as JSON or XML.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations;

import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Engine;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.EnginesList;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

@com.wordnik.swagger.annotations.Api(value = "",description = "FME Engines")
@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
public class EnginesResource {

  @Context
  private CoreConnection conn;

  @com.wordnik.swagger.annotations.ApiOperation(
    value = "Display FME Engines",
    notes = "Retrieves information on all engines currently installed and running on the FME Server instance.",
    response = Engine.class,
    responseContainer = "List"
  )
  @com.wordnik.swagger.annotations.ApiResponses({
    @com.wordnik.swagger.annotations.ApiResponse(code = 200,message =  "Success.  The list of FME engines is rendered in the response body.")
  })
  @GET
  public javax.ws.rs.core.Response list() throws COM.elrolix.fmeserver.api.FMEServerException {
    // The engine query is called with a null argument. Its result goes through EnginesList.create
    // and becomes the body of a 200 response, and any FMEServerException propagates out of the
    // method.
    return javax.ws.rs.core.Response.ok(EnginesList.create(conn.getFMEEngines(null))).build();
  }

}
