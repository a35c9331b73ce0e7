/*
 * Reads and replaces the list thumbnail of one automation. GET wraps what the connection returns
 * in a Preview bean. PUT forwards only the bean's thumbnail field to the connection. Both methods
 * depend on id being set before they run.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.Preview;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiParam;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/** 
  Automation {id}/preview resource.
  
  See the @GET and @PUT methods for details.
*/
@Api(value="", description="Workflow Preview")
@Produces("application/json")
@Consumes("application/json")
public class PreviewResource
{
  @Context private CoreConnection connection;

  /**
   * Automation identifier shared by both methods; it is package-private and never assigned here,
   * so the creator of this resource must fill it in.
   */
  String id;
  
  /** 
    Retrieve an FME Server Automation thumbnail that displays at the top of an item in a list.
    <pre>
    200	Returned if the thumbnail was successfully retrieved. The thumbnail is rendered in the response.
    </pre>
  */
  @GET
  public Response retrieve() throws FMEServerException
  {
    // The connection's thumbnail is wrapped by Preview.create and returned with status 200.
    Preview preview = Preview.create(connection.getAutomationThumbnail(id));
    return Response.ok(preview).build();
  }
  
  /**
    Update an FME Server Automation thumbnail that displays at the top of an item in a list.
    <pre>
    204	Returned if the thumbnail was successfully updated. An empty body is rendered in the response.
    </pre>
   */
  @PUT
  public Response update(@ApiParam(value="Updated preview thumbnail.", required=true) Preview preview) throws FMEServerException
  {
    // Only preview.thumbnail is sent on; any other fields of the submitted bean are ignored. A
    // null preview body would fail with NullPointerException before the connection is called.
    connection.updateAutomationThumbnail(id, preview.thumbnail);
    return Response.noContent().build();
  }
}
