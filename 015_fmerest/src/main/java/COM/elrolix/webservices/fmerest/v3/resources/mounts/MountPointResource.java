/*
 * Serves one resource connection, held in mp_, as a JAX-RS sub-resource: it reads, updates and
 * deletes the connection and runs file operations on it (browse, download, copy, move, and signed
 * download and upload URLs). Nothing in this class assigns mp_, yet every request method
 * dereferences it, so whatever hands out this object must fill mp_ before Jersey dispatches to it.
 * Most file work goes through mp_.original, the underlying IFMESharedResource. Path resolution and
 * the actual transfer are done by FileSystemResource, FileSystemManager or the shared resource
 * itself. conn_ handles persistence and looking up other connections by name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.FileUrlDefinition;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.GeneratedUrl;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.MountPoint;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.examples.MountsExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * A resource connection root.
 */
@Api(value = "", description = "Resource Connection")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class MountPointResource {

    /**
     * Injected connection used to persist updates, delete this connection, and look up a
     * destination connection by name for cross-connection copy and move.
     */
    @Context private MountPointsConnection conn_;
    /**
     * Used to obtain FileSystemResource instances through the container rather than with new, so
     * their own injected fields are populated before this class configures them.
     */
    @Context private ResourceContext context_;

    /**
     * The connection this request targets, left package-visible so it can be set from outside the
     * class. Its name drives the permission checks and the delete, and its original field is the
     * shared resource all file operations act on.
     */
    MountPoint mp_;

    @ApiOperation(value = "Retrieve resource connection details",
                  notes = "Retrieves information about a resource connection.",
                  response = Resource.class,
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The resource connection does not exist.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "Success.  The resource connection is rendered in the response body.") })
    @GET
    public Response get() throws FMEServerException {
        // The response bean is built from the underlying shared resource (mp_.original), not from
        // mp_ itself, so the body reflects the resource's current state.
        Resource resource = Resource.create(mp_.original);
        return Response.ok(resource).build();
    }

    @ApiOperation(value = "Update a resource connection",
                  notes = "Update an existing resource connection. Use method GET /resources/types to retrieve the valid types of resources "
                      + "and valid properties for each type. Updating FILE resource is not supported. The settings provided in the request body will "
                      + "override the settings in the existing resource connection. Note that not all fields in the request body "
                      + "resource connection definition are required; only supply the fields to override.  If the resource connection type changes, "
                      + "then properties of existing resource connection will be replaced with the properties in the request body resource connection definition. "
                      + " Otherwise, if the resource connection type remains the same, then the properties of the existing resource connection will be merged "
                      + "and overridden with the properties in the request body resource connection definition.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The resource connection does not exist.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 204, message = "Success. The resource connection definition was replaced.",
                      response = ResourceCentricResponseNode.class) })
    @PUT
    public Response replaceResource(@ApiParam(value = "Fields to override in the existing resource connection. "
                                             + "Not all fields are required; only supply the fields to override.",
                                                required = true) Resource sInputResource,
                                    @Context Validators vdtor) throws FMEServerException {
        // The name is checked only when the body supplies one; an omitted name keeps the existing
        // one. A supplied name must equal the current name, so a PUT with name "b" sent to
        // connection "a" fails the same check and the connection cannot be renamed this way.
        if (sInputResource.getName() != null) {
            vdtor.same("name", mp_.getName(), sInputResource.getName())
                 .required("name", sInputResource.getName())
                 .assertValid();
        }
        // Whether properties are merged or replaced (by type change) is decided by the shared
        // helper. This method only passes in the request body, the current connection and conn_.
        IFMESharedResource newResource = RootMountPointsResource.mergeInputResourceWithOriginal(sInputResource, mp_, conn_);
        // The merged resource is saved through conn_ and the reply is 204 with an empty body,
        // matching the documented success code.
        conn_.updateMountPoint(newResource);
        return Response.noContent().build();
    }

    @ApiOperation(value = "Delete a resource connection",
                  notes = "Deletes an existing resource connection.",
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Success.  The resource connection was removed"),
            @ApiResponse(code = 404, message = "The resource connection does not exist.",
                    response = BaseResponseNode.class) })
    @DELETE
    public Response delete() throws FMEServerException {
        // The name is read from mp_ before removal so it can still be reported in the error
        // message if the delete fails.
        String sharedResourceName = mp_.getName();
        // A false result from removeMountPoint is turned into a NotFoundException, which is how
        // this endpoint produces its documented 404.
        if (! conn_.removeMountPoint(sharedResourceName)) {
            throw new NotFoundException(MessageFormat.format("The specified resource connection \"{0}\" could not be deleted", sharedResourceName), sharedResourceName);
        }
        return Response.noContent().build();
    }

    /**
     * The path template captures zero or more "/segment" parts, each free of ; \ / : * ? " < > |,
     * plus an optional trailing slash, and it must be followed by the end or a ';'. For example,
     * ".../filesys/foo/bar.txt" gives path "/foo/bar.txt", and a bare ".../filesys" gives "".
     */
    @ApiOperation(value = "Filesystem",
                  response = FileSystemResource.class,
                  exampleGenerator = MountsExampler.class)
    @Path("/filesys{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public FileSystemResource filesystem(@ApiParam("Path, relative to the resource connection "
                                                  + "(for example, /foo/bar/test.file).") @PathParam("path") String path,
                                         @Context ResourceContext context) throws FMEServerException {
        // The sub-resource is set up in a fixed order: fetch from the container, assign mp_ and
        // path_, then init. That way init runs on a fully configured object before it is returned,
        // and Jersey then matches the rest of the request against it.
        FileSystemResource resource = (FileSystemResource)context_.getResource(FileSystemResource.class);
        resource.mp_ = mp_;
        resource.path_ = PathObj.of(path);
        resource.init();
        return resource;
    }

    /**
     * Download takes its options as URL-encoded form fields and returns raw bytes, overriding the
     * class-wide JSON consumes and produces settings.
     */
    @ApiOperation(value = "Download file",
                  notes = "Downloads a file from a resource connection either as an inline resource or as an attachment."
                      + "  The 'disposition' parameter is only relevant for some REST clients.  In particular, Internet Explorer behaves poorly "
                      + "without an attachment disposition header. This web page will only display the response body instead of downloading the file, "
                      + "so REST clients should inspect the Content-Disposition header and handle the download."
                  ,
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The file is downloaded.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 404, message = "The resource connection or path does not exist.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 409, message = "The resource connection is not a type of resource that can be downloaded.",
                    response = ResourceCentricResponseNode.class) })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @POST
    @Path("/download{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response postDownload(@ApiParam("Path, relative to the resource connection "
                                           + "(for example, /foo/bar/test.file).") @PathParam("path") String path,
                                 @ApiParam("Specifies how to retrieve the resource using the 'Content-Disposition' header."
                                         + "  This parameter is only relevant for some REST clients (primarily web browsers).  If no disposition is selected, "
                                         + "then a header is not set.") @FormParam("disposition") FileSystemResource.Disposition disposition,
                                 @ApiParam("Specifies the response content-type.  Use this query parameter when it is not possible to control the response format "
                                         + "in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set "
                                         + "the HTTP 'Accept' header.") @FormParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format,
                                 @Context ResourceContext context) throws FMEServerException, IOException {
        // Setup is the same as for the filesystem sub-resource, but the call finishes here.
        // Disposition and format come from optional form fields and are passed on as-is, so either
        // may be null when the client omits it.
        FileSystemResource resource = (FileSystemResource)context_.getResource(FileSystemResource.class);
        resource.mp_ = mp_;
        resource.path_ = PathObj.of(path);
        resource.init();
        return resource.download(disposition, format);
    }

    @ApiOperation(value = "Copy files to another location",
                  notes = "Copies files from one location to another location on the same or another resource connection.",
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The source/destination resource connection does not exist, or the source path does not exist.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 204, message = "Success.  The files were copied.  The response body is empty.") })
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @POST
    @Path("/copy{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response copy(@ApiParam(value = "Source path relative to the resource connection from which to recursively copy.",
                                   required = true) @PathParam("path") @DefaultValue("/") String path,
                        @ApiParam(value = "Destination directory, relative to the same resource connection or another one specified, "
                            + "to copy the files to.", required = true) @FormParam("destinationpath") String dest,
                        @Deprecated @FormParam("destpath") String destOld,
                        @ApiParam("Name of the resource connection to receive the files") @FormParam("destinationresource") @DefaultValue("") String sDestMountPoint,
                        @Deprecated @FormParam("destsharedresource") @DefaultValue("") String sDestMountPointOld,
                        @Context CoreConnection coreConn) throws FMEServerException {

        // An empty or missing destinationpath falls back to the older destpath field. For example,
        // a form with only destpath=/out copies to "/out". If neither is sent, dest stays null.
        if (dest == null || dest.isEmpty()) {
            dest = destOld;
        }
        // Both name fields default to "", so when neither is sent the destination name ends up ""
        // and the same-connection branch below is taken.
        if (sDestMountPoint == null || sDestMountPoint.isEmpty()) {
            sDestMountPoint = sDestMountPointOld;
        }
        // Ensure copying from this source location is allowed
        FileSystemResource.ensurePermitted(coreConn, mp_.getName(), "SHAREDRESOURCE_READ");
        // Only a non-empty destination name that differs from this connection's name counts as
        // cross-connection. For a source named "data", destinationresource "data" or "" both take
        // the else branch.
        if (sDestMountPoint != null && !sDestMountPoint.isEmpty() && !sDestMountPoint.equals(mp_.getName())) {
            // Ensure writing to the target mount point is allowed
            FileSystemResource.ensurePermitted(coreConn, sDestMountPoint, "SHAREDRESOURCE_WRITE");
            // The destination connection is looked up by name through conn_ only after write
            // permission on it has been confirmed.
            IFMESharedResource destResource = conn_.getMountPoint(sDestMountPoint);
            // Both source and destination paths are built with the source shared resource's
            // createPath, and the copy is then done between the two shared resources.
            FileSystemManager.copy(mp_.original, mp_.original.createPath(path), destResource, mp_.original.createPath(dest));
        } else {
            // We're copying within the same mount point, so just ensure our single requested access control once more
            FileSystemResource.ensurePermitted(coreConn, mp_.getName(), "SHAREDRESOURCE_WRITE");
            // Source and destination are the same shared resource, so the copy happens inside this
            // connection.
            FileSystemManager.copy(mp_.original, mp_.original.createPath(path), mp_.original, mp_.original.createPath(dest));
        }
        // A successful copy returns 204 with no body.
        return Response.noContent().build();
    }

    @ApiOperation(value = "Move files to another location",
                  notes = "Moves files from one location to another location on the same or another resource connection.",
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The source/destination resource connection does not exist, or the source path does not exist.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 204, message = "Success.  The files were moved.  The response body is empty.") })
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @POST
    @Path("/move{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response move(@ApiParam(value = "Source path, relative to the resource connection, from which to move files.",
                                   required = true) @PathParam("path") @DefaultValue("/") String path,
                        @ApiParam(value = "Destination directory, relative to the same resource connection or another one specified, "
                            + "to move the files to.", required = true) @FormParam("destinationpath") String dest,
                        @Deprecated @FormParam("destpath") String destOld,
                        @ApiParam("Name of the resource connection to receive files") @FormParam("destinationresource") @DefaultValue("") String sDestMountPoint,
                        @Deprecated @FormParam("destsharedresource") @DefaultValue("") String sDestMountPointOld,
                        @Context CoreConnection coreConn) throws FMEServerException {

        // Same fallback to the older destpath field as in copy: the new name wins when non-empty,
        // otherwise the old value, possibly null, is used.
        if (dest == null || dest.isEmpty()) {
            dest = destOld;
        }
        // As in copy, an absent destinationresource takes destsharedresource, and with neither
        // present the value is "", which selects the same-connection branch.
        if (sDestMountPoint == null || sDestMountPoint.isEmpty()) {
            sDestMountPoint = sDestMountPointOld;
        }
        // Ensure moving from this source location is allowed
        FileSystemResource.ensurePermitted(coreConn, mp_.getName(), "SHAREDRESOURCE_READ");
        FileSystemResource.ensurePermitted(coreConn, mp_.getName(), "SHAREDRESOURCE_DELETE");
        // Branch selection matches copy: only a non-empty name different from mp_.getName() moves
        // files to another connection.
        if (sDestMountPoint != null && !sDestMountPoint.isEmpty() && ! sDestMountPoint.equals(mp_.getName())) {
            // Ensure writing to the target mount point is allowed
            FileSystemResource.ensurePermitted(coreConn, sDestMountPoint, "SHAREDRESOURCE_WRITE");
            // The destination is resolved through conn_ only after write permission on it has
            // passed, so an unpermitted name fails on the permission check first.
            IFMESharedResource destResource = conn_.getMountPoint(sDestMountPoint);
            // As with copy, both paths come from the source resource's createPath, and
            // FileSystemManager.move carries the files across connections.
            FileSystemManager.move(mp_.original, mp_.original.createPath(path), destResource, mp_.original.createPath(dest));
        } else {
            // We're renaming within the same mount point, so just ensure our single requested access control once more
            FileSystemResource.ensurePermitted(coreConn, mp_.getName(), "SHAREDRESOURCE_WRITE");
            // Within one connection this acts as a rename or relocation: the source and
            // destination resource are the same object.
            FileSystemManager.move(mp_.original, mp_.original.createPath(path), mp_.original, mp_.original.createPath(dest));
        }
        // A successful move returns 204 with an empty body.
        return Response.noContent().build();
    }

    @ApiOperation(value = "Generate a download URL",
            notes = "Generates a URL for file download. Supported only with AWS_S3 resource connections.",
            response = GeneratedUrl.class,
            exampleGenerator = MountsExampler.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The download URL is rendered in the response body.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 404, message = "The resource connection or path does not exist.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 422, message = "Download URL is not supported for this type of resource connection.",
                    response = BaseResponseNode.class) })
    @POST
    @Path("/directdownloadurl{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response generateDownloadLink(@ApiParam(value = "Path of file to download, relative to the resource connection.",
                                                  required = true) @PathParam("path") String path,
                            @ApiParam(value = "Parameters for generating download URL.",
                                      required = true) FileUrlDefinition sUrlDefinition) throws FMEServerException  {
        // The file path is resolved against this connection, and the request's parameter map is
        // passed straight through. This method does no check on connection type itself, so the
        // supported-type limit in the API notes is left to generateDownloadUrl.
        IFMEPath fmepath = mp_.original.createPath(path);
        Map<String, String> parameters = sUrlDefinition.getParametersMap();
        // The returned URL is wrapped in a GeneratedUrl bean so it is rendered as a JSON body with
        // 200.
        GeneratedUrl url = new GeneratedUrl(mp_.original.generateDownloadUrl(fmepath, parameters));
        return Response.ok(url).build();
    }

    @ApiOperation(value = "Generate an upload URL",
            notes = "Generates a URL for file upload. Supported only with AWS_S3 resource connections are supported.",
            response = GeneratedUrl.class,
            exampleGenerator = MountsExampler.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The upload URL is rendered in the response body.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 404, message = "The resource connection does not exist.",
                    response = BaseResponseNode.class),
            @ApiResponse(code = 422, message = "Upload URL is not supported for this type of resource connection.",
                    response = BaseResponseNode.class) })
    @POST
    @Path("/directuploadurl{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response generateUploadLink(@ApiParam(value = "Path of file to upload, relative to the resource connection.",
                                                  required = true) @PathParam("path") String path,
                                       @ApiParam(value = "Parameters for generating upload URL.",
                                               required = true) FileUrlDefinition sUrlDefinition) throws FMEServerException  {
        // Mirrors the download URL endpoint: resolve the path on this connection, pass the request
        // parameters, and let the shared resource generate the upload URL.
        IFMEPath fmepath = mp_.original.createPath(path);
        Map<String, String> parameters = sUrlDefinition.getParametersMap();
        // The shared resource's generateUploadUrl produces the URL, which is wrapped in a
        // GeneratedUrl bean and returned with 200.
        GeneratedUrl url = new GeneratedUrl(mp_.original.generateUploadUrl(fmepath, parameters));
        return Response.ok(url).build();
    }
}
