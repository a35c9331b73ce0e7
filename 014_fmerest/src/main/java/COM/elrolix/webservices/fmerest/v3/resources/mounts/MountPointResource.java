/*
 * Serves the REST operations on one named resource connection, identified by name_. Every handler
 * first resolves the connection through conn_. get, generateDownloadLink and generateUploadLink
 * use getMountPoint; replaceResource and delete use getMountPoint or removeMountPoint; the
 * file-access handlers use getMountPointWithDecryptedSecrets. Browsing and single-file download
 * are delegated to a FileSystemResource built through context_. Zip download, copy and move go
 * through static FileSystemManager calls, with proxy settings from the anonymous config
 * connection. Copy and move check permissions with FileSystemResource.ensurePermitted before
 * touching any files.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousConfigConnection;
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

import java.text.MessageFormat;
import java.util.List;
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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * JSON is the class-wide default for request and response bodies; the download, zip, copy and move
 * handlers override it with their own Consumes/Produces annotations.
 */
@Api(value = "", description = "Resource Connection")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class MountPointResource {

    /**
     * Injected per request. Every lookup, update and removal of a resource connection by name goes
     * through this connection.
     */
    @Context
    private MountPointsConnection conn_;

    /**
     * Used to create FileSystemResource instances with their own injection already done, so the
     * handlers here only need to fill in the connection and path.
     */
    @Context
    private ResourceContext context_;
    /**
     * Not injected and not assigned in this class, so it must be set before any handler runs.
     * Every operation uses it as the key of the resource connection it acts on.
     */
    String name_;

    @ApiOperation(value = "Retrieve resource connection details", 
        notes = "Retrieves information about a resource connection.", 
        response = Resource.class, 
        exampleGenerator=MountsExampler.class
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The resource connection does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The resource connection is rendered in the response body.")
        })
    @GET
    public Response get() throws FMEServerException {
        // Uses the plain getMountPoint lookup rather than the decrypted-secrets variant used by
        // the file-access handlers below.
        MountPoint mp = MountPoint.create(conn_.getMountPoint(name_));

        Resource resource = Resource.create(mp.original);

        return Response.ok(resource).build();
    }

    @ApiOperation(value = "Update a resource connection", 
        notes = "Update an existing resource connection. Use method GET /resources/types to retrieve " +
                "the valid types of resources and valid properties for each type. " +
                "Updating FILE resource is not supported. " +
                "The settings provided in the request body will override the settings in the existing " +
                "resource connection. Note that not all fields in the request body resource connection " +
                "definition are required; only supply the fields to override.  If the resource connection " +
                "type changes, then properties of existing resource connection will be replaced with the " +
                "properties in the request body resource connection definition.  Otherwise, if the resource " +
                "connection type remains the same, then the properties of the existing resource connection " +
                "will be merged and overridden with the properties in the request body resource connection definition.")
    @ApiResponses({
        @ApiResponse(code = 404, message = "The resource connection does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 204, message = "Success. The resource connection definition was replaced.", response = ResourceCentricResponseNode.class)
        })
    @PUT
    public Response replaceResource(
            @ApiParam(value="Fields to override in the existing resource connection. Not all fields are required; only supply the fields to override.", required=true) 
            Resource sInputResource,
            @Context Validators vdtor) throws FMEServerException {
        
        // The name may be left out of the body. When it is given, it must equal the name in the
        // URL, so a PUT cannot rename a connection. For example, a PUT to "A" with name "B" fails
        // the same check, and assertValid rejects the request.
        if (sInputResource.getName() != null)
                vdtor.same("name", name_, sInputResource.getName()).required("name", sInputResource.getName()).assertValid();
        
        // The existing definition is loaded first, because the merge needs the original values to
        // fill every field the request body leaves out.
        MountPoint mp = MountPoint.create(conn_.getMountPoint(name_));

        IFMESharedResource newResource = RootMountPointsResource.mergeInputResourceWithOriginal(sInputResource, mp, conn_);
 
        // Only the merged result is written back. Success returns 204 with no body.
        conn_.updateMountPoint(newResource);

        return Response.noContent().build();
    }

    @ApiOperation(value = "Delete a resource connection", 
        notes = "Deletes an existing resource connection.", 
        exampleGenerator=MountsExampler.class)
    @ApiResponses({
        @ApiResponse(code = 204, message = "Success.  The resource connection was removed"),
        @ApiResponse(code = 404, message = "The resource connection does not exist.", response = BaseResponseNode.class)
        })
    @DELETE
    public Response delete() throws FMEServerException {
        // A false return from removeMountPoint becomes a NotFoundException that carries the
        // connection name, which the annotations above document as 404.
        if (!conn_.removeMountPoint(name_))
            throw new NotFoundException(MessageFormat.format(
                "The specified resource connection \"{0}\" could not be deleted", name_), name_);

        return Response.noContent().build();
    }

    /**
     * The path template captures zero or more "/segment" parts, where a segment excludes ; \ / : *
     * ? " < > and |, then an optional trailing slash, and must be followed by the end or by ';'.
     * For example, "filesys/foo/bar.txt" gives path "/foo/bar.txt", and plain "filesys" gives an
     * empty path. The same pattern guards every file sub-path below.
     */
    @ApiOperation(value = "Filesystem", 
        response = FileSystemResource.class, 
        exampleGenerator=MountsExampler.class)
    @Path("/filesys{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public FileSystemResource filesystem(
        @ApiParam("Path, relative to the resource connection (for example, /foo/bar/test.file).")
            @PathParam("path") String path)
            throws FMEServerException {

        // Taken from the resource context rather than constructed directly, so the instance gets
        // its injected dependencies before the fields below are set.
        FileSystemResource resource = context_.getResource(FileSystemResource.class);

        // Like every file-access handler here, this loads the connection with its secrets
        // decrypted, unlike get().
        resource.mp_ = MountPoint.create(conn_.getMountPointWithDecryptedSecrets(name_));

        resource.path_ = PathObj.of(path);

        // init must run after both mp_ and path_ are assigned, because it is the step that acts on
        // the connection and path just set.
        resource.init();

        // The method has no HTTP-method annotation, so JAX-RS treats it as a sub-resource locator
        // and dispatches the rest of the request to the returned FileSystemResource.
        return resource;
    }

    /**
     * Form-encoded POST variant of a single-file download. When the disposition or accept form
     * field is absent, null is passed on to download.
     */
    @ApiOperation(
        value = "Download file",
        notes = "Downloads a file from a resource connection either as an inline resource or as an attachment.  The 'disposition' parameter is only relevant for some REST clients.  In particular, Internet Explorer behaves poorly without an attachment disposition header. " +
                "This web page will only display the response body instead of downloading the file, so REST clients should inspect the Content-Disposition header and handle the download.",
        exampleGenerator=MountsExampler.class
    )
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success. The file is downloaded.", response = BaseResponseNode.class),
        @ApiResponse(code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class), 
        @ApiResponse(code = 409, message = "The resource connection is not a type of resource that can be downloaded.", response = ResourceCentricResponseNode.class)
        })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @POST
    @Path("/download{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response postDownload(
            @ApiParam("Path, relative to the resource connection (for example, /foo/bar/test.file).") 
                @PathParam("path") String path,
            @ApiParam(
                value="Specifies how to retrieve the resource using the 'Content-Disposition' header.  This parameter is only relevant for some REST clients (primarily web browsers).  If no disposition is selected, then a header is not set.") 
                @FormParam("disposition") FileSystemResource.Disposition disposition,
            @ApiParam(value="Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.")
                @FormParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format)
            throws FMEServerException {

        // Repeats the filesystem() setup: create through context_, assign the decrypted connection
        // and path, then init, in that order.
        FileSystemResource resource = context_.getResource(FileSystemResource.class);

        resource.mp_ = MountPoint.create(conn_.getMountPointWithDecryptedSecrets(name_));

        resource.path_ = PathObj.of(path);

        resource.init();

        // The returned FileSystemResource builds the whole response, including the optional
        // Content-Disposition header and the content type chosen by format.
        return resource.download(disposition, format);
    }

    
    /**
     * Zip download driven by form fields. File and folder names are relative to the captured
     * directory.
     */
    @ApiOperation(
        value = "Download zip file",
        notes = "Downloads one or more files from a resource connection either as an attachment.  If more than one file is selected, the specified files will be downloaded as a single zip file. " +
                "This web page will only display the response body instead of downloading the file, so REST clients should inspect the Content-Disposition header and handle the download.",
        exampleGenerator=MountsExampler.class
    )
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success. The file is downloaded.", response = BaseResponseNode.class),
        @ApiResponse(code = 404, message = "The resource connection or directory does not exist.", response = BaseResponseNode.class), 
        @ApiResponse(code = 409, message = "The resource connection is not a type of resource that can be downloaded.", response = ResourceCentricResponseNode.class)
        })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces("application/zip")
    @POST
    @Path("/downloadzip{directory: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response postDownloadZip( 
            @ApiParam("Directory, relative to the resource connection (for example, /foo/bar/).") 
                @PathParam("directory") String directory,
            @ApiParam(value="File names to be downloaded.")
                @FormParam("fileNames") List<String> fileNames,
            @ApiParam(value="Folder names to be downloaded.")
                @FormParam("folderNames") List<String> folderNames,
            @ApiParam(value="Name of the downloaded zipped file. ", defaultValue="resources.zip")
                @FormParam("zipFileName") @DefaultValue("resources.zip") String zipFileName,
                @Context CoreConnection coreConn, 
                @Context AnonymousConfigConnection configConnection)
            throws FMEServerException {
        
        // Strips slashes from the requested name and forces a .zip suffix before it reaches the
        // response; see processZipFileName.
        zipFileName = processZipFileName(zipFileName);
        // Folder names are appended to the injected file-name list, so downloadZip gets one
        // combined list and does not distinguish files from folders. JAX-RS supplies an empty list
        // for an absent list parameter, so either field may be missing.
        fileNames.addAll(folderNames);
        MountPoint mp = MountPoint.create(conn_.getMountPointWithDecryptedSecrets(name_));
        // The zip is built from the decrypted connection. The proxy settings come from the
        // anonymous config connection so that remote storage can be reached through the configured
        // proxy.
        return FileSystemManager.downloadZip(fileNames, directory, coreConn, mp.original, zipFileName, configConnection.getProxyConfig());
    }
    
    /**
     * GET counterpart of postDownloadZip that takes the same values as query parameters, for links
     * that cannot POST. It has no ApiOperation, so it is not in the generated documentation.
     */
    @Produces("application/zip")
    @GET
    @Path("/downloadzip{directory: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response getDownloadZip( 
            @PathParam("directory") String directory,
            @QueryParam("fileNames") List<String> fileNames,
            @QueryParam("folderNames") List<String> folderNames,
            @QueryParam("zipFileName") @DefaultValue("resources.zip") String zipFileName,
                @Context CoreConnection coreConn, 
                @Context AnonymousConfigConnection configConnection)
            throws FMEServerException {
        
        zipFileName = processZipFileName(zipFileName);
        fileNames.addAll(folderNames);
        MountPoint mp = MountPoint.create(conn_.getMountPointWithDecryptedSecrets(name_));
        return FileSystemManager.downloadZip(fileNames, directory, coreConn, mp.original, zipFileName, configConnection.getProxyConfig());
    }

    /**
     * Normalises a user-supplied archive name. For example, "../out" becomes "..out.zip", "/"
     * becomes "resources.zip", and "a.ZIP" becomes "a.ZIP.zip" because the suffix check is
     * case-sensitive.
     */
    private String processZipFileName(String zipFileName) {
        // The regex matches both forward slashes and backslashes, so no directory part of the name
        // survives.
        zipFileName = zipFileName.replaceAll("[/\\\\]", ""); // disallow path changes

        if (StringUtils.isEmpty(zipFileName)) {
            return "resources.zip"; // default name when nothing is left
        }
        
        // Only the exact lower-case ".zip" ending counts. Any other name gets the suffix appended.
        if (!zipFileName.endsWith(".zip")) {
            zipFileName += ".zip";
        }
        return zipFileName;
    }
    
    /**
     * Recursive copy within this connection or into another one named in the form.
     */
    @ApiOperation(
            value = "Copy files to another location", 
            notes = "Copies files from one location to another location on the same or another resource connection.", 
            exampleGenerator=MountsExampler.class)
    @ApiResponses({
        @ApiResponse(code = 404, message = "The source/destination resource connection does not exist, or the source path does not exist.", response = BaseResponseNode.class), 
        @ApiResponse(code = 204, message = "Success.  The files were copied.  The response body is empty.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    @Path("/copy{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response copy(
            @ApiParam(
                value="Source path relative to the resource connection from which to recursively copy.",required=true ) @PathParam("path") @DefaultValue("/") String path,
            @ApiParam(
                value="Destination directory, relative to the same resource connection or another one specified, to copy the files to.",required=true) @FormParam("destinationpath") String dest,
            @Deprecated @FormParam("destpath") String destOld, 
            @ApiParam("Name of the resource connection to receive the files") @FormParam("destinationresource") @DefaultValue("") String sDestMountPoint,
            @Deprecated @FormParam("destsharedresource") @DefaultValue("") String sDestMountPointOld,
            @Context CoreConnection coreConn, 
            @Context AnonymousConfigConnection configConnection)
            throws FMEServerException {
        
        // The current form fields take precedence. The deprecated destpath and destsharedresource
        // fields are used only when the new ones are missing or empty.
        if ((dest==null) || dest.isEmpty()) {
            dest = destOld;
        }
        if ((sDestMountPoint==null) || sDestMountPoint.isEmpty()) {
            sDestMountPoint = sDestMountPointOld;
        }
        
        // Read permission on the source is checked before the connection is loaded, so a caller
        // without it fails before any secrets are decrypted.
        FileSystemResource.ensurePermitted(coreConn, name_, "SHAREDRESOURCE_READ");
        
        MountPoint mp = MountPoint.create(conn_.getMountPointWithDecryptedSecrets(name_));

        IFMEProxyConfig proxyConfig = configConnection.getProxyConfig();
        
        // A destination name equal to this connection's name is handled as a same-connection copy.
        // An empty or absent name is handled the same way.
        if ((sDestMountPoint != null) && (!sDestMountPoint.isEmpty()) 
                && (!sDestMountPoint.equals(name_))){
            // Write permission is checked on the destination connection before it is fetched.
            FileSystemResource.ensurePermitted(coreConn, sDestMountPoint, "SHAREDRESOURCE_WRITE");
            // The destination connection is fetched with the plain getMountPoint lookup.
            IFMESharedResource destResource = conn_.getMountPoint(sDestMountPoint);
            FileSystemManager.copy(mp.original, mp.original.createPath(path), destResource, mp.original.createPath(dest), proxyConfig);
        } else {
            // For a same-connection copy, write permission is checked on this connection, in
            // addition to the read check above.
            FileSystemResource.ensurePermitted(coreConn, name_, "SHAREDRESOURCE_WRITE");
            FileSystemManager.copy(mp.original, mp.original.createPath(path), mp.original, mp.original.createPath(dest), proxyConfig);
        }
        return Response.noContent().build();
    }
    
    
    @ApiOperation(
            value = "Move files to another location", 
            notes = "Moves files from one location to another location on the same or another resource connection.", 
            exampleGenerator=MountsExampler.class)
    @ApiResponses({
        @ApiResponse(code = 404, message = "The source/destination resource connection does not exist, or the source path does not exist.", response = BaseResponseNode.class), 
        @ApiResponse(code = 204, message = "Success.  The files were moved.  The response body is empty.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    @Path("/move{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response move(
            @ApiParam(
                value="Source path, relative to the resource connection, from which to move files.",required=true ) @PathParam("path") @DefaultValue("/") String path,
            @ApiParam(value="Destination directory, relative to the same resource connection or another one specified, to move the files to.",required=true) @FormParam("destinationpath") String dest,
            @Deprecated @FormParam("destpath") String destOld, 
            @ApiParam("Name of the resource connection to receive files") @FormParam("destinationresource") @DefaultValue("") String sDestMountPoint,
            @Deprecated @FormParam("destsharedresource") @DefaultValue("") String sDestMountPointOld,
            @Context CoreConnection coreConn, 
            @Context AnonymousConfigConnection configConnection
            )
            throws FMEServerException {
        // Same fallback to the deprecated destpath and destsharedresource fields as in copy().
        if ((dest==null) || dest.isEmpty()) {
            dest = destOld;
        }
        if ((sDestMountPoint==null) || sDestMountPoint.isEmpty()) {
            sDestMountPoint = sDestMountPointOld;
        }
        
        // A move removes files from the source, so both read and delete permission are required
        // there before anything is loaded.
        FileSystemResource.ensurePermitted(coreConn, name_, "SHAREDRESOURCE_READ");
        FileSystemResource.ensurePermitted(coreConn, name_, "SHAREDRESOURCE_DELETE");
        
        // The source connection is loaded with decrypted secrets, as in copy().
        MountPoint mp = MountPoint.create(conn_.getMountPointWithDecryptedSecrets(name_));
        
        IFMEProxyConfig proxyConfig = configConnection.getProxyConfig();
        
        // As in copy, a different non-empty destination name selects a cross-connection move;
        // otherwise the files move within this connection.
        if ((sDestMountPoint != null) && (!sDestMountPoint.isEmpty()) 
                && (!sDestMountPoint.equals(name_))){
            // Write permission is checked on the receiving connection before it is fetched.
            FileSystemResource.ensurePermitted(coreConn, sDestMountPoint, "SHAREDRESOURCE_WRITE");
            IFMESharedResource destResource = conn_.getMountPoint(sDestMountPoint);
            FileSystemManager.move(mp.original, mp.original.createPath(path), destResource, mp.original.createPath(dest), proxyConfig);
        }
        else {
            // For a move within this connection, write permission is added to the read and delete
            // checks above.
            FileSystemResource.ensurePermitted(coreConn, name_, "SHAREDRESOURCE_WRITE");
            FileSystemManager.move(mp.original, mp.original.createPath(path), mp.original, mp.original.createPath(dest), proxyConfig);
        }
        return Response.noContent().build();
    }

    /**
     * Asks the connection itself to produce a direct download link. Per the annotations,
     * unsupported connection types yield 422.
     */
    @ApiOperation(
        value = "Generate a download URL",
        notes = "Generates a URL for file download. Supported only with AWS_S3 resource connections.",
        response = GeneratedUrl.class,
        exampleGenerator=MountsExampler.class
    )
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success. The download URL is rendered in the response body.", response = BaseResponseNode.class),
        @ApiResponse(code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class), 
        @ApiResponse(code = 422, message = "Download URL is not supported for this type of resource connection.", response = BaseResponseNode.class)
        })
    @POST
    @Path("/directdownloadurl{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response generateDownloadLink(
            @ApiParam(value="Path of file to download, relative to the resource connection.", required=true)
                @PathParam("path") String path,
            @ApiParam(value="Parameters for generating download URL.", required=true)
                FileUrlDefinition sUrlDefinition)
            throws FMEServerException {

        // The plain lookup is used here, without decrypted secrets.
        MountPoint mp = MountPoint.create(conn_.getMountPoint(name_));

        // The captured path is turned into a path object of this connection, so the link refers to
        // a location inside it.
        IFMEPath fmepath = mp.original.createPath(path);
        
        // Options from the request body are passed to the connection as a string map.
        Map<String, String> parameters = sUrlDefinition.getParametersMap();
        // The raw URL from the connection is wrapped in GeneratedUrl so it renders as a JSON
        // object.
        GeneratedUrl url = new GeneratedUrl(mp.original.generateDownloadUrl(fmepath, parameters));
        return Response.ok(url).build();
    }


    /**
     * Upload counterpart of generateDownloadLink. The path names the file to be written and need
     * not already exist.
     */
    @ApiOperation(
        value = "Generate an upload URL",
        notes = "Generates a URL for file upload. Supported only with AWS_S3 resource connections are supported.",
        response = GeneratedUrl.class,
        exampleGenerator=MountsExampler.class
    )
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success. The upload URL is rendered in the response body.", response = BaseResponseNode.class),
        @ApiResponse(code = 404, message = "The resource connection does not exist.", response = BaseResponseNode.class), 
        @ApiResponse(code = 422, message = "Upload URL is not supported for this type of resource connection.", response = BaseResponseNode.class)
        })
    @POST
    @Path("/directuploadurl{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
    public Response generateUploadLink(
            @ApiParam(value="Path of file to upload, relative to the resource connection.", required=true) @PathParam("path") String path,
            @ApiParam(value="Parameters for generating upload URL.", required=true)  
                FileUrlDefinition sUrlDefinition)
            throws FMEServerException {

        // Same sequence as the download variant: plain lookup, path conversion, parameters from
        // the body, then generateUploadUrl, with the result wrapped in GeneratedUrl.
        MountPoint mp = MountPoint.create(conn_.getMountPoint(name_));
        IFMEPath fmepath = mp.original.createPath(path);
        Map<String, String> parameters = sUrlDefinition.getParametersMap();
        GeneratedUrl url = new GeneratedUrl(mp.original.generateUploadUrl(fmepath, parameters));
        return Response.ok(url).build();
    }

}
