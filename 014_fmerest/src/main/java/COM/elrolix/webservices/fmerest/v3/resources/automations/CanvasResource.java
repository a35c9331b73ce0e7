/*
 * Exposes one automation's canvas, its components, the links between them and its shared values,
 * as JSON. GET reads the stored canvas through the injected connection and turns it into a Canvas
 * bean. PUT loads the same stored canvas and has the submitted bean write itself into it. Both
 * methods read id, so it must be set before either runs.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationCanvas;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.Canvas;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiParam;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/** 
  Automation {id}/canvas resource.
  
  See the @GET and @PUT methods for details.
*/
@Api(value="", description="Workflow Components")
@Produces("application/json")
@Consumes("application/json")
public class CanvasResource
{
  @Context private CoreConnection connection;

  /**
   * Automation identifier used by both methods; nothing in this class assigns it, so whoever
   * creates the resource must set it first.
   */
  String id;
  
  /** 
    Retrieve the canvas content that contains the layout of the FME Server Automation.
    <pre>
    200	Returned if the canvas was successfully retrieved. The content is rendered in the response.
    </pre>
  */
  @GET
  public Response get() throws FMEServerException
  {
    // The stored canvas is fetched for every GET and converted into a fresh bean, so the response
    // always reflects the current server state.
    IFMEAutomationCanvas original = connection.getAutomationCanvas(id);
    Canvas canvas = Canvas.create(original);
    return Response.ok(canvas).build();
  }
  
  /** 
    Update the canvas content that contains the layout of the FME Server Automation.
    <pre>
    204	Returned if the canvas was successfully updated. The arrangement of workflow objects on an automation canvas is updated.
    </pre>
  */
  @PUT
  public Response put(@ApiParam(value="Updated automation canvas.", required=true) Canvas canvas) throws FMEServerException
  {
    // The existing canvas is fetched first because Canvas.commit writes onto a live canvas object
    // rather than creating one; a successful commit yields 204 with no body.
    IFMEAutomationCanvas original = connection.getAutomationCanvas(id);
    canvas.commit(original);
    return Response.noContent().build();
  }
}
