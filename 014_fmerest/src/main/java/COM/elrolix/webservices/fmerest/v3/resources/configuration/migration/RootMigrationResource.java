/*
 * Exposes REST endpoints under /migration that back up and restore server configuration and manage
 * the resulting migration task records. Each endpoint checks its form or query input, then hands
 * the work to an injected ConfigConnection, which returns task IDs or job records wrapped in
 * TaskResult, MigrationTask or a pagination container. Backups and restores come in two forms.
 * Synchronous ones move the package bytes through a temporary file in the system shared resource.
 * Asynchronous ones point at a package already in a named resource and report the outcome through
 * notification topics. Public static Common methods hold the shared logic, and private helpers
 * turn project names and import options into the filter, content type and directive maps the
 * connection expects.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.migration.FMEConfigurationFilter;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.beans.MigrationTask;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.beans.MigrationTasksPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.beans.TaskResult;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.examples.MigrationExampler;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.SystemTempFile;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.FileSystemResource;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.multipart.BodyPart;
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
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * The resource keeps no fields, so every per-request input arrives as a method parameter; JSON is
 * the default request and response type unless a method overrides it.
 */
@Api(value="/migration", description="Backup and Restore FME Server Configuration", position = 7)
@javax.ws.rs.Path("/migration")
@Produces("application/json")
@Consumes("application/json")
public class RootMigrationResource {

  /**
   * No-argument constructor for the JAX-RS runtime; nothing is initialised here because
   * connections and validators are injected into each method call.
   */
  public RootMigrationResource() { }
  
  @ApiOperation(
          value = "Retrieve all migration tasks.",
          notes = "Retrieves the records for all migration tasks.",
          response = MigrationTasksPaginationContainer.class)
  @ApiResponses(
          value = {
                  @ApiResponse(
                          code = 200,
                          message = "Success. The list of migration tasks is rendered in the response body."),
  })
  @GET
  @javax.ws.rs.Path("/tasks")
  public Response list(@ApiParam("If specified, only migration tasks ran by the specified user will be returned.") @QueryParam("userName") String userName,
                       @ApiParam("If specified, only migration tasks of the content type will be returned.") @QueryParam("contentType") MigrationConstants.TaskContentType contentType,
                       @Context ConfigConnection conn) throws FMEServerException {

    // Both filters travel as job directives rather than separate arguments, and the REST
    // content-type enum is converted to the server's own type first; the resulting job list is
    // wrapped in a pagination container.
    Map<String, String> directives = DirectivesBuilder.start()
      .migrationTaskUser(userName)
      .migrationContentType(MigrationConstants.convert(contentType))
      .build();

    return Response.ok(MigrationTasksPaginationContainer.generate(conn.getJobs(directives))).build();
  }

  @ApiOperation(
          value = "Retrieve the migration task record.",
          notes = "Retrieves the record for a migration task according to the given ID.",
          response = MigrationTask.class)
  @ApiResponses(
          value = {
                  @ApiResponse(
                          code = 404,
                          message = "The specified migration task does not exist.",
                          response = BaseResponseNode.class),
                  @ApiResponse(
                          code = 200,
                          message = "Success. The specified migration task is rendered in the response body."),
  })
  @GET
  @javax.ws.rs.Path("/tasks/id/{id}")
  public Response getTask(@ApiParam("The ID of the migration task to return.") @PathParam("id") long taskId,
                          @Context ConfigConnection conn) throws FMEServerException {

    // The raw job record from the connection is adapted into the MigrationTask bean that is
    // serialized into the response body.
    MigrationTask task = MigrationTask.create(conn.getJob(taskId));
    return Response.ok(task).build();
  }

