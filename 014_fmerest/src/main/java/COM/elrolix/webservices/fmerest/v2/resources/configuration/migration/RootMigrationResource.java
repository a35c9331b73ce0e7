/*
 * Exposes REST endpoints that back up and restore server configuration through the injected
 * ConfigConnection. A synchronous backup exports a package into a uniquely named temporary folder
 * under the system shared resource, streams that file back as a download and then removes the
 * folder. A synchronous restore, from a raw body or a single multipart part, writes the upload
 * into such a folder, imports it and deletes the folder. The asynchronous variants only start an
 * export or import job on a named resource, with optional notification topics and import mode, and
 * answer 202. Each temporary path is built twice, once as a shared-resource path for the
 * connection and once as a local File under the folder the application maps to the system
 * resource, so both resolve to the same file.
 */
package COM.elrolix.webservices.fmerest.v2.resources.configuration.migration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.fmerest.v2.Application;
import COM.elrolix.webservices.fmerest.v2.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.configuration.migration.beans.MigrationTask;
import COM.elrolix.webservices.fmerest.v2.resources.configuration.migration.beans.MigrationTaskList;
import COM.elrolix.webservices.fmerest.v2.resources.configuration.migration.examples.MigrationExampler;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

@Api(
value="/migration",
description="Backup and Restore FME Server Configuration"
)
@Path("/migration")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class RootMigrationResource {
	// Injected per request by Jersey; every server call in this resource goes through it.
	@Context
	private ConfigConnection conn_;
	@Context
	private ResourceContext  context_;
	// Serves both as the application property key that yields the local folder backing the
	// resource and as the resource name passed to export and import, which is what ties local File
	// paths to the shared-resource paths.
	private static String kSystemResourceName = "FME_SHAREDRESOURCE_SYSTEM";
	// Relative to the system resource root; each request appends a folder named by a random UUID
	// with its dashes removed, giving 32 hex characters.
	private static String kResourceTempPath = "/temp/tomcat/";
	
	@ApiOperation(
			value="Retrieve all running migration tasks.",
			notes="Retrieves all migration tasks currently running on the FME Server instance.",
			response=MigrationTask.class,
			responseContainer="List"
	)
	
	@ApiResponses(
			value = { 
					@ApiResponse( code = 200,
			message = "Success. The list of migration tasks is rendered in the response body."
				) 
			}
			)
	@GET
	@Path("/tasks")
	public Response list() throws FMEServerException 
	{
		// Wraps the running jobs in a list bean so the response can be rendered as JSON or XML
		// according to the request.
		List<IFMEConfigurationMigrationJob> tasks = conn_.getRunningJobs();
		MigrationTaskList retList = MigrationTaskList.create(tasks);
		
		return Response.ok(retList).build();
	}
	
	@ApiOperation(
			value="Backup FME Server configuration",
			notes="Backup FME Server configuration. The exported package will be returned in the response. This web page will only display the response body instead of downloading the file, REST clients should inspect the Content-Disposition header and handle the download.",
    	    exampleGenerator = MigrationExampler.class
	)

	
	@ApiResponses(
			value = { 
					@ApiResponse( code = 200,
			message = "Success.  The export package is returned.")
			}
			)

	
	@POST
	@Path("/commands/backup/download")
	@Produces("application/octet-stream")
	@Consumes({"application/x-www-form-urlencoded"})
	public Response syncBackup(
			@ApiParam(
					value="Name of the export package.",
					required=true
					)
			@FormParam("exportPackageName") String sExportPackageName,
			@Context Validators vdtor,
            @Context URIBuilder uriib) throws IOException, FMEServerException 
	{
		// Validation runs before any path is built, so a missing name is rejected without touching
		// the file system.
		vdtor
			.required("exportPackageName", sExportPackageName)
			.assertValid();
		
		// A random folder per request keeps concurrent backups with the same package name from
		// colliding.
		String srFolderString = kResourceTempPath + UUID.randomUUID().toString().replace("-", "");
		String srPathString  = srFolderString + "/" + sExportPackageName;
		IFMEPath srPath = new FMEPath(srPathString);
		
		// The same relative path resolved under the resource's local directory, so tempFile is the
		// file exportPackage writes at srPath.
		String localFolder = Application.getSingleton().getProperty(kSystemResourceName);
		File tempFile = new File(localFolder, srPathString);
		File tempFolder = new File(localFolder, srFolderString);
		// The package name is joined into the path as given; a name such as "../../x"
		// canonicalises to a location outside tempFolder and is rejected with 422 before anything
		// is exported.
		if (!isInsideFolder(tempFile, tempFolder)) {
			throw new UnprocessableEntityException("The export package name is not valid");
		}
		
		try {
			// The export writes the package synchronously, so the file exists when it is opened on
			// the next step.
			conn_.exportPackage(kSystemResourceName, srPath);
		
			// The stream is opened before the response is built, so a missing package raises here
			// rather than while the body is being written.
			final FileInputStream fin = new FileInputStream(tempFile); 
			
			// IOHelper.filename names the download; the StreamingOutput body runs only later, when
			// the container writes the response.
			return IOHelper.filename(sExportPackageName, Response.ok(new StreamingOutput() {
			    public void write(OutputStream output) throws IOException, WebApplicationException {
			        try {
			            // copyLarge copies in chunks and handles packages over 2 GB; the finally
			            // closes the input and removes the temp folder whether or not the copy
			            // completes.
			            IOUtils.copyLarge(fin, output);
			        } finally {
			            IOHelper.closeNoisily(fin);
			            try {
							FileUtils.deleteDirectory(tempFolder);
						} catch (IOException e) {
							// ignore temp dir delete failure
						}
			        }
			    }
			})).build();
		} finally {
			// Runs on every exit from the method, including when the export or opening the file
			// throws; delete errors are swallowed so they do not replace the response or the
			// original exception.
			try {
				FileUtils.deleteDirectory(tempFolder);
			} catch (IOException e) {
				// ignore temp dir delete failure
			}
		}
	}

	@ApiOperation(
			value="Backup FME Server configuration",
			notes="Backup FME Server configuration. The exported package will be saved in the specified resource.",
    	    exampleGenerator = MigrationExampler.class
	)

	
	@ApiResponses(
			value = { 
					@ApiResponse( code = 202,
			message = "Success. The backup has started.  Use topic monitoring to monitor result of the backup.")
			}
			)
	
	@POST
	@Path("/commands/backup/resource")
	@Consumes({"application/x-www-form-urlencoded"})
	public Response asyncBackup(
			@ApiParam(
					value="Resource where the export package is saved to.",
					required=true
					)
			@FormParam("resourceName") String sResourceName, 
			@ApiParam(
					value="Path and name of the export package.",
					required=true
					)
			@FormParam("exportPackage") String sExportPackage,
			@ApiParam(
					value="Topic to notify on success of the backup. Default is MIGRATION_ASYNC_JOB_SUCCESS",
					required=false
					)
			@FormParam("successTopic") String sSuccessTopic,
			@ApiParam(
					value="Topic to notify on failure of the backup. Default is MIGRATION_ASYNC_JOB_FAILURE",
					required=false
					)
			@FormParam("failureTopic") String sFailureTopic,
			@Context Validators vdtor,
            @Context URIBuilder uriib) throws FMEServerException 
	{
		
		// Resource and package path are required; both topics are optional.
		vdtor
			.required("resourceName", sResourceName)
			.required("exportPackage", sExportPackage)
			.assertValid();	
		
		// The package path is resolved inside the named resource by the export job.
		IFMEPath path = new FMEPath(sExportPackage);
		Map<String, String> msg = new HashMap<String, String>();
		// A topic is added only when it is non-null and non-empty; otherwise its key is left out
		// of the message map.
		if (sSuccessTopic != null && !sSuccessTopic.isEmpty()){
			msg.put("migration_success_topic", sSuccessTopic);
		}

		if (sFailureTopic != null && !sFailureTopic.isEmpty()) {
			msg.put("migration_failure_topic", sFailureTopic);
		}
		
		// Starts the export job and returns without waiting; its outcome is reported on the
		// topics, not in this response.
		conn_.exportPackageJob(sResourceName , path, msg);
        
		return Response.status(Response.Status.ACCEPTED).build();
	}
	
	@ApiOperation(
			value="Restore FME Server configuration",
			notes="Restore FME Server configuration. The uploaded import package will be used to restore FME Server configuration."

	)
	
	@ApiResponses(
			value = { 
					@ApiResponse( code = 422,
			message = "Some or all of the input parameters are invalid.",
            response = ValidationResponseNode.class),
            @ApiResponse( code = 204,
			message = "Success.  The response body is empty.")
			}
			)
	
	@POST
	@Path("/commands/restore/upload")
	@Consumes({"application/octet-stream"})
	public Response syncRestore(
			@ApiParam(
					value="Import mode. Default is INSERT.",
					required=false
					)
			@QueryParam("importMode") MigrationConstants.ImportMode sImportMode,
			@ApiParam(
					value="The import package to restore from.",
					required=true
					)
			InputStream stream,
            @Context URIBuilder uriib) throws IOException, FMEServerException 
	{
		// The raw request body is the package; when importMode is absent from the query, no
		// IMPORT_MODE directive is sent.
		restore(stream, sImportMode);
        
		// 204 is returned only after restore finishes, because the import runs synchronously.
		return Response.noContent().build();
	}
	
	private static boolean isInsideFolder(File file, File folder) throws IOException
	{
		// The trailing separator makes this a directory prefix test: with folder /r/ab, a file
		// /r/abc/x would match the plain prefix /r/ab but fails against /r/ab/. Canonical paths
		// collapse "..", so escapes are caught, and the folder itself does not count as inside.
		String folderPath = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}
	
	// Copies the upload into a fresh temp folder, turns the optional mode into a directive and
	// imports synchronously; the outer finally deletes the folder whether the copy, the mode check
	// or the import fails.
	private void restore(InputStream stream, MigrationConstants.ImportMode importMode) throws IOException, FMEServerException 
	{

		String localFolder = Application.getSingleton().getProperty(kSystemResourceName);	    
		String srFolderString = kResourceTempPath + UUID.randomUUID().toString().replace("-", "");
		File tempFolder = new File(localFolder, srFolderString);
		// The folder must exist before FileOutputStream opens a file inside it; the mkdirs result
		// is not checked, so a failure appears as the open throwing.
		tempFolder.mkdirs();
		// A fixed file name is enough because the enclosing folder is unique per request.
		String srPathString  = srFolderString + "/restServerRestore.fsconfig";
		IFMEPath srPath = new FMEPath(srPathString);
		File tempFile = new File(localFolder, srPathString);
		try {
			
			OutputStream out = null;
			try{
				out = new FileOutputStream(tempFile);
				IOUtils.copyLarge(stream, out);
			}
			finally{
				// Both streams are closed quietly so a close error cannot mask a copy error, and
				// the file is complete and closed before the import reads it.
				IOUtils.closeQuietly(out);
				IOUtils.closeQuietly(stream);
			}

			Map<String, String> directives = new HashMap<String, String>();
			if (importMode != null) {
				String mode = MigrationConstants.importModeToString(importMode);
				// importModeToString returns "" for any constant its switch does not handle; that
				// becomes a 422 instead of an empty directive.
				if (mode == null || mode.isEmpty()) {
					throw new UnprocessableEntityException("The import mode is not valid");
				}
				directives.put("IMPORT_MODE", mode);
			}
			
			conn_.importPackage(kSystemResourceName, srPath, directives);
		} 
		finally
		{
			// Unlike the backup path, a failure to delete here propagates as an IOException.
			FileUtils.deleteDirectory(tempFolder);
		}
	}
	
	@ApiOperation(
			value="Restore FME Server configuration using multipart request",
			notes="Restore FME Server configuration using multipart request. The uploaded import package will be used to restore FME Server configuration. Only one import package is allowed."

			)

			@ApiResponses(
					value = { 
							@ApiResponse( code = 422,
					message = "Some or all of the input parameters are invalid.",
	                response = ValidationResponseNode.class),
	                @ApiResponse( code = 204,
							message = "Success.  The response body is empty.")
					}
					)
			@ApiImplicitParams({@ApiImplicitParam(name = "body", value = "The import package to restore from. Only one import package is allowed.",
				required = true, cardinality = Cardinality.multiple, paramType = ParamType.file)})
			@POST
			@Path("/commands/restore/upload")
			@Consumes({"multipart/form-data", "multipart/mixed"})
			public Response syncRestoreMultipart(
					@ApiParam(
							value="Import mode. Default is INSERT.",
							required=false
							)
					@QueryParam("importMode") MigrationConstants.ImportMode sImportMode,
					MultiPart mpartmsg,
		            @Context URIBuilder uriib) throws IOException, FMEServerException 
	{
		// A request with more than one part is rejected with 422; otherwise the first part is the
		// package.
		if (mpartmsg.getBodyParts().size() > 1) {
			throw new UnprocessableEntityException("Only one import package is allowed.");
		}
		
		// The part's entity is cast to BodyPartEntity to reach its stream, which restore consumes
		// and closes.
		BodyPartEntity entity  = (BodyPartEntity) mpartmsg.getBodyParts().get(0).getEntity();
		InputStream stream =  entity.getInputStream();
		
		restore(stream,sImportMode);
	
		return Response.noContent().build();
	}

	@ApiOperation(
			value="Restore FME Server configuration",
			notes="Restore FME Server configuration. The import package from the specified resource will be used to restore FME Server configuration.",
    	    exampleGenerator = MigrationExampler.class
	)

	
	@ApiResponses(
			value = { 
					@ApiResponse( code = 202,
			message = "Success.  The restore has started.  Use topic monitoring to monitor result of the restore.")
			}
			)
	
	@POST
	@Path("/commands/restore/resource")
	@Consumes({"application/x-www-form-urlencoded"})
	public Response asyncRestore(
			@ApiParam(
					value="Resource containing the import package.",
					required=true
					)
			@FormParam("resourceName") String sResourceName,
			@ApiParam(
					value="Path and name of the import package.",
					required=true
					)
			@FormParam("importPackage") String sImportPackage,
			@ApiParam(
					value="Topic to notify on success of the import. Default is MIGRATION_ASYNC_JOB_SUCCESS",
					required=false
					)
			@FormParam("successTopic") String sSuccessTopic,
			@ApiParam(
					value="Topic to notify on failure of the import. Default is MIGRATION_ASYNC_JOB_FAILURE",
					required=false
					)
			@FormParam("failureTopic") String sFailureTopic,
			@ApiParam(
					value="Import mode. Default is INSERT.",
					required=false
					)
			@FormParam("importMode") MigrationConstants.ImportMode sImportMode,
			@Context Validators vdtor, 
            @Context URIBuilder uriib) throws FMEServerException 
	
    {		
		// Resource and package path are required; topics and mode are optional.
		vdtor
			.required("resourceName", sResourceName)
			.required("importPackage", sImportPackage)
			.assertValid();	
	
		IFMEPath path = new FMEPath(sImportPackage);
		Map<String, String> msg = new HashMap<String, String>();
		if (sSuccessTopic != null && !sSuccessTopic.isEmpty()){
			msg.put("migration_success_topic", sSuccessTopic);
		}

		if (sFailureTopic != null && !sFailureTopic.isEmpty()){
			msg.put("migration_failure_topic", sFailureTopic);
		}

		Map<String, String> directives = new HashMap<String, String>();
		// Mode handling matches restore: a null mode sends no directive, and a mode the converter
		// leaves empty gives 422.
		if (sImportMode != null) {
			String mode = MigrationConstants.importModeToString(sImportMode);
			if (mode == null || mode.isEmpty()) {
				throw new UnprocessableEntityException("The import mode is not valid");
			}
			directives.put("IMPORT_MODE", mode);
		}
		
		// Directives and topic messages are passed separately; the job runs in the background and
		// the request is answered with 202 at once.
		conn_.importPackageJob(sResourceName, path, directives, msg);
		return Response.status(Response.Status.ACCEPTED).build();
	}
	
}
