/*
 * Serves the REST operations on one named project: reading, updating and deleting it, managing its
 * icon, exporting it, and handing off to its items. Every handler reads the package-private field
 * name_, which this class never assigns, so whoever obtains the resource must set it first, as
 * projectRepositoryResource does for ProjectItemResource. Project and icon calls go through the
 * injected CoreConnection. Exports go through a ConfigConnection passed to each handler and the
 * shared RootMigrationResource helpers. Icon bytes pass through temporary files, because the
 * connection's icon calls take file paths rather than streams.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.project.IFMEProjectDeleteResult;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.RootMigrationResource;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.beans.TaskResult;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.MutableProject;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.Project;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.ProjectDeleteResult;
import COM.elrolix.webservices.fmerest.v3.resources.projects.examples.ProjectsExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Collections;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * JSON is the default for both request and response bodies, and the icon and export methods
 * override it with octet-stream or form-urlencoded where they need raw bytes or form fields.
 */
@Api(value = "", description = "Project")
@Produces({ "application/json" })
@Consumes({ "application/json" })
public class ProjectResource {
  
  // Looks up name_ through conn_ and wraps the result in a Project bean, which Jersey serializes
  // as the JSON body of a 200 response.
  @ApiOperation(value = "Retrieve project details",
                notes = "Retrieves information about a project.",
                response = Project.class,
                exampleGenerator = ProjectsExampler.class)
  @ApiResponses({
      @ApiResponse(code = 200, message = "Success.  The project is rendered in the response."),
      @ApiResponse(code = 404, message = "The requested project does not exist.", response = ResourceCentricResponseNode.class)
                })
  @GET
  public javax.ws.rs.core.Response get() throws FMEServerException, NotFoundException {
    Project project = new Project(conn_.getProject(name_));
    return Response.ok(project).build();
  }

  // Accepts the raw request body as the new icon and replies 204 with no body once the connection
  // has taken it.
  @ApiOperation(value = "Update icon",
                notes = "Updates the icon for an existing project.")
  @ApiResponses({
      @ApiResponse(code = 204, message = "Success. The project icon was replaced.")
                })
  @PUT
  @Path("/icon")
  @Consumes({ "application/octet-stream" })
  public javax.ws.rs.core.Response uploadIcon(
      @ApiParam(value = "The project icon.", required = true) InputStream stream)
      throws FMEServerException, IOException {
    // The body is copied as-is into a temporary file named icon.png, whatever its actual format,
    // because updateProjectIcon takes a path rather than a stream.
    final UniqueResource tempIcon = context_.getResource(ProjectTemporaryFileStore.class).dump(stream, "icon.png");
    // The absolute path is passed so the connection does not depend on the web tier's working
    // directory.
    conn_.updateProjectIcon(name_, tempIcon.getFile().getAbsolutePath());
    return Response.noContent().build();
  }
  
  // Has the connection write the icon into a temporary file, then streams that file back as an
  // octet-stream download named icon.png.
  @ApiOperation(value = "Download icon",
                notes = "Downloads the icon for an existing project.")
  @ApiResponses({
      @ApiResponse(code = 200, message = "Success. The project icon is rendered in the response."),
      @ApiResponse(code = 404, message = "The requested project icon does not exist.", response = ResourceCentricResponseNode.class)
     })
  @GET
  @Path("/icon")
  @Produces({ "application/octet-stream" })
  public javax.ws.rs.core.Response downloadIcon()
      throws FMEServerException, IOException {
    final ProjectTemporaryFileStore repostore = context_.getResource(ProjectTemporaryFileStore.class);
    // acquireResource only reserves a temporary file; it is getProjectIcon that fills it.
    final UniqueResource tempIcon = repostore.acquireResource("icon.png");
    conn_.getProjectIcon(name_, tempIcon.getFile().getAbsolutePath());
    
    // The file is opened here, before the response is built, so a missing or unreadable icon fails
    // as an IOException from this method rather than after a 200 status has been committed.
    final FileInputStream fin = new FileInputStream(tempIcon.getFile());
    // The copy runs lazily, when Jersey writes the entity; IOHelper.filename attaches the download
    // name icon.png to the builder.
    return IOHelper.filename("icon.png", Response.ok().entity(new StreamingOutput() {
      @Override
      public void write(OutputStream output) throws IOException, WebApplicationException {
        try {
          IOUtils.copyLarge(fin, output);
        } finally {
          // Closing in finally releases the file handle even when the client disconnects mid-copy
          // and copyLarge throws.
          IOHelper.closeNoisily(fin);
        }
      }
    })).build();
  }
  