  @ApiOperation(
          value = "Delete the migration task record.",
          notes = "Deletes the record for a completed migration task according to the given ID. Migration task that is submitted or in process cannot be deleted.")
  @ApiResponses(value = { @ApiResponse(
          code = 404,
          message = "The specified migration task does not exist.",
          response = BaseResponseNode.class) ,
          @ApiResponse(
                  code = 422,
                  message = "Some or all of the input parameters are invalid.",
                  response = ValidationResponseNode.class),
          @ApiResponse(
                  code = 204,
                  message = "Success. The specified migration task is deleted."),
  })
  @DELETE
  @javax.ws.rs.Path("/tasks/id/{id}")
  public Response deleteTask(@ApiParam("The ID of the migration task to delete.") @PathParam("id") long taskId,
                            @Context ConfigConnection conn) throws FMEServerException {

    // Uses the completed-job delete variant, matching the documented rule that submitted or
    // in-process tasks cannot be deleted; success has no body, hence 204 No Content.
    conn.deleteCompletedJob(taskId);

    return Response.noContent().build();
  }

  @ApiOperation(
          value = "Delete the migration task records.",
          notes = "Deletes completed migration task records according to the list of given IDs. Migration task that is submitted or in process cannot be deleted.")
  @ApiResponses(value = { @ApiResponse(
          code = 422,
          message = "Some or all of the input parameters are invalid.",
          response = ValidationResponseNode.class) ,
          @ApiResponse(
                  code = 204,
                  message = "Success. The specified migration task is deleted."),
  })
  @DELETE
  @javax.ws.rs.Path("/tasks")
  public Response deleteTasks(@ApiParam(value = "List of migration tasks to delete.", required = true) @QueryParam("id") List<Long> taskIDs,
                              @Context ConfigConnection conn, @Context Validators vdtor) throws FMEServerException {

    // The id list is checked as required before the connection is called, so a request without any
    // id parameter is caught as invalid input instead of reaching the delete; repeated parameters
    // such as ?id=3&id=7 arrive as the list [3, 7].
    vdtor.required("id", taskIDs).assertValid();

    conn.deleteCompletedJobsByIDs(taskIDs);

    return Response.noContent().build();
  }

  @ApiOperation(
          value = "Download migration task log file",
          notes = "Downloads the log file of a migration task.",
          produces = MediaType.APPLICATION_OCTET_STREAM)
  @ApiResponses(
          value = {
                  @ApiResponse(
                          code = 404,
                          message = "The migration task or log file does not exist.",
                          response = BaseResponseNode.class),
                  @ApiResponse(
                          code = 200,
                          message = "Success.  The migration task log is downloaded."),
  })
  @Produces(MediaType.APPLICATION_OCTET_STREAM)
  @GET
  @javax.ws.rs.Path("/tasks/id/{id}/log")
  public Response logDownload(@ApiParam("The ID of the migration task.") @PathParam("id") final long id,
                              @ApiParam("Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.") @QueryParam("accept") final AcceptMIMEAdapterFilterV3.AcceptExtension format,
                              @ApiParam("Specifies how to retrieve the log file using the 'Content-Disposition' header.  This parameter is only relevant for some REST clients (primarily web browsers).  If no disposition is selected, then a header is not set.") @QueryParam("disposition") final FileSystemResource.Disposition disposition,
                              @Context final ResourceContext context, @Context final ConfigConnection conn)
          throws IOException, FMEServerException {

    // For id 42 the log is written to task_42.log in the JVM temporary directory, and the same
    // name is offered as the download filename when a disposition is requested.
    final String fileName = "task_" + id + ".log";
    final File tempFile = FMEDownloadServiceUtility.createTempFile(System.getProperty("java.io.tmpdir"), fileName);

    try {

      // The connection writes the job's log into the temporary file; this must complete before the
      // stream is opened and the length is read from the same file below.
      conn.getJobLog(id, tempFile.getAbsolutePath());

      final FileInputStream fin = new FileInputStream(tempFile);
      // The body is streamed lazily: JAX-RS calls write only when it sends the response, which
      // happens after this method has returned.
      final Response.ResponseBuilder rspec = Response.ok(new StreamingOutput() {

        @Override
        public void write(OutputStream output) throws IOException, WebApplicationException {

          try {
            // copyLarge copies in chunks and counts with a long, so logs over 2 GB are handled;
            // the finally block closes the input and deletes the file even if the client
            // disconnects partway through.
            IOUtils.copyLarge(fin, output);
          } finally {
            IOHelper.closeNoisily(fin);
            if (tempFile != null) {
              tempFile.delete();
            }

          }
        }

      });

      // Content-Length is taken from the file size on disk at this point, after the log has been
      // written, so it states how many bytes the stream will copy.
      rspec.header(HttpHeaders.CONTENT_LENGTH, tempFile.length());
      // With no disposition parameter no Content-Disposition header is added, so clients such as
      // browsers decide for themselves how to handle the body.
      if (disposition != null) {
        IOHelper.filename(disposition.toString(), fileName, rspec);
      }

      return rspec.build();

    } finally {

      // Runs on every exit from the method, so the temporary file is also removed when fetching
      // the log or opening the file throws.
      if (tempFile != null) {
        tempFile.delete();
      }

    }

  }

