package COM.elrolix.webservices.fmerest.v2.resources.configuration.migration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.fmerest.v2.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.configuration.migration.beans.MigrationTask;
import COM.elrolix.webservices.fmerest.v2.resources.configuration.migration.beans.MigrationTaskList;
import COM.elrolix.webservices.fmerest.v2.resources.configuration.migration.examples.MigrationExampler;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;

import com.sun.jersey.api.core.ResourceContext;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * Migrate FME Server configuration.
 */
@Api(
    value = "/migration",
    description = "Backup and Restore FME Server Configuration"
)
@Path("/migration")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class RootMigrationResource {
    // Injected per request; every server call in this resource goes through this connection.
    private @Context ConfigConnection conn_;

    @Context private ResourceContext context_;

   /**
    * Retrieve the list of running tasks.
    *
    * @return a (possibly empty) list of running tasks
    */
    @ApiOperation(
        value = "Retrieve all running migration tasks.",
        notes = "Retrieves all migration tasks currently running on the FME " +
                "Server instance.",
        response = MigrationTask.class,
        responseContainer = "List"
    )
    @ApiResponses(
        @ApiResponse(
            code = 200, message = "Success. The list of migration tasks is " +
                                  "rendered in the response body."
        )
    )
    @GET
    @Path("/tasks")
    public Response list () throws FMEServerException {
        // The list always holds exactly the one job that the connection reports, so "list" never
        // returns more than one entry.
        List<IFMEConfigurationMigrationJob> tasks =
            new ArrayList<IFMEConfigurationMigrationJob>();
        tasks.add(conn_.getMigrationJob());
        
        return Response.ok(MigrationTaskList.create(tasks)).build();
    }
    
    /**
    * Export FME Server configuration - using a synchronous mechanism to download the resulting package.
    *
    * @param sExportPackageName is the name of the package to build.
    * @returns the created package if the export succeeds.
    */
    @ApiOperation(
        value = "Backup FME Server configuration",
        notes = "Backup FME Server configuration. The exported package " +
                "will be returned in the response. This web page will only " +
                "display the response body instead of downloading the file, " +
                "REST clients should inspect the Content-Disposition header " +
                "and handle the download.", exampleGenerator = MigrationExampler.class
    )
    @ApiResponses(
         @ApiResponse(
             code = 200, message = "Success.  The export package is returned."
         )
     )
    @POST
    @Path("/commands/backup/download")
    @Produces({"application/octet-stream"})
    @Consumes({"application/x-www-form-urlencoded"})
    public Response syncBackup (
        @ApiParam(value = "Name of the export package.", required = true)
        @FormParam("exportPackageName") String sExportPackageName,
        @Context Validators vdtor,
        @Context URIBuilder uriib)
        throws IOException, FMEServerException
    {
        // Validation runs before the temp file is created, so a missing name fails without
        // touching the disk.
        vdtor.required("exportPackageName", sExportPackageName).assertValid();

        // The temp file is named after the requested package name.
        final File tempFile = FMEDownloadServiceUtility.createTempFile(System.getProperty("java.io.tmpdir"), sExportPackageName);
        
        try
        {
            // create a copy of the export package
            conn_.exportPackage(tempFile.getAbsolutePath());
            
            // retrieve copy of the export package
            final FileInputStream fin = new FileInputStream(tempFile);
            
            //send the response using streamed output.
            return IOHelper.filename(sExportPackageName, Response.ok(new StreamingOutput() {
                // This runs after the method has returned, while the body is being sent. Closing
                // the stream and deleting the file happen here once the copy ends or fails.
                public void write(OutputStream output) throws IOException, WebApplicationException
                {
                    try {        
                        IOUtils.copyLarge(fin, output);
                    } finally {
                        IOHelper.closeNoisily(fin);
                        if (tempFile != null) {
                            tempFile.delete();
                        }
                   }
                }
             }))
             .build();
        }
        finally
        {
            // This runs as soon as the response object is built, not after streaming. Both places
            // delete the same file.
            if (tempFile != null)
                tempFile.delete();
        }
    }
    
    /**
    * Export FME Server configuration - using an asynchronous process.
    *
    * @param sResourceName input parameter to specify resource where export package is stored
    * @param sExportPackage input parameter to specify directory/name where export package is stored
    * @param sSuccessTopic input parameter to specify topic that job should publish to when successfully finished
    * @param sFailureTopic input parameter to specify topic that job should publish to when it fails
    * @returns the 202 Accepted response to indicate the request is running asynchronously.
    */
    @ApiOperation(
        value = "Backup FME Server configuration",
        notes = "Backup FME Server configuration. The exported package " +
                "will be saved in the specified resource.", exampleGenerator = MigrationExampler.class
    )
    @ApiResponses(
        @ApiResponse(
            code = 202, message = "Success. The backup has started.  Use topic " +
                                  "monitoring to monitor result of the backup."
        )
    )
    @POST
    @Path("/commands/backup/resource")
    @Consumes({"application/x-www-form-urlencoded"})
    public Response asyncBackup (
        @ApiParam(value = "Resource where the export package is saved to.", required = true)
        @FormParam("resourceName") String sResourceName,
        @ApiParam(value = "Path and name of the export package.", required = true)
        @FormParam("exportPackage") String sExportPackage,
        @ApiParam(value = "Topic to notify on success of the backup. " +
                          "Default is MIGRATION_ASYNC_JOB_SUCCESS", required = false)
        @FormParam("successTopic") String sSuccessTopic,
        @ApiParam(value = "Topic to notify on failure of the backup. " +
                          "Default is MIGRATION_ASYNC_JOB_FAILURE", required = false)
        @FormParam("failureTopic") String sFailureTopic,
        @Context Validators vdtor,
        @Context URIBuilder uriib)
        throws FMEServerException
    {
        vdtor.required("resourceName", sResourceName)
             .required("exportPackage", sExportPackage)
             .assertValid();

        // The package path goes unchanged into the job; only presence is checked, not the format.
        FMEPath path = new FMEPath(sExportPackage);

        Map<String, String> msg = new HashMap<String, String>();
        // Null or empty topics are left out of the map, so the job falls back to its default
        // topics instead of getting a blank one.
        if(sSuccessTopic != null && sSuccessTopic.isEmpty()== false) {
            msg.put("migration_success_topic", sSuccessTopic);
        }
        if(sFailureTopic != null && sFailureTopic.isEmpty()== false) {
            msg.put("migration_failure_topic", sFailureTopic);
        }
        // create a copy of the export package asynchronously
        conn_.exportPackageJob(sResourceName, path, msg);

        // The response does not wait for the export. Success or failure is reported only through
        // the topics.
        return Response.status(Response.Status.ACCEPTED).build();
    }
    
    /**
    * Import FME Server configuration.
    *
    * @param importData Input stream for the data to be imported
    * @return Response to indicate what has been done with the Job.
    * @throws IOException
    * @throws FMEServerException
    */
    @ApiOperation(
        value = "Restore FME Server configuration",
        notes = "Restore FME Server configuration. The uploaded import package " +
                "will be used to restore FME Server configuration."
    )
    @ApiResponses({
        @ApiResponse(
           code = 422, message = "Some or all of the input parameters are invalid.",
           response = ValidationResponseNode.class
        ),
        @ApiResponse(
           code = 204, message = "Success.  The response body is empty."
        )
    })
    @POST
    @Path("/commands/restore/upload")
    @Consumes({"application/octet-stream"})
    public Response syncRestore (
        @ApiParam(value = "Import mode. Default is INSERT.", required = false)
        @QueryParam("importMode") MigrationConstants.ImportMode sImportMode,
        @ApiParam(value = "The import package to restore from.", required = true)
        final InputStream importData,
        @Context URIBuilder uriib)
        throws IOException, FMEServerException
    {
        // This POST shares its path with syncRestoreMultipart; the request Content-Type decides
        // which one is called.
        this.restore(importData, sImportMode);
        return Response.noContent().build();
    }
    
    // This closes the caller's stream in every case. The whole upload is written to disk before
    // any import starts.
    private void restore (InputStream importData, MigrationConstants.ImportMode importMode)
            throws IOException, FMEServerException
    {
        // create a temp file for the .fsconfig file first
        final File tempFile = FMEDownloadServiceUtility.createTempFile(System.getProperty("java.io.tmpdir"),
        "restServerRestore.fsconfig");
        try {
            // stream the import data to a temp file on disk that we hand over to the import
            OutputStream out = null;
            try {
                out = new FileOutputStream(tempFile);
                IOUtils.copyLarge(importData, out);
            } finally {
                IOUtils.closeQuietly(out);
                // The input stream is closed together with the output, so callers must not reuse
                // it after restore returns.
                IOUtils.closeQuietly(importData);
            }
            final Map<String,String> directives = new HashMap<String,String>();
            // With no mode given, no IMPORT_MODE directive is sent and the server's default
            // applies; the API docs say INSERT.
            if (importMode != null) {
                String mode = MigrationConstants.importModeToString(importMode);
                // The mode is checked only after the upload is on disk. On a 422 error the outer
                // finally still removes the temp file.
                if (mode == null || mode.isEmpty()) {
                    throw new UnprocessableEntityException("The import mode is not valid");
                }
                directives.put("IMPORT_MODE", mode);
            }
            // finally import the configuration
            conn_.importPackage(tempFile.getAbsolutePath(), directives);
        } finally {
            // Deleted on both success and failure, so each restore cleans up its own temp file.
            if (tempFile != null)
                tempFile.delete();
        }
    }

    /**
    * Import FME Server configuration.
    *
    * @param mpartmsg Multipart message containing data to be imported
    * @return Response to indicate what has been done with the Job.
    * @throws IOException
    * @throws FMEServerException
    */
    @ApiOperation(
        value = "Restore FME Server configuration using multipart request",
        notes = "Restore FME Server configuration using multipart request. " +
                "The uploaded import package " +
                "will be used to restore FME Server configuration. " +
                "Only one import package is allowed."
        )
    @ApiResponses({
        @ApiResponse(
           code = 422, message = "Some or all of the input parameters are invalid.",
           response = ValidationResponseNode.class
        ),
        @ApiResponse(
           code = 204, message = "Success.  The response body is empty."
        )
    })
    @ApiImplicitParams({
        @ApiImplicitParam(
           name = "body",
           value = "The import package to restore from. Only one import package is allowed.",
           required = true,
           cardinality = Cardinality.multiple,
           paramType=ParamType.file
        )
    })
    @POST
    @Path("/commands/restore/upload")
    @Consumes({ "multipart/form-data", "multipart/mixed" })
    public Response syncRestoreMultipart (
        @ApiParam(value = "Import mode. Default is INSERT.", required = false)
        @QueryParam("importMode") MigrationConstants.ImportMode sImportMode,
        MultiPart mpartmsg,
        @Context URIBuilder uriib)
        throws IOException, FMEServerException
    {
        // Only more than one part is rejected here; a single part is taken as the package.
        if (mpartmsg.getBodyParts().size() > 1) {
            throw new UnprocessableEntityException("Only one import package is allowed.");
        }

        // The part's entity is read as a raw stream and goes through the same restore path as an
        // octet-stream upload.
        final BodyPartEntity entity = (BodyPartEntity)mpartmsg.getBodyParts().get(0).getEntity();
        final InputStream importData = entity.getInputStream();
        this.restore(importData, sImportMode);
        return Response.noContent().build();
    }
    
    /**
    * Import FME Server configuration - using an asynchronous process.
    *
    * @param sResourceName input parameter to specify resource where import package is stored
    * @param sImportPackage input parameter to specify directory/name where import package is stored
    * @param sSuccessTopic input parameter to specify topic that job should publish to when successfully finished
    * @param sFailureTopic input parameter to specify topic that job should publish to when it fails
    * @param sImportMode input parameter to specify import mode
    * @returns the 202 Accepted response to indicate the request is running asynchronously.
    */
    @ApiOperation(
        value = "Restore FME Server configuration",
        notes = "Restore FME Server configuration. The import package " +
                "from the specified resource will be used to restore FME Server configuration.", exampleGenerator = MigrationExampler.class
            )
    @ApiResponses(
        @ApiResponse(
            code = 202, message = "Success.  The restore has started.  Use topic " +
                                  "monitoring to monitor result of the restore."
        )
    )
    @POST
    @Path("/commands/restore/resource")
    @Consumes({"application/x-www-form-urlencoded"})
    public Response asyncRestore (
        @ApiParam(value = "Resource containing the import package.", required = true)
        @FormParam("resourceName") String sResourceName,
        @ApiParam(value = "Path and name of the import package.", required = true)
        @FormParam("importPackage") String sImportPackage,
        @ApiParam(value = "Topic to notify on success of the import. " +
                          "Default is MIGRATION_ASYNC_JOB_SUCCESS", required = false)
        @FormParam("successTopic") String sSuccessTopic,
        @ApiParam(value = "Topic to notify on failure of the import. " +
                          "Default is MIGRATION_ASYNC_JOB_FAILURE", required = false)
        @FormParam("failureTopic") String sFailureTopic,
        @ApiParam(value = "Import mode. Default is INSERT.", required = false)
        @FormParam("importMode") MigrationConstants.ImportMode sImportMode,
        @Context Validators vdtor,
        @Context URIBuilder uriib)
        throws FMEServerException
    {
        vdtor.required("resourceName", sResourceName)
             .required("importPackage", sImportPackage)
             .assertValid();

        // The package path is passed to the job as given; only its presence is validated.
        FMEPath path = new FMEPath(sImportPackage);

        Map<String, String> msg = new HashMap<String, String>();
        // Same topic rule as asyncBackup: null or empty values are left out so the default topics
        // apply.
        if(sSuccessTopic != null && sSuccessTopic.isEmpty()== false) {
            msg.put("migration_success_topic", sSuccessTopic);
        }
        if(sFailureTopic != null && sFailureTopic.isEmpty()== false) {
            msg.put("migration_failure_topic", sFailureTopic);
        }           
        Map<String, String> directives = new HashMap<String, String>();
        // The mode is validated before the job starts, so an invalid mode returns 422 and no job
        // is launched.
        if (sImportMode != null) {
            String mode = MigrationConstants.importModeToString(sImportMode);
            if (mode == null || mode.isEmpty()) {
                throw new UnprocessableEntityException("The import mode is not valid");
            }
            directives.put("IMPORT_MODE", mode);
        }

        // import package asynchronously
        conn_.importPackageJob(sResourceName, path, directives, msg);

        // Accepted means only that the job has started. The import outcome arrives on the success
        // or failure topic.
        return Response.status(Response.Status.ACCEPTED).build();
    }
}
