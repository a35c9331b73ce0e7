/*
 * Offers FME Server configuration backup and restore over REST under /migration, plus a listing of
 * running migration jobs and a download of the configuration log. The synchronous backup and the
 * log download have the server write to a temp file in java.io.tmpdir and stream it back, deleting
 * the file both when the method returns and after streaming. Both upload restore variants, raw
 * octet-stream and multipart, hand their body stream to restore(), which spools it to a temp file
 * and imports it with a directive map. The resource-folder variants instead start server jobs with
 * optional notification topics and answer 202 at once, and generateFilter narrows exports to named
 * projects.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.migration.FMEConfigurationFilter;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.CleanupConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.beans.MigrationTasksPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.examples.MigrationExampler;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.FileSystemResource;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;

import com.sun.jersey.multipart.BodyPartEntity;
import com.sun.jersey.multipart.MultiPart;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiImplicitParam;
import com.wordnik.swagger.annotations.ApiImplicitParams;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;
import com.wordnik.swagger.interfaces.Cardinality;
import com.wordnik.swagger.interfaces.ParamType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

@Api(value = "/migration",
     description = "Backup and Restore FME Server Configuration",
     position = 5)
@Path("/migration")
@Produces({ "application/json" })
@Consumes({ "application/json" })
public class RootMigrationResource {

  // Wraps the connection's currently running migration jobs in a pagination container; this method
  // does no filtering or paging of its own.
  @ApiOperation(notes = "Retrieves all migration tasks currently running on the FME Server instance.",
                value = "Retrieve all running migration tasks.",
                response = MigrationTasksPaginationContainer.class,
                responseContainer = "List")
  @ApiResponses(value = {
      @ApiResponse(code = 200,
                   message = "Success. The list of migration tasks is rendered in the response body.")
  })
  @GET
  @Path("/tasks")
  public Response list(@Context CleanupConnection conn) throws FMEServerException {
    return Response.ok( MigrationTasksPaginationContainer.generate(conn.getRunningMigrationJobs()) ).build();
  }

  // Exports synchronously: the package is written in full to a temp file before the response is
  // built, so a failing export throws before any bytes are sent, and the outer finally removes the
  // temp file.
  @ApiOperation(notes = "Backs up the FME Server configuration as a download. The exported package will be returned in the response. "
                      + "This web page will only display the response body instead of downloading the file. REST clients must inspect the "
                      + "Content-Disposition header and handle the download.",
                value = "Back up FME Server configuration as download",
                exampleGenerator = MigrationExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code = 422,
                   message = "Some or all of the input parameters are invalid.",
                   response = ValidationResponseNode.class),
      @ApiResponse(code = 200,
                   message = "Success.  The export package is returned.")
  })
  @POST
  @Path("/backup/download")
  @Produces({"application/octet-stream"})
  @Consumes({"application/x-www-form-urlencoded"})
  public Response syncBackup(
      @ApiParam(value = "Name of the export package.", required = true)
      @FormParam("exportPackageName") String sExportPackageName,
      @ApiParam(value = "Set of project names to include in export package.", required = false)
      @FormParam("projectNames") List<String> projectNames,
      @ApiParam(value = "Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.")
      @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format,
      @Context Validators vdtor,
      @Context ConfigConnection conn) throws IOException, FMEServerException {

    // The required check comes before decoding, because URLDecoder.decode would fail on a null
    // name.
    vdtor.required("exportPackageName", sExportPackageName)
         .assertValid();

    // The decoded name is both the temp file name and the download file name; for example
    // 'my%20backup.fsconfig' and 'my+backup.fsconfig' both become 'my backup.fsconfig'.
    String fileName = URLDecoder.decode(sExportPackageName, "UTF-8");
    File tempFile = FMEDownloadServiceUtility.createTempFile(System.getProperty("java.io.tmpdir"), fileName);
    try {
      // Null when no project names were sent, and that null is what the export receives as its
      // filter.
      IFMEConfigurationFilter filter = generateFilter(projectNames);
      conn.exportPackage(tempFile.getAbsolutePath(), filter);
      // The stream is opened here, before returning, so an unreadable file fails the request now
      // rather than partway through the response; the anonymous writer below captures it.
      final FileInputStream fin = new FileInputStream(tempFile);
      // write() runs later, when the framework serializes the entity after this method has
      // returned, so it closes the stream and deletes the file in its own finally.
      return IOHelper.filename(fileName, Response.ok(new StreamingOutput() {
            public void write(OutputStream output) throws IOException, WebApplicationException {
              try {
                IOUtils.copyLarge(fin, output);
              } finally {
                IOHelper.closeNoisily(fin);
                if (tempFile != null)
                  tempFile.delete();
              }
            }
          })).build();
    } finally {
      // This finally runs on return, before write() has streamed anything; it also removes the
      // file when the export or the open throws, and write() repeats the delete in case this one
      // did not take effect.
      if (tempFile != null)
        tempFile.delete();
    }
  }

  // Starts a server-side export job that writes the package into the named resource and answers
  // 202 without waiting, so the outcome of the export is not part of this response.
  @ApiOperation(notes = "Backs up the FME Server configuration to a resource folder.",
                value = "Back up FME Server configuration as resource",
                exampleGenerator = MigrationExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code = 422,
                   message = "Some or all of the input parameters are invalid.",
                   response = ValidationResponseNode.class),
      @ApiResponse(code = 202,
                   message = "Success. The backup has started.  Use topic monitoring to monitor the result of the backup.")
  })
  @POST
  @Path("/backup/resource")
  @Consumes({"application/x-www-form-urlencoded"})
  public Response asyncBackup(
      @ApiParam(value = "Resource where the export package is saved to.", required = true)
      @FormParam("resourceName") String sResourceName,
      @ApiParam(value = "Path and name of the export package.", required = true)
      @FormParam("exportPackage") String sExportPackage,
      @ApiParam(value = "Set of project names to include in export package.", required = false)
      @FormParam("projectNames") List<String> projectNames,
      @ApiParam(value = "Topic to notify on success of the backup. Default is MIGRATION_ASYNC_JOB_SUCCESS", required = false)
      @FormParam("successTopic") String sSuccessTopic,
      @ApiParam(value = "Topic to notify on failure of the backup. Default is MIGRATION_ASYNC_JOB_FAILURE", required = false)
      @FormParam("failureTopic") String sFailureTopic,
      @Context Validators vdtor,
      @Context ConfigConnection conn) throws FMEServerException {

    vdtor.required("resourceName", sResourceName)
         .required("exportPackage",sExportPackage)
         .assertValid();

    // The package path string is wrapped as an FMEPath and passed alongside the resource name;
    // nothing here checks that it exists.
    IFMEPath path = new FMEPath(sExportPackage);

    // Topic overrides are added only when non-empty, so a null or '' topic leaves its key out of
    // the map; sending only successTopic gives a one-entry map with migration_success_topic.
    Map<String,String> msg = new HashMap<String,String>();
    if (sSuccessTopic != null && ! sSuccessTopic.isEmpty())
      msg.put("migration_success_topic", sSuccessTopic);
    if (sFailureTopic != null && ! sFailureTopic.isEmpty())
      msg.put("migration_failure_topic", sFailureTopic);

    IFMEConfigurationFilter filter = generateFilter(projectNames);
    conn.exportPackageJob(sResourceName, path, filter, msg);

    return Response.status(Response.Status.ACCEPTED).build();
  }

  // Handles a raw octet-stream body; the multipart method below shares this path and these query
  // parameters, and JAX-RS picks between them by Content-Type.
  @ApiOperation(notes = "Restores the FME Server configuration from a downloaded import package.",
                value = "Restore FME Server configuration from download")
  @ApiResponses(value = {
      @ApiResponse(code = 422,
                   message = "Some or all of the input parameters are invalid.",
                   response = ValidationResponseNode.class),
      @ApiResponse(code = 204,
                   message = "Success.  The response body is empty.")
  })
  @POST
  @Path("/restore/upload")
  @Consumes({"application/octet-stream"})
  public Response syncRestore(
      @ApiParam(value = "Import mode. To import only items in the import package that do not exist on the current instance, specify INSERT. To overwrite items on the current instance with those in the import package, specify UPDATE. Default is INSERT.", required = false)
      @QueryParam("importMode") MigrationConstants.ImportMode sImportMode,
      @ApiParam(value = "Import mode for projects. To import only projects in the import package that do not exist on the current instance, specify INSERT. To overwrite projects on the current instance with those in the import package, specify UPDATE. If not supplied, importMode will be used.")
      @QueryParam("projectsImportMode") MigrationConstants.ImportMode projectsImportMode,
      @ApiParam(value = "Disable notifications for the duration of the restore.",required = false)
      @QueryParam("pauseNotifications") @DefaultValue("true") boolean pauseNotifications,

      @ApiParam(value = "The import package to restore from.",
                required = true)
      InputStream stream,
      @Context ConfigConnection conn) throws IOException, FMEServerException {

    restore(conn, stream, sImportMode, projectsImportMode, pauseNotifications);
    
    return Response.noContent().build();
  }

  // Shared by both upload endpoints: it spools the whole body to a temp file, closes the input,
  // builds the import directives, then calls importPackage on the file path; the file is deleted
  // whether or not the import succeeds.
  private void restore(ConfigConnection conn, InputStream stream,  MigrationConstants.ImportMode importMode,  MigrationConstants.ImportMode projectsImportMode,
                       boolean pauseNotifications)throws IOException, FMEServerException{
    File tempFile = FMEDownloadServiceUtility.createTempFile(System.getProperty("java.io.tmpdir"), "restServerRestore.fsconfig");
    try {
      OutputStream out = null;
      try {
        out = new FileOutputStream(tempFile);
        // The whole body is copied before importing, so importPackage always gets a complete file.
        IOUtils.copyLarge(stream, out);
      } finally {
        // Closing out here, before importPackage, flushes the file; the caller's stream is closed
        // too, so callers must not reuse it.
        IOUtils.closeQuietly(out);
        IOUtils.closeQuietly(stream);
      }
      Map<String,String> directives = new HashMap<String, String>();
      // only set the directives when they are present.
      if (importMode != null) {
        String mode = MigrationConstants.importModeToString(importMode);
        directives.put("IMPORT_MODE", mode);
      }
      if (projectsImportMode != null) {
        String mode = MigrationConstants.importModeToString(projectsImportMode);
        directives.put("PROJECT_IMPORT_MODE", mode);
      }
      // Always present, as 'true' unless the client sent pauseNotifications=false, because of the
      // @DefaultValue on each endpoint.
      directives.put("PAUSE_NOTIFICATIONS", String.valueOf(pauseNotifications));
      conn.importPackage(tempFile.getAbsolutePath(), directives);
    } finally {
      // Runs after a failed copy or a failed import as well, so the spooled package is still
      // deleted.
      if (tempFile != null)
        tempFile.delete();
    }
  }
  
  @ApiOperation(notes = "Restores the FME Server configuration from a downloaded import package using a multipart request. "
                        + "Only one import package is allowed.",
                value = "Restore FME Server configuration using multipart request")
  @ApiResponses(value = {
      @ApiResponse(code = 422,
                   message = "Some or all of the input parameters are invalid.",
                   response = ValidationResponseNode.class),
      @ApiResponse(code = 204,
                   message = "Success.  The response body is empty.")
  })
  @ApiImplicitParams({
      // Describes the multipart body for the API docs only; the parts themselves arrive in the
      // MultiPart parameter.
      @ApiImplicitParam(name = "body",
                        value = "The import package to restore from. Only one import package is allowed.",
                        required = true,
                        cardinality = Cardinality.multiple,
                        paramType = ParamType.file)
  })

  @POST
  @Path("/restore/upload")
  @Consumes({"multipart/form-data","multipart/mixed"})
  public Response syncRestoreMultipart(
      @ApiParam(value = "Import mode. To import only items in the import package that do not exist on the current instance, specify INSERT. To overwrite items on the current instance with those in the import package, specify UPDATE. Default is INSERT.", required = false)
      @QueryParam("importMode") MigrationConstants.ImportMode sImportMode,  
      @ApiParam(value = "Import mode for projects. To import only projects in the import package that do not exist on the current instance, specify INSERT. To overwrite projects on the current instance with those in the import package, specify UPDATE. If not supplied, importMode will be used.")
      @QueryParam("projectsImportMode") MigrationConstants.ImportMode projectsImportMode,
      @ApiParam(value = "Disable notifications for the duration of the restore.",required = false)
      @QueryParam("pauseNotifications") @DefaultValue("true") boolean pauseNotifications,
      MultiPart mpartmsg, 
      @Context ConfigConnection conn) throws IOException, FMEServerException {
    // More than one part is rejected as unprocessable; an empty multipart passes this check and
    // then fails at get(0) with an IndexOutOfBoundsException.
    if( mpartmsg.getBodyParts().size() > 1 ) {
      throw new UnprocessableEntityException("Only one import package is allowed.");
    }

    // Only the first part's stream is used, and restore() closes it after spooling.
    BodyPartEntity entity = (BodyPartEntity)mpartmsg.getBodyParts().get(0).getEntity();
    InputStream stream = entity.getInputStream();    
    
    restore(conn, stream, sImportMode, projectsImportMode, pauseNotifications);

    return Response.noContent().build();
  }

  // Mirrors asyncBackup but imports: topics and directives are built as in asyncBackup and
  // restore(), except that the modes arrive as form fields, and the job is started with 202
  // returned at once.
  @ApiOperation(notes = "Restores the FME Server configuration from an import package in a resource folder.",
                value = "Restore FME Server configuration from resource",
                exampleGenerator = MigrationExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code = 202,
                   message = "Success.  The restore has started.  Use topic monitoring to monitor the result of the restore.")
  })
  @POST
  @Path("/restore/resource")
  @Consumes({"application/x-www-form-urlencoded"})
  public Response asyncRestore(
      @ApiParam(value = "Resource containing the import package.", required = true)
      @FormParam("resourceName") String sResourceName,
      @ApiParam(value = "Path and name of the import package.", required = true)
      @FormParam("importPackage") String sImportPackage,
      @ApiParam(value = "Topic to notify on success of the import. Default is MIGRATION_ASYNC_JOB_SUCCESS", required = false)
      @FormParam("successTopic") String sSuccessTopic,
      @ApiParam(value = "Topic to notify on failure of the import. Default is MIGRATION_ASYNC_JOB_FAILURE", required = false)
      @FormParam("failureTopic") String sFailureTopic,
      @ApiParam(value = "Import mode. To import only items in the import package that do not exist on the current instance, specify INSERT. To overwrite items on the current instance with those in the import package, specify UPDATE. Default is INSERT.", required = false)
      @FormParam("importMode") MigrationConstants.ImportMode sImportMode,
      @ApiParam(value = "Import mode for projects. To import only projects in the import package that do not exist on the current instance, specify INSERT. To overwrite projects on the current instance with those in the import package, specify UPDATE. If not supplied, importMode will be used.")
      @FormParam("projectsImportMode") MigrationConstants.ImportMode projectsImportMode,
      @ApiParam(value = "Disable notifications for the duration of the restore.",required = false)
      @FormParam("pauseNotifications") @DefaultValue("true") boolean pauseNotifications,
      @Context Validators vdtor,
      @Context ConfigConnection conn) throws FMEServerException {

    vdtor.required("resourceName", sResourceName)
         .required("importPackage",sImportPackage)
         .assertValid();

    IFMEPath path = new FMEPath(sImportPackage);

    Map<String,String> msg = new HashMap<String,String>();
    if (sSuccessTopic != null && ! sSuccessTopic.isEmpty())
      msg.put("migration_success_topic", sSuccessTopic);
    if (sFailureTopic != null && ! sFailureTopic.isEmpty())
      msg.put("migration_failure_topic", sFailureTopic);

    Map<String,String> directives = new HashMap<String, String>();
    // only set the directive when it is present.
    if (sImportMode != null) {
      String mode = MigrationConstants.importModeToString(sImportMode);
      directives.put("IMPORT_MODE", mode);
    }
    if (projectsImportMode != null) {
      String mode = MigrationConstants.importModeToString(projectsImportMode);
      directives.put("PROJECT_IMPORT_MODE", mode);
    }
    // Unlike the modes, PAUSE_NOTIFICATIONS is always sent, as 'true' or 'false'.
    directives.put("PAUSE_NOTIFICATIONS", String.valueOf(pauseNotifications));
    // The job gets the directives and the topic map separately; msg may be empty, while directives
    // always holds at least PAUSE_NOTIFICATIONS.
    conn.importPackageJob(sResourceName, path, directives, msg);

    return Response.status(Response.Status.ACCEPTED).build();
  }

  // Fetches the server's configuration log into a temp file and streams it, with the same
  // two-place cleanup as the download backup; unlike it, this method sets Content-Length and adds
  // a filename only when a disposition is given.
  @GET
  @Path("/log")
  @Produces({"application/octet-stream"})
  public Response downloadConfigurationLog(
      @QueryParam("disposition") FileSystemResource.Disposition disposition,
      @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format,
      @Context ConfigConnection conn) throws IOException, FMEServerException {

    final String fileName = "fmeconfiguration.log";
    File tempFile = FMEDownloadServiceUtility.createTempFile(System.getProperty("java.io.tmpdir"), fileName);
    try {
      conn.downloadLogFile(tempFile.getAbsolutePath());
      final FileInputStream fin = new FileInputStream(tempFile);
      Response.ResponseBuilder rspec = Response.ok(new StreamingOutput() {
        public void write(OutputStream output) throws IOException, WebApplicationException {
          try {
            IOUtils.copyLarge(fin, output);
          } finally {
            IOHelper.closeNoisily(fin);
            if (tempFile != null)
              tempFile.delete();
          }
        }
      });
      // The length is read while the file still exists, because the outer finally deletes it only
      // after the response is built; a 2048-byte log sends Content-Length: 2048.
      rspec.header(HttpHeaders.CONTENT_LENGTH, tempFile.length());
      // Without a disposition, no filename is attached to the response.
      if (disposition != null)
        IOHelper.filename(disposition.toString(), fileName, rspec);
      return rspec.build();
    } finally {
      if (tempFile != null)
        tempFile.delete();
    }
  }

  // Builds the tree root, then project, then one child per name, so ["A","B"] gives root/project/A
  // and root/project/B; a null or empty list returns null rather than an empty filter.
  private IFMEConfigurationFilter generateFilter(List<String> projectNames) {
    if (projectNames != null && ! projectNames.isEmpty()) {
      IFMEConfigurationFilter filter = new FMEConfigurationFilter("root");
      filter.add("project");
      IFMEConfigurationFilter projectFilter = filter.get("project");
      for (String projectName : projectNames) {
        projectFilter.add(projectName);
      }
      return filter;
    }
    return null;
  }
}