  @GET
  @javax.ws.rs.Path("/tasks/running")
  public Response listRunning(@Context ConfigConnection conn) throws FMEServerException {
    // Returns only the jobs the connection reports as running, wrapped in the same pagination
    // container as the full task list.
    return Response.ok(MigrationTasksPaginationContainer.generate(conn.getRunningJobs())).build();
  }

  @ApiOperation(
          value = "Back up FME Server configuration as download",
          notes = "Backs up the FME Server configuration as a download. The exported package will be returned in the response along with the task ID in the \"FME-Server-Task-ID\" response header. This web page will only display the response body instead of downloading the file. REST clients must inspect the Content-Disposition header and handle the download.",
          exampleGenerator = MigrationExampler.class)
  @ApiResponses(
          value = {
                  @ApiResponse(
                          code = 422,
                          message = "Some or all of the input parameters are invalid.",
                          response = ValidationResponseNode.class),
                  @ApiResponse(
                          code = 200,
                          message = "Success. The export package is returned in the response body, and the task ID is returned in the \"FME-Server-Task-ID\" response header."),
  })
  @POST
  @javax.ws.rs.Path("/backup/download")
  @Produces(MediaType.APPLICATION_OCTET_STREAM)
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  public Response syncBackup(@ApiParam(value = "Name of the export package.", required = true) @FormParam("exportPackageName") String sExportPackageName,
                             @ApiParam("DEPRECATED - Please use /projects API to export a project. Set of project names to include in export package.") @FormParam("projectNames") List<String> projectNames,
                             @ApiParam("Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.")  @QueryParam("accept") final AcceptMIMEAdapterFilterV3.AcceptExtension format,
                             @Context Validators vdtor,
                             @Context ConfigConnection conn) throws IOException, FMEServerException {

    // Only the package name is required; a null or empty project list selects a full system backup
    // rather than a project export.
    vdtor.required("exportPackageName", sExportPackageName)
          .assertValid();

    // Endpoints in this class pass false here, so the EXCLUDE_SENSITIVE_INFO directive is sent as
    // "false".
    return syncBackupCommon(sExportPackageName, projectNames, false, conn);
  }

