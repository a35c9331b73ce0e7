/*
 * Serves GET /healthcheck without credentials, asking the application's shared health check for
 * readiness or liveness and turning the result into an HTTP response. The ready query flag picks
 * the check type, isHealthy picks 200 or 500, and textResponse switches both the body and the
 * media type between the HealthInfo bean as JSON and its plain-text form.
 */
package COM.elrolix.webservices.fmerest.v3.resources.healthcheck;

import COM.elrolix.fmeserver.api.management.transformation.IFMEHealthInfo;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.resources.healthcheck.beans.HealthInfo;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/healthcheck")
@Api(value = "/healthcheck", description = "Health check on FME Server", position = 3)
public class HealthCheckResource
{
  @ApiOperation(value = "Health check on FME Server", response = HealthInfo.class,
      notes = "Retrieves the health status of FME Server. The health status is normal if the FME Server REST API is responsive. " +
              "Note that this endpoint does not require authentication. Load balancer or other systems can monitor FME Server " +
              "using this endpoint without supplying token or password credentials.")
  @ApiResponses(
          @ApiResponse(code = 200, message = "Success.  The FME Server health status is rendered in the response."))
  @GET @Produces(MediaType.APPLICATION_JSON)
  public Response healthCheck(
          @ApiParam(value = "Some load balancers may not handle JSON response. You can override the response type by setting the textResponse query parameter to true to get text response body instead of JSON response.")
          @QueryParam("textResponse") @DefaultValue("false") boolean textResponse,
          @ApiParam(value = "If set to true, the health check will report the status of FME Server if it is ready to process jobs. If set to false or is unspecified, the health check will report whether FME Server is responsive or not but not necessarily ready to process jobs.")
          @QueryParam("ready") @DefaultValue("false") boolean ready)
  {
    HealthInfo info;
    // ready=false, the default, maps to LIVE, so a plain call to /healthcheck reports only
    // responsiveness; ready=true asks for READY.
    if (ready)
    {
      info = Application.getSingleton().getHealthInfo(IFMEHealthInfo.Type.READY);
    }
    else
    {
      info = Application.getSingleton().getHealthInfo(IFMEHealthInfo.Type.LIVE);
    }
    // An unhealthy result still carries its status text in the body and only the code changes: for
    // example, isHealthy false with textResponse true gives 500 with a text/plain body of "status:
    // " followed by the message.
    Response.Status status = info.isHealthy ? Response.Status.OK : Response.Status.INTERNAL_SERVER_ERROR;
    Object entity = textResponse ? info.textResponse() : info;
    // This type is set on the response itself, so text responses are labeled text/plain even
    // though the method declares JSON in @Produces.
    MediaType mediaType = textResponse ? MediaType.TEXT_PLAIN_TYPE : MediaType.APPLICATION_JSON_TYPE;
    return Response.status(status).entity(entity).type(mediaType).build();
  }
}
