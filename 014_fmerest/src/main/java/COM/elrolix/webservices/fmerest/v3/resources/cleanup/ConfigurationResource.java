/*
 * JAX-RS sub-resource for the cleanup configuration with no class-level path of its own.
 * RootCleanupResource.configuration hands it out under /cleanup/configuration. Each handler works
 * only through the injected CleanupConnection. get reads the current settings and renders them as
 * a CleanupConfig bean, update builds a new config object from form fields and stores it, and
 * reset restores defaults. Server failures are not caught here; they leave each method as
 * FMEServerException.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup;

import static javax.ws.rs.core.MediaType.APPLICATION_FORM_URLENCODED;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupConfig;
import COM.elrolix.webservices.fmerest.v3.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.CleanupConfig;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Cleanup configuration")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ConfigurationResource {
  //<editor-fold defaultstate="collapsed" desc="Properties">

  @Context
  private CleanupConnection conn_;
  //</editor-fold>

  @ApiOperation(value = "Get cleanup configuration",
          notes = "Retrieves the configuration settings for FME Server cleanup. "
          + "A warning level event will trigger all cleanup tasks to execute "
          + "as they are configured. "
          + "A critical level event will trigger all cleanup tasks to execute "
          + "and disregard max age constraints. This means resources are "
          + "purged regardless of how old they are.",
          response = CleanupConfig.class)
  @ApiResponses({
    @ApiResponse(code = 200,
            message = "Success.  The configuration settings are rendered " + "in the response.")
  })
  @GET
  public Response get() throws FMEServerException {
    // Fetches the stored configuration. CleanupConfig.create turns it into the marshalled body
    // sent with status 200.
    final IFMECleanupConfig cleanupConfig = this.conn_.getCleanupConfig();

    return Response.ok(CleanupConfig.create(cleanupConfig)).build();
  }

  @ApiOperation(value = "Update cleanup configuration",
          notes = "Updates the configuration settings for FME Server cleanup. "
          + "A warning level event will trigger all cleanup tasks to "
          + "execute as they are configured. "
          + "A critical level event will trigger all cleanup tasks to "
          + "execute and disregard max age constraints. This means "
          + "resources are purged regardless of how old they are.")
  @ApiResponses({
    @ApiResponse(code = 422, message = "Some or all of the input parameters " + "are invalid.", response = ValidationResponseNode.class),
    @ApiResponse(code = 204,
            message = "Success.  The configuration settings was " + "replaced.")
  })
  @PUT
  @Consumes(APPLICATION_FORM_URLENCODED)
  public Response update(
          @ApiParam(
                  value = "The frequency, in seconds, in which system source paths are checked to ensure minimum free disk space criteria are met.",
                  required = true) @FormParam("watchInterval") long watchInterval,
          @ApiParam(value = "The frequency, in seconds, in which cleanup tasks are executed.",
                  required = true) @FormParam("taskInterval") long taskInterval,
          @ApiParam(value = "The Notification Service topic to notify when warning level minimum free disk space criteria are met.",
                  required = false) @FormParam("warningNotificationTopic") String warningNotificationTopic,
          @ApiParam(value = "The minimum free disk space size, in gigabytes, for a warning level cleanup event.",
                  required = true) @FormParam("warningMinDiskSpace") long warningMinDiskSpace,
          @ApiParam(value = "The minimum free disk space size, in percentage, for a warning level cleanup event.",
                  required = true) @FormParam("warningMinDiskPercent") long warningMinDiskPercent,
          @ApiParam(value = "If AND, the detected min disk size in gigabytes AND percentage must both be less than the specified minimum criteria for a warning level cleanup event to be triggered. If OR, either the detected min disk size in gigabytes OR percentage must be less than the specified minimum criteria.",
                  required = true) @FormParam("warningOperation") CleanupConfig.CleanupConfigOperation warningOperation,
          @ApiParam(value = "The Notification Service topic to notify when critical level minimum free disk space criteria are met.",
                  required = false) @FormParam("criticalNotificationTopic") String criticalNotificationTopic,
          @ApiParam(value = "The minimum free disk space size, in gigabytes, for a critical level cleanup event.",
                  required = true) @FormParam("criticalMinDiskSpace") long criticalMinDiskSpace,
          @ApiParam(value = "The minimum free disk space size, in percentage, for a critical level cleanup event.",
                  required = true) @FormParam("criticalMinDiskPercent") long criticalMinDiskPercent,
          @ApiParam(value = "If AND, the detected min disk size in gigabytes AND percentage must both be less than the specified minimum criteria for a critical level cleanup event to be triggered. If OR, either the detected min disk size in gigabytes OR percentage must be less than the specified minimum criteria.",
                  required = true) @FormParam("criticalOperation") CleanupConfig.CleanupConfigOperation criticalOperation
  ) throws FMEServerException {
    // The connection first builds a config object from the raw values, and a separate call then
    // stores it. If building throws, the update call never runs.
    final IFMECleanupConfig cleanupConfig = this.conn_.createCleanupConfig(watchInterval, taskInterval, warningNotificationTopic, warningMinDiskSpace, warningMinDiskPercent, warningOperation, criticalNotificationTopic, criticalMinDiskSpace, criticalMinDiskPercent, criticalOperation);

    this.conn_.updateCleanupConfig(cleanupConfig);

    // Answers 204 with no body. The new settings are not echoed back, so a client calls get to see
    // them.
    return Response.noContent().build();
  }

  @ApiOperation(value = "Reset cleanup configuration",
          notes = "Resets configuration settings for FME Server cleanup to system default values.")
  @ApiResponses({
    @ApiResponse(code = 204,
            message = "Success.  The configuration settings have " + "been reset.")
  })
  @POST
  @Path("/reset")
  public Response reset() throws FMEServerException {
    // The reset is left entirely to the connection; the values restored are whatever defaults it
    // applies.
    this.conn_.resetCleanupConfig();

    // Answers 204 with no body.
    return Response.noContent().build();

  }
}