  public static Response syncBackupCommon(final String sExportPackageName, final List<String> projectNames, boolean excludeSensitiveInfo,
                                       final ConfigConnection conn) throws IOException, FMEServerException {

    // The package name is URL-decoded as UTF-8 before use, so my%20backup.fsconfig becomes my
    // backup.fsconfig; a plus sign is also turned into a space by URLDecoder.
    final String fileName = URLDecoder.decode(sExportPackageName, "UTF-8");

    // Filter and content type are derived from the same list with the same null-or-empty test, so
    // they always agree: null filter with SYSTEM, or a project filter with PROJECTS.
    final IFMEConfigurationFilter filter = generateFilter(projectNames);
    final IFMEConfigurationConstants.MigrationContentType contentType = generateContentType(projectNames);

    // The export target is a temporary location inside the system shared resource; getResourcePath
    // tells the server where to write, and getTempFile gives local access to that same file for
    // streaming.
    final SystemTempFile systemTempFile = new SystemTempFile(fileName);
    final Map<String, String> directives = generateExportDirectives(excludeSensitiveInfo);

    try {

      // The temp file is opened right after this call, so the code relies on the export having
      // been written by the time exportPackage returns; the returned ID is sent back in the
      // FME-Server-Task-ID header.
      final long id = conn.exportPackage(contentType, "FME_SHAREDRESOURCE_SYSTEM",
                                        systemTempFile.getResourcePath(), fileName, directives, filter);

      final FileInputStream fin = new FileInputStream(systemTempFile.getTempFile());

      return IOHelper.filename(fileName,
                                Response.ok((StreamingOutput) output -> {
                                  try {
                                    IOUtils.copyLarge(fin, output);
                                  }
                                  finally {
                                    IOHelper.closeNoisily(fin);

                                    try {
                                      systemTempFile.deleteTempFolder();
                                    }
                                    catch (IOException e1) {
                                      // Ignored
                                    }
                                  }

                                }))
                                .header("FME-Server-Task-ID", id)
                                .build();
    }
    finally {

      // Cleanup runs on every exit, including when the export or the file opening throws; deletion
      // errors are ignored so they do not replace the original exception or the built response.
      try {
        systemTempFile.deleteTempFolder();
      }
      catch (IOException e) {
        // Ignored
      }
    }
  }

  @ApiOperation(
          value = "Back up FME Server configuration as resource",
          notes = "Backs up the FME Server configuration to a resource folder. The backup is asynchronous, the ID of the running task is returned immediately regardless of task status.",
          exampleGenerator = MigrationExampler.class,
          response = TaskResult.class)
  @ApiResponses(
          value = {
                  @ApiResponse(
                          code = 422,
                          message = "Some or all of the input parameters are invalid.",
                          response = ValidationResponseNode.class),
                  @ApiResponse(
                          code = 202,
                          message = "Success. The backup has started. A task ID is rendered in the response body. Use topic monitoring to monitor the result of the backup."),
  })
  @POST
  @javax.ws.rs.Path("/backup/resource")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  public Response asyncBackup(@ApiParam(value = "Resource where the export package is saved.", required = true) @FormParam("resourceName") String sResourceName,
                              @ApiParam(value = "Path and name of the export package.", required = true) @FormParam("exportPackage") String sExportPackage,
                              @ApiParam("DEPRECATED - Please use /projects API to export a project. Set of project names to include in export package.") @FormParam("projectNames") List<String> projectNames,
                              @ApiParam("Topic to notify on success of the backup. Default is MIGRATION_ASYNC_JOB_SUCCESS") @FormParam("successTopic") String sSuccessTopic,
                              @ApiParam("Topic to notify on failure of the backup. Default is MIGRATION_ASYNC_JOB_FAILURE") @FormParam("failureTopic") String sFailureTopic,
                              @Context Validators vdtor,
                              @Context ConfigConnection conn) throws FMEServerException {

    // Both the target resource and the package path are required before any export job is started.
    vdtor.required("resourceName", sResourceName)
            .required("exportPackage", sExportPackage)
            .assertValid();

    return asyncBackupCommon(sResourceName, sExportPackage, projectNames, sSuccessTopic, sFailureTopic, false, conn);
  }

  public static Response asyncBackupCommon(final String sResourceName, final String sExportPackage, final List<String> projectNames,
                                           final String sSuccessTopic, final String sFailureTopic, boolean excludeSensitiveInfo, final ConfigConnection conn) throws FMEServerException {

    // The package string is wrapped in an FMEPath because the job-based export takes a path object
    // plus a resource name instead of a filename.
    final IFMEPath path = new FMEPath(sExportPackage);

    final Map<String, String> msg = new HashMap<>();
    // Topic entries are added only for non-null, non-empty values, so an empty form field behaves
    // like an omitted one, and the map may end up empty.
    if (sSuccessTopic != null && !sSuccessTopic.isEmpty()) {
      msg.put("migration_success_topic", sSuccessTopic);
    }
    if (sFailureTopic != null && !sFailureTopic.isEmpty()) {
      msg.put("migration_failure_topic", sFailureTopic);
    }

    final Map<String, String> directives = generateExportDirectives(excludeSensitiveInfo);
    final IFMEConfigurationFilter filter = generateFilter(projectNames);
    final IFMEConfigurationConstants.MigrationContentType contentType = generateContentType(projectNames);

    // The job-based export returns an ID that is answered with 202 Accepted and a TaskResult; the
    // outcome is reported later through the success or failure topic in msg.
    final long id = conn.exportPackageJob(contentType, sResourceName, path, filter, directives, msg);

    return Response.status(Response.Status.ACCEPTED).entity(new TaskResult(id)).build();
  }