  // Removes the icon through the connection and answers 204 with an empty body.
  @ApiOperation(value = "Remove icon",
                notes = "Removes the icon from an existing project.")
  @ApiResponses({
      @ApiResponse(code = 204, message = "Success. The project icon was removed."),
      @ApiResponse(code = 404, message = "The requested project icon does not exist.", response = ResourceCentricResponseNode.class)
     })
  @DELETE
  @Path("/icon")
  public javax.ws.rs.core.Response removeIcon()
      throws FMEServerException {
    conn_.removeProjectIcon(name_);
    return Response.noContent().build();
  }

  // Replaces the definition of the project addressed by the path with the JSON body, answering 204
  // on success.
  @ApiOperation(value = "Update a project",
                notes = "Updates an existing project.",
                exampleGenerator = ProjectsExampler.class)
  @ApiResponses({
      @ApiResponse(code = 204, message = "Success. The project definition was replaced.", response = ResourceCentricResponseNode.class),
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
      @ApiResponse(code = 404, message = "The requested project does not exist.", response = ResourceCentricResponseNode.class)
                })
  @PUT
  public javax.ws.rs.core.Response update(
      @ApiParam(value = "Definition of the project.", required = true) MutableProject inputProject,
      @Context Validators vdtor)
      throws FMEServerException {
    // Only the body's name is required; the name check runs before the update so the connection is
    // reached only after it has been asserted.
    vdtor.required("name", inputProject.getName()).assertValid();
    // The project is located by name_ from the path, not by the body's name, so the two values
    // need not be equal here.
    conn_.updateProject(name_, inputProject);
    return Response.noContent().build();
  }

  @ApiOperation(value = "Delete a project",
                notes = "Deletes an existing project, but not items in the project.",
                exampleGenerator = ProjectsExampler.class)
  @ApiResponses({
      @ApiResponse(code = 204, message = "Success.  The project was removed"),
      @ApiResponse(code = 404, message = "The requested project does not exist.", response = ResourceCentricResponseNode.class)
                })
  @DELETE
  public javax.ws.rs.core.Response remove() throws FMEServerException, NotFoundException {
    // removeProject reports failure only as false, so every failed deletion, whatever its cause,
    // is reported as a NotFoundException naming the project.
    if (!conn_.removeProject(name_))
      throw new NotFoundException(MessageFormat.format("Project {0} could not be deleted", name_), name_);
    return Response.noContent().build();
  }
  
  // Deletes the project together with its items and answers 200 with a summary of any items that
  // could not be removed.
  @ApiOperation(value = "Delete a project and all items",
                notes = "Deletes an existing project and all items.",
                exampleGenerator = ProjectsExampler.class,
                response = ProjectDeleteResult.class)
  @ApiResponses({
      @ApiResponse(code = 200, message = "Success.  The project was removed. Any project items that could not be deleted are rendered in the response."),
      @ApiResponse(code = 404, message = "The requested project does not exist.", response = ResourceCentricResponseNode.class)
     })
  @POST
  @Path("/deleteall")
  public javax.ws.rs.core.Response removeAll() throws FMEServerException, NotFoundException {
    IFMEProjectDeleteResult result = conn_.deepRemoveProject(name_);
    // Only the project's own deletion decides the outcome: if some items fail but the project is
    // gone, the reply is still 200, and those failures are listed in the body.
    if (!result.isProjectDeleted())
      throw new NotFoundException(MessageFormat.format("Project {0} could not be deleted", name_), name_);
    return Response.ok(new ProjectDeleteResult(result)).build();
  }
  
