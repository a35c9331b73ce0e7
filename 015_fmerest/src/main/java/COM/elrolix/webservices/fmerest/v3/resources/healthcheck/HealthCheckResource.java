/*
 * Answers GET /healthcheck with a fixed ok status and reads no server state, so any request that
 * reaches this method succeeds. The textResponse query flag chooses the body: the
 * HealthInfo.statusString constant as plain text, or a marshaled HealthInfo object as JSON.
 */
package COM.elrolix.webservices.fmerest.v3.resources.healthcheck;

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

/**
 * Health check resource for the server.
 * 
 *
 */
@Path("/healthcheck")
@Api(value = "/healthcheck", description = "Health check on FME Server", position = 2)
public class HealthCheckResource
{
	/**
	 * <p>
	 * Get the very light weight health check result for the REST API.
	 * </p>
	 * 
	 * @return {@link HealthInfo}
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@ApiOperation(value = "Health check on FME Server", response = HealthInfo.class,
			notes = "Retrieves the health status of FME Server. The health status is normal if the "
					+ "FME Server REST API is responsive. Note that this endpoint does not require "
					+ "authentication. Load balancer or other systems can monitor FME Server using "
					+ "this endpoint without supplying token or password credentials.")
	@ApiResponses(
	{
		// Only the 200 response is documented, since the method has no failure path.
		@ApiResponse(code = 200, message = "Success.  The FME Server health status is rendered in the response."), })
	public Response healthCheck(
			@ApiParam(value = "Some load balancers may not handle JSON response. You can override "
					+ "the response type by setting the textResponse query parameter to true to get text response body instead of JSON response.")
			@QueryParam("textResponse") @DefaultValue("false") boolean textResponse)
	{
		// When the query parameter is absent, the default value makes textResponse false, so JSON
		// is the default.
		if (textResponse)
		{
			// The explicit plain-text media type replaces the JSON type declared in @Produces for
			// this response.
			return Response.ok(HealthInfo.statusString, MediaType.TEXT_PLAIN_TYPE).build();
		}
		else
		{
			// The new HealthInfo marshals only its status field, because statusString is hidden.
			return Response.ok(new HealthInfo()).build();
		}
	}
}