  @ApiOperation(
          value = "Restore FME Server configuration from download",
          notes = "Restores the FME Server configuration from a downloaded import package.",
          response = TaskResult.class,
          exampleGenerator = MigrationExampler.class)
  @ApiResponses(
          value = {
                  @ApiResponse(
                          code = 422,
                          message = "Some or all of the input parameters are invalid.",
                          response = ValidationResponseNode.class),
                  @ApiResponse(
                          code = 200,
                          message = "Success. A task ID is rendered in the response body."),
  })
  @POST
  @javax.ws.rs.Path("/restore/upload")
  @Consumes(MediaType.APPLICATION_OCTET_STREAM)
  public Response syncRestore(@ApiParam("Identifies the file to upload, specified as 'attachment; filename=\"< your file name >\"'. For a filename with international characters, specify percent-encoded file name as 'attachment; filename*=< character encoding >'[ < language > ]'\"< your percent-encoded file name >\"'.") @HeaderParam("Content-Disposition") String sContentDisposition,
      @ApiParam("Import mode. To import only items in the import package that do not exist on the current instance, specify INSERT. To overwrite items on the current instance with those in the import package, specify UPDATE. Default is INSERT.") @QueryParam("importMode") MigrationConstants.ImportMode sImportMode,
      @ApiParam("Import mode for projects. To import only projects in the import package that do not exist on the current instance, specify INSERT. To overwrite projects on the current instance with those in the import package, specify UPDATE. If not supplied, importMode will be used.") @QueryParam("projectsImportMode") MigrationConstants.ImportMode projectsImportMode,
      @ApiParam("Disable notifications for the duration of the restore.") @QueryParam("pauseNotifications") @DefaultValue("true") boolean pauseNotifications,
      @ApiParam(value = "The import package to restore.", required = true) InputStream stream, 
      @Context ConfigConnection conn) throws IOException, FMEServerException {

    // The package file name comes from the Content-Disposition header, which the parameter
    // description allows in a plain filename= form or a percent-encoded filename*= form.
    String importPackageName = IOHelper.acquireFilename(sContentDisposition);

    // Both upload endpoints restore SYSTEM content and pass false for disabling project items, so
    // DISABLE_PROJECT_ITEMS is sent as "false".
    return syncRestoreCommon(IFMEConfigurationConstants.MigrationContentType.SYSTEM, sImportMode, 
            projectsImportMode, pauseNotifications, false, stream, importPackageName, conn);
  }

  public static Response syncRestoreCommon(final IFMEConfigurationConstants.MigrationContentType contentType,
                                    final MigrationConstants.ImportMode sImportMode, final MigrationConstants.ImportMode projectsImportMode, 
                                    final boolean pauseNotifications, final boolean disableProjectItems,
                                    final InputStream stream, final String packageFilename, final ConfigConnection conn) throws IOException, FMEServerException {

    // Delegates to restore, which returns only after the upload has been copied and importPackage
    // has returned, so the ID is answered with 200 rather than 202.
    long id = restore(contentType, conn, stream, packageFilename, sImportMode, projectsImportMode, pauseNotifications, disableProjectItems);

    return Response.ok(new TaskResult(id)).build();
  }

