/*
 * Serves GET /metrics as plain text at the root level. It asks the injected CoreConnection for job
 * metrics and hands them to OpenMetricsUtils.formatJobMetrics. It returns that text with the
 * OpenMetrics content type. Nothing is cached, so each request reads fresh metrics.
 */
package COM.elrolix.webservices.fmerest.v3.resources.metrics;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJobMetrics;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.OpenMetricsUtils;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Designed to be attached at the root level
 */
@Path("/metrics")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
@Api(value = "/metrics", description = "Metrics Manager", position = 6)
public class RootMetricsResource {

  @ApiOperation(value = "Retrieve metrics", notes = "Retrieves FME Server metrics in Prometheus/OpenMetric format. Metrics returned are the number of queued jobs per job queue (job routing tag), number of running jobs per job queue (job routing tag), total number of queued jobs, total number of running jobs, total number of completed jobs.")
  @ApiResponses({
          @ApiResponse(code = 200, message = "Success.  The metrics is rendered in the response body."),
  })
  @GET
  @Produces({ MediaType.TEXT_PLAIN })
  public Response metrics(@Context CoreConnection conn) throws FMEServerException {
    IFMEJobMetrics metrics = conn.getJobMetrics();
    String response = OpenMetricsUtils.formatJobMetrics(metrics);
    // Setting the type on the Response replaces the text/plain header with
    // OpenMetricsUtils.OpenMetricContentType.
    return Response.ok().entity(response).type(OpenMetricsUtils.OpenMetricContentType).build();
  }
}