  // Runs the same synchronous export as the root migration endpoint, restricted to this one
  // project, and returns the package bytes in the response.
  @ApiOperation(value = "Export a project as download",
                notes = "Exports a project as a download. The exported package will be returned in the response along with the task ID in the \"FME-Server-Task-ID\" response header. " +
                        "This web page will only display the response body instead of downloading the file. REST clients must inspect the Content-Disposition header and handle the download.",
                exampleGenerator = ProjectsExampler.class)
  @ApiResponses({
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
      @ApiResponse(code = 200, message = "Success. The export package is returned in the response body, and the task ID is returned in the \"FME-Server-Task-ID\" response header.")
                })
  @POST
  @Path("/export/download")
  @Produces({ "application/octet-stream" })
  @Consumes({ "application/x-www-form-urlencoded" })
  public javax.ws.rs.core.Response syncBackup(
      @ApiParam(value = "Name of the export package.", required = true) @FormParam("exportPackageName") String sExportPackageName,
      @ApiParam(value = "Whether to exclude sensitive information from the exported package. "
                      + "Sensitive information will be excluded from connections, subscriptions, publications, schedule tasks, S3 resources, and user accounts. "
                      + "Other items in the project may still contain sensitive data, especially workspaces. "
                      + "Please be careful before sharing the project export package with others.",
                defaultValue = "false") @FormParam("excludeSensitiveInfo") @DefaultValue("false") boolean excludeSensitiveInfo,
      @ApiParam(value = "Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  "
                      + "This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.") @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format,
      @Context Validators vdtor,
      @Context ConfigConnection conn) throws IOException, FMEServerException {
    
    // The package name is the only required form field; excludeSensitiveInfo falls back to false
    // when the form omits it.
    vdtor.required("exportPackageName", sExportPackageName).assertValid();
    
    // A one-element list holding name_ makes the shared helper export just this project; it also
    // builds the response, including the task ID header.
    return RootMigrationResource.syncBackupCommon(sExportPackageName, Collections.singletonList(name_), excludeSensitiveInfo, conn);
  }
  
  // Starts the same asynchronous export as the root migration endpoint for this one project,
  // returning a task result without waiting for the export to finish.
  @ApiOperation(value = "Export a project as resource",
                notes = "Exports a project to a resource folder. The export is asynchronous, the ID of the running task is returned immediately regardless of task status.",
                exampleGenerator = ProjectsExampler.class,
                response = TaskResult.class)
  @ApiResponses({
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
      @ApiResponse(code = 202, message = "Success. The export has started. A task ID is rendered in the response body. Use topic monitoring to monitor the result of the export.")
                })
  @POST
  @Path("/export/resource")
  @Consumes({ "application/x-www-form-urlencoded" })
  public javax.ws.rs.core.Response asyncBackup(
      @ApiParam(value = "Resource where the export package is saved.", required = true) @FormParam("resourceName") String sResourceName,
      @ApiParam(value = "Path and name of the export package.", required = true) @FormParam("exportPackage") String sExportPackage,
      @ApiParam(value = "Topic to notify on success of the export. " +
                        "Default is MIGRATION_ASYNC_JOB_SUCCESS") @FormParam("successTopic") String sSuccessTopic,
      @ApiParam(value = "Topic to notify on failure of the export. " +
          "Default is MIGRATION_ASYNC_JOB_FAILURE") @FormParam("failureTopic") String sFailureTopic,
      @ApiParam(value = "Whether to exclude sensitive information from the exported package. "
                      + "Sensitive information will be excluded from connections, subscriptions, publications, schedule tasks, S3 resources, and user accounts. "
                      + "Other items in the project may still contain sensitive data, especially workspaces. "
                      + "Please be careful before sharing the project export pacakge with others.",
                 defaultValue = "false") @FormParam("excludeSensitiveInfo") @DefaultValue("false") boolean excludeSensitiveInfo,
      @Context Validators vdtor,
      @Context ConfigConnection conn) throws FMEServerException {
    
    // Both the target resource and the package path are required, while the two topics are
    // optional and reach the helper as null when absent.
    vdtor.required("resourceName", sResourceName)
         .required("exportPackage", sExportPackage)
         .assertValid();
    
    // The single-element list scopes the export to name_; success and failure notifications go to
    // the given topics, or the helper's defaults.
    return RootMigrationResource.asyncBackupCommon(sResourceName, sExportPackage, Collections.singletonList(name_), sSuccessTopic, sFailureTopic, excludeSensitiveInfo, conn);
  }

  // With no HTTP method annotation, this is a sub-resource locator: Jersey calls it for every
  // request under /items and dispatches the rest of the path to the returned object.
  @ApiOperation(value = "Item",
                response = ProjectItemResource.class,
                exampleGenerator = ProjectsExampler.class)
  @Path("/items")
  public ProjectItemResource projectRepositoryResource() {
    // Obtaining the instance from context_ rather than with new lets Jersey inject its @Context
    // fields.
    final ProjectItemResource resource = context_.getResource(ProjectItemResource.class);
    // Copying name_ scopes every item operation to this project; it must happen before the
    // resource is returned, because the item handlers read it once Jersey dispatches.
    resource.name_ = name_;
    return resource;
  }

  // Name of the project every handler acts on; it is package-private so a resource in the same
  // package can set it after creating this one.
  String name_;
  
  // Injected by Jersey; every project and icon operation here goes through it.
  @Context private CoreConnection conn_;
  // Used both to fetch the temporary file store and to create the injected ProjectItemResource for
  // /items.
  @Context private ResourceContext context_;
}