  private static long restore(IFMEConfigurationConstants.MigrationContentType contentType,
                              final ConfigConnection conn, InputStream stream, final String packageFilename,
                              final MigrationConstants.ImportMode importMode, final MigrationConstants.ImportMode projectsImportMode, 
                              final boolean pauseNotifications, final boolean disableProjectItems) throws IOException, FMEServerException {

    // The upload is stored under a fixed temporary name, and the real package name travels
    // separately as packageFilename. ensureTempFolderCreated must run before the FileOutputStream
    // is opened, because that stream does not create missing parent folders.
    final SystemTempFile systemTempFile = new SystemTempFile("restServerRestore.fsconfig");
    systemTempFile.ensureTempFolderCreated();
    try {

      OutputStream out = null;

      try {
        // out starts as null so closeQuietly can still run if opening the file fails; the request
        // stream is closed here too, because it has been fully consumed by the copy.
        out = new FileOutputStream(systemTempFile.getTempFile());
        IOUtils.copyLarge(stream, out);
      }
      finally {
        IOUtils.closeQuietly(out);
        IOUtils.closeQuietly(stream);
      }

      // Get directives from requested parameters
      Map<String, String> directives = generateImportDirectives(importMode, projectsImportMode, pauseNotifications, disableProjectItems);
      
      // The server reads the package from the system shared resource at the temp path. The temp
      // folder is deleted in finally once this call returns or throws, so the file exists only
      // while this call is running.
      return conn.importPackage(contentType, "FME_SHAREDRESOURCE_SYSTEM",
              systemTempFile.getResourcePath(), packageFilename, directives);
    }

    finally {
      systemTempFile.deleteTempFolder();
    }
  }

  @ApiOperation(
          value = "Restore FME Server configuration using multipart request",
          notes = "Restores the FME Server configuration from a downloaded import package using a multipart request. Only one import package is allowed.",
          response = TaskResult.class)
  @ApiResponses(
          value = {
                  @ApiResponse(
                          code = 422,
                          message = "Some or all of the input parameters are invalid.",
                          response = ValidationResponseNode.class),
                  @ApiResponse(
                          code = 200,
                          message = "Success. A task ID is rendered in the response body."),
  })
  @ApiImplicitParams({ 
      @ApiImplicitParam(value = "The import package to restore. Only one import package is allowed.", required = true, name = "body", paramType = ParamType.file, cardinality = Cardinality.multiple) 
    }
  )
  @POST
  @javax.ws.rs.Path("/restore/upload")
  @Consumes({ "multipart/form-data", "multipart/mixed" })
  public Response syncRestoreMultipart(
          @ApiParam("Import mode. To import only items in the import package that do not exist on the current instance, specify INSERT. To overwrite items on the current instance with those in the import package, specify UPDATE. Default is INSERT.") @QueryParam("importMode") MigrationConstants.ImportMode sImportMode,
          @ApiParam("Import mode for projects. To import only projects in the import package that do not exist on the current instance, specify INSERT. To overwrite projects on the current instance with those in the import package, specify UPDATE. If not supplied, importMode will be used.") @QueryParam("projectsImportMode") MigrationConstants.ImportMode projectsImportMode,
          @ApiParam("Disable notifications for the duration of the restore.") @QueryParam("pauseNotifications") @DefaultValue("true") boolean pauseNotifications,
          final MultiPart mpartmsg, @Context ConfigConnection conn) throws IOException, FMEServerException {

    // Makes the same fixed choices as the single-stream upload: SYSTEM content, with
    // DISABLE_PROJECT_ITEMS sent as "false".
    return syncRestoreMultipartCommon(IFMEConfigurationConstants.MigrationContentType.SYSTEM, sImportMode, 
            projectsImportMode, pauseNotifications, false, mpartmsg, conn);
  }

  public static Response syncRestoreMultipartCommon(final IFMEConfigurationConstants.MigrationContentType contentType, 
                                             final MigrationConstants.ImportMode sImportMode, final MigrationConstants.ImportMode projectsImportMode, 
                                             final boolean pauseNotifications, final boolean disableProjectItems,
                                             final MultiPart mpartmsg, final ConfigConnection conn) throws IOException, FMEServerException {

    // Check if there is only a single import package.
    if (mpartmsg.getBodyParts().size() > 1) {
      // More than one body part is rejected before any part is read, so no upload stream is
      // consumed for a request that will fail.
      throw new UnprocessableEntityException("Only one import package is allowed.");
    }
    // The single part's entity is read as a raw stream, which restore copies to disk and then
    // closes.
    BodyPart bodyPart = mpartmsg.getBodyParts().get(0);
    BodyPartEntity entity = (BodyPartEntity) bodyPart.getEntity();
    InputStream stream = entity.getInputStream();
    // The filename is handled as UTF-8 bytes that were read as ISO-8859-1 characters. Re-encoding
    // as ISO-8859-1 recovers the bytes, and decoding them as UTF-8 restores the name: é sent as
    // bytes C3 A9 arrives as Ã© and comes back as é.
    final String sFileName = new String(bodyPart.getContentDisposition().getFileName().getBytes("iso-8859-1"), "UTF-8");

    long id = restore(contentType, conn, stream, sFileName, sImportMode, projectsImportMode, pauseNotifications, disableProjectItems);

    return Response.ok(new TaskResult(id)).build();
  }

  @ApiOperation(
          value = "Restore FME Server configuration from resource",
          notes = "Restores the FME Server configuration from an import package in a resource folder.",
          exampleGenerator = MigrationExampler.class,
          response = TaskResult.class)
  @ApiResponses(
          value = {
                  @ApiResponse(
                          code = 202,
                          message = "Success. The restore has started. A task ID is rendered in the response body. Use topic monitoring to monitor the result of the restore."),
  })
  @POST
  @javax.ws.rs.Path("/restore/resource")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  public Response asyncRestore(@ApiParam(value = "Resource containing the import package.", required = true) @FormParam("resourceName") String sResourceName,
                               @ApiParam(value = "Path and name of the import package.", required = true) @FormParam("importPackage") String sImportPackage,
                               @ApiParam("Topic to notify on success of the import. Default is MIGRATION_ASYNC_JOB_SUCCESS") @FormParam("successTopic") String sSuccessTopic,
                               @ApiParam("Topic to notify on failure of the import. Default is MIGRATION_ASYNC_JOB_FAILURE") @FormParam("failureTopic") String sFailureTopic,
                               @ApiParam("Import mode. To import only items in the import package that do not exist on the current instance, specify INSERT. To overwrite items on the current instance with those in the import package, specify UPDATE. Default is INSERT.") @FormParam("importMode") MigrationConstants.ImportMode sImportMode,
                               @ApiParam("Import mode for projects. To import only projects in the import package that do not exist on the current instance, specify INSERT. To overwrite projects on the current instance with those in the import package, specify UPDATE. If not supplied, importMode will be used.") @FormParam("projectsImportMode") MigrationConstants.ImportMode projectsImportMode,
                               @ApiParam("Disable notifications for the duration of the restore.") @FormParam("pauseNotifications") @DefaultValue("true") boolean pauseNotifications,
                               @Context Validators vdtor, @Context ConfigConnection conn) throws FMEServerException {

    // The resource and the package are required; import modes are optional, and any that are
    // omitted are left out of the directives entirely.
    vdtor.required("resourceName", sResourceName)
            .required("importPackage", sImportPackage)
            .assertValid();

    return asyncRestoreCommon(IFMEConfigurationConstants.MigrationContentType.SYSTEM, sResourceName, sImportPackage, sSuccessTopic, 
            sFailureTopic, sImportMode, projectsImportMode, pauseNotifications, false, conn);
  }

  public static Response asyncRestoreCommon(final IFMEConfigurationConstants.MigrationContentType contentType,
                                     final String sResourceName, final String sImportPackage, final String sSuccessTopic, 
                                     final String sFailureTopic, final MigrationConstants.ImportMode sImportMode, final MigrationConstants.ImportMode projectsImportMode, 
                                     final boolean pauseNotifications, final boolean disableProjectItems, final ConfigConnection conn) throws FMEServerException {

    // Builds the package path, the topic map and the import directives the same way as the backup
    // and upload paths, then starts the import as a job.
    final IFMEPath path = new FMEPath(sImportPackage);

    final Map<String, String> msg = new HashMap<>();
    if (sSuccessTopic != null && !sSuccessTopic.isEmpty()) {
      msg.put("migration_success_topic", sSuccessTopic);
    }
    if (sFailureTopic != null && !sFailureTopic.isEmpty()) {
      msg.put("migration_failure_topic", sFailureTopic);
    }

    // Get directives from requested parameters
    Map<String, String> directives = generateImportDirectives(sImportMode, projectsImportMode, pauseNotifications, disableProjectItems);

    // importPackageJob returns the new task's ID, answered with 202 Accepted; the outcome is
    // reported through the success or failure topic in msg.
    final long id = conn.importPackageJob(contentType, sResourceName, path, directives, msg);

    return Response.status(Response.Status.ACCEPTED).entity(new TaskResult(id)).build();
  }

  /**
   * Builds a tree of root, then a project node, then one child per project name; for ["A", "B"]
   * the result is root > project > {A, B}. Null or empty input returns null, which callers pass on
   * together with the SYSTEM content type.
   */
  private static IFMEConfigurationFilter generateFilter(final List<String> projectNames) {

    if ((projectNames != null) && !projectNames.isEmpty()) {
      IFMEConfigurationFilter filter = new FMEConfigurationFilter("root");
      filter.add("project");

      // The project node is fetched back by name after add, so that the project names are attached
      // beneath it rather than directly under root.
      IFMEConfigurationFilter projectFilter = filter.get("project");
      for (String projectName: projectNames) {
        projectFilter.add(projectName);
      }

      return filter;
    }

    return null;
  }

  private static IFMEConfigurationConstants.MigrationContentType generateContentType(final List<String> projectNames) {

    // Uses the same null-or-empty test as generateFilter, which keeps PROJECTS paired with a
    // project filter and SYSTEM paired with no filter.
    if ((projectNames != null) && !projectNames.isEmpty())
      return IFMEConfigurationConstants.MigrationContentType.PROJECTS;
    return IFMEConfigurationConstants.MigrationContentType.SYSTEM;
  }

  private static Map<String, String> generateExportDirectives(boolean excludeSensitiveInfo) {

        Map<String, String> directives = new HashMap<>();

        // The flag is always written, as the string "true" or "false", so every export carries an
        // explicit value.
        directives.put("EXCLUDE_SENSITIVE_INFO", String.valueOf(excludeSensitiveInfo));

        return directives;
    }

    private static Map<String, String> generateImportDirectives(final MigrationConstants.ImportMode importMode, final MigrationConstants.ImportMode projectsImportMode,
                                                  final boolean pauseNotifications, final boolean disableProjectItems) {

    Map<String, String> directives = new HashMap<>();

    // Each mode key is written only when the caller supplied a mode. For importMode UPDATE, no
    // projects mode, pauseNotifications true and disableProjectItems false, the map holds
    // IMPORT_MODE, PAUSE_NOTIFICATIONS=true and DISABLE_PROJECT_ITEMS=false, with no
    // PROJECT_IMPORT_MODE key.
    if (importMode != null) {
      String mode = MigrationConstants.importModeToString(importMode);
      directives.put("IMPORT_MODE", mode);
    }

    if (projectsImportMode != null) {
      String mode = MigrationConstants.importModeToString(projectsImportMode);
      directives.put("PROJECT_IMPORT_MODE", mode);
    }

    // The two boolean directives are always present; pauseNotifications is true whenever the
    // request leaves the parameter out, because of the DefaultValue on each restore endpoint.
    directives.put("PAUSE_NOTIFICATIONS", String.valueOf(pauseNotifications));
    directives.put("DISABLE_PROJECT_ITEMS", String.valueOf(disableProjectItems));

    return directives;
  }
}
