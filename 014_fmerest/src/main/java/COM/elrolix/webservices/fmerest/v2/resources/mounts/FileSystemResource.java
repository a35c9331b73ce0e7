/*
 * Exposes one path inside a mounted shared resource as a JAX-RS sub-resource. GET returns metadata
 * or streams a file's bytes, POST uploads files (multipart or raw octet stream) or creates a
 * directory, and DELETE removes the entry. The mp and path fields must be assigned and init()
 * called before any handler runs, because the handlers read the fmepath that init() resolves. Both
 * upload paths and the download path go through a temporary file from CMPTemporaryFileStore rather
 * than streaming straight between client and store. Store failures are turned into 409 conflicts
 * by mapFMEException, and a missing path becomes NotFoundException.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts;

import static java.text.MessageFormat.format;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.AbstractFailedNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.AbstractMultiStatusOperationNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.IOFailedNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.AbstractNodeInfo;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.DirInfo;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.FileInfo;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.MountPoint;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.examples.MountsExampler;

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

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * File system resource
 */
@Api(value = "", description = "Filesystem")
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
public class FileSystemResource {
    // Injected by Jersey per request; used only to look up the CMPTemporaryFileStore that holds
    // temporary copies for uploads and downloads.
    @Context
    private ResourceContext context;
    // Injected builder for the Location header of 201 responses; created(name) appends the new
    // entry's name to the request URI.
    @Context
    private URIBuilder uribuilder;
    // Mount whose original store performs every create, make, exists, get, upload, download and
    // delete in this class.
    MountPoint mp;
    // Requested path inside the mount, relative to its root; it is the source for fmepath, for the
    // node lookup and for the download file name.
    PathObj path;
    // Store handle for path, resolved once by init(); it stays null until init() runs, so handlers
    // that use it need init() first.
    private IFMEPath fmepath;
    // Lazy cache of the metadata for path, filled on the first acquireNode() call and reused after
    // that.
    private AbstractNodeInfo node;

    // Must run after mp and path are set and before any handler, since download, the upload
    // methods, remove and postFile all use the resolved fmepath.
    void init() throws FMEServerException {
        fmepath = mp.original.createPath(path.toString());
    }

    // Returns the cached node or looks it up once through mp.getFile; a null result is not cached,
    // so a later call tries again, and the method either returns a non-null node or throws
    // NotFoundException (404).
    private AbstractNodeInfo acquireNode() throws FMEServerException {
        if (node == null) {
            node = mp.getFile(path);
        }
        if (node == null) {
            throw new NotFoundException(format("The file/path \"{0}\" does not exist", path.toString()), //$NON-NLS-1$
                    path.toString());
        }
        return node;
    }

    // Makes every ancestor level of the given path, including the path itself, by calling make on
    // path.until(c) for c from 1 up to path.count. The local fmepath hides the field, so the
    // resource's own target is not changed.
    private void autoCreatePath(PathObj path) throws FMEServerException {
        for (int c = 1; c <= path.count; c++) {
            // For a three-part path the loop makes the one-part, two-part and three-part prefixes
            // in that order, so each parent exists before its child.
            IFMEPath fmepath = mp.original.createPath(path.until(c).toString());
            mp.original.make(fmepath);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // LIST
    @ApiOperation(value = "Retrieve file or directory metadata", //$NON-NLS-1$
    notes = "Retrieves metadata for a directory or regular file.", //$NON-NLS-1$
    response = AbstractNodeInfo.class, //
    exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { //
    @ApiResponse(code = 200, //
            message = "Success. The file or directory metadata is rendered in the response body.", //$NON-NLS-1$
            response = BaseResponseNode.class), //
            @ApiResponse(code = 404, //
                    message = "The shared resource or path does not exist.", //$NON-NLS-1$
                    response = BaseResponseNode.class) })
    @GET
    public Response get(
            @ApiParam("The number of directory levels deep from which to retrieve metadata.") //$NON-NLS-1$
            @DefaultValue("1") @QueryParam("depth") int nDepthLimit)
            throws FMEServerException {
        // depth comes from the query string and defaults to 1; it is passed to repurpose as the
        // depth limit for the metadata returned for this node.
        return Response.ok(AbstractNodeInfo.repurpose(mp.original, acquireNode(), nDepthLimit)).build();
    }

    // ---------------------------------------------------------------------------------------------
    // DOWNLOAD
    public enum Disposition {
        /**
         * Constant names become the Content-Disposition value as they are, so a query value of
         * attachment produces the header "attachment; filename=...".
         */
        inline, attachment
    }

    // Streams a regular file back to the client. The file is first copied into a temporary file,
    // and that copy is what gets streamed; a directory is refused with 409 before any copy is
    // made.
    @ApiOperation(value = "Download file", //$NON-NLS-1$
    notes = "Downloads a file from a shared resource either as an inline resource or as an attachment depending on the choice selected.  The disposition is only relevant for some REST clients.  In particular, " //$NON-NLS-1$
            + "Internet Explorer behaves poorly without an attachment disposition header. This web page will only display the response body instead of downloading the file, " //$NON-NLS-1$
            + "REST clients should inspect the Content-Disposition header and handle the download.", //$NON-NLS-1$
    exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { //
    @ApiResponse(code = 200, //
            message = "Success. The file is downloaded.", //$NON-NLS-1$
            response = BaseResponseNode.class), //
            @ApiResponse(code = 404, //
                    message = "The shared resource or path does not exist.", //$NON-NLS-1$
                    response = BaseResponseNode.class), //
                    @ApiResponse(code = 409, //
                            message = "The shared resource is not a type of resource that can be downloaded.", //$NON-NLS-1$
                            response = ResourceCentricResponseNode.class) })
    @GET
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response download(
            @ApiParam(required = false, value = "Specifies how to retrieve the resource using the 'Content-Disposition' header.  " //$NON-NLS-1$
                    + "This is only relevant for some REST clients (notably web-browsers).  If no disposition is selected then a header is not set.") //$NON-NLS-1$
            @QueryParam("disposition") Disposition disposition)
            throws IOException, FMEServerException {
        AbstractNodeInfo nodeInfo = acquireNode();
        // Only DIR is refused here; every other file type goes on to the copy step.
        if (nodeInfo.getType() == FMEFileType.DIR) {
            throw new ConflictException(format("\"{0}\" is not a type of resource that can be downloaded", //$NON-NLS-1$
                    fmepath.getName()), fmepath.getName(), ResourceCentricResponseNode.Reason.invalid);
        }
        CMPTemporaryFileStore cmpstore = context.getResource(CMPTemporaryFileStore.class);
        // The temporary file takes the leaf name of the requested path, and its size is later used
        // for Content-Length.
        UniqueResource frsrc = cmpstore.acquireResource("download", path.leaf()); //$NON-NLS-1$
        // The whole file is copied to the temporary file before any response is built, so a store
        // failure here throws out of the method instead of breaking a half-sent body.
        mp.original.download(fmepath, frsrc.getFile());

        final FileInputStream fin;
        // A temporary file that cannot be opened is reported as the same 409 used for directories.
        try {
            fin = new FileInputStream(frsrc.getFile());
        } catch (FileNotFoundException e) {
            throw new ConflictException(format("\"{0}\" is not a type of resource that can be downloaded", //$NON-NLS-1$
                    fmepath.getName()), fmepath.getName(), ResourceCentricResponseNode.Reason.invalid);
        }

        // The stream is opened now but read only when JAX-RS serializes the entity after this
        // method returns. The finally block closes it even if copying to the client fails.
        Response.ResponseBuilder rspec = Response.ok(new StreamingOutput() {
            public void write(OutputStream output) throws IOException, WebApplicationException {
                try {
                    // copyLarge counts bytes in a long, so files over 2 GB copy in full.
                    org.apache.commons.io.IOUtils.copyLarge(fin, output);
                } finally {
                    fin.close();
                }
            }
        });

        // Content-Length comes from the temporary copy, which matches the bytes that write() will
        // send.
        rspec.header("Content-Length", frsrc.getSize()); //$NON-NLS-1$
        // With no disposition query parameter no Content-Disposition header is sent, and clients
        // decide on their own how to show the body.
        if (disposition != null) {
            rspec.header("Content-Disposition", //$NON-NLS-1$
                    MessageFormat.format("{0}; filename=\"{1}\"", disposition, path.leaf())); //$NON-NLS-1$
        }
        return rspec.build();
    }

    // ---------------------------------------------------------------------------------------------
    // ADD

    // Upload MULTIPART
    @ApiOperation(value = "Upload multiple files", //$NON-NLS-1$
    notes = "Uploads files to the shared resource.  " //$NON-NLS-1$
            + "Each multipart part contains the file contents and each multipart part specifies the filename in its 'Content-Disposition' header. " //$NON-NLS-1$
            + "Relative path names are permitted in the content-disposition header filename field, files will be placed " //$NON-NLS-1$
            + "within these sub-directories and created automatically depending on the setting of the 'createDirectories' parameter.  " //$NON-NLS-1$
            + "This makes HTML5 folder upload form post requests possible out-of-box.", //$NON-NLS-1$
    response = //
    AbstractMultiStatusOperationNode.class, //
    responseContainer = "List", //$NON-NLS-1$
    exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { //
    @ApiResponse(code = 404, //
            message = "The shared resource or path does not exist.", //$NON-NLS-1$
            response = BaseResponseNode.class),
            @ApiResponse(code = 409, //
                    message = "Attempted to upload to a location that is not a directory.", //$NON-NLS-1$
                    response = BaseResponseNode.class),
                    @ApiResponse(code = 207, //
                            message = "The response body contains information about the result of the upload operation, indicating success or error status for each file."), //$NON-NLS-1$
                            @ApiResponse(code = 200, //
                                    message = "All files were uploaded successfully.") })
    @Consumes({ MediaType.MULTIPART_FORM_DATA, "multipart/mixed" })
    @ApiImplicitParams(@ApiImplicitParam(name = "body", value = "Set of files to upload.", //$NON-NLS-1$ //$NON-NLS-2$
    required = true, cardinality = Cardinality.multiple, paramType = ParamType.file))
    @POST
    public Response add( //
            @ApiParam("If true is specified, directories corresponding to the paths of each uploaded file are created.") //$NON-NLS-1$
            @DefaultValue("false") @QueryParam("createDirectories") //$NON-NLS-1$ //$NON-NLS-2$
            Boolean bCreateDirectories, @ApiParam("Whether to overwrite files if they exist.") @DefaultValue("false") //$NON-NLS-1$ //$NON-NLS-2$
            @QueryParam("overwrite") //$NON-NLS-1$
            Boolean bOverwrite, MultiPart mpartmsg) throws FMEServerException, IOException {

        // Multipart upload. createDirectories runs before acquireNode, so a missing target can be
        // created instead of returning 404. Each body part is handled on its own: its result is
        // recorded in a MultiStatus, and a conflict, an invalid name or an I/O error on one part
        // does not stop the other parts. Any other exception ends the request, and parts already
        // uploaded stay in the store.
        if (bCreateDirectories) {
            autoCreatePath(path);
        }

        // This local node hides the field; it is the target directory and becomes the parent
        // passed to AbstractNodeInfo.create for each success entry.
        AbstractNodeInfo node = acquireNode();

        // Uploads only go into a directory, so a file target gives 409 before any part is read.
        if (node.getType() != FMEFileType.DIR) {
            throw new ConflictException("Must upload to a directory", node.getName(), //$NON-NLS-1$
                    ResourceCentricResponseNode.Reason.exists);
        }

        MultiStatus results = new MultiStatus();
        for (BodyPart bp : mpartmsg.getBodyParts()) {
            // must convert to utf-8 to support international characters.
            // iso-8859-1 will convert each 8 bit word to a single byte, preserving the byte values without extension.
            String sRawFileName = bp.getContentDisposition() == null ? null : bp.getContentDisposition().getFileName();
            // The header value arrives with one char per byte, so re-encoding as ISO-8859-1
            // recovers the raw bytes, and decoding them as UTF-8 rebuilds the name. For example, é
            // sent as bytes C3 A9 first appears as the two chars Ã©, and this line turns it back
            // into é.
            String sFileName = sRawFileName == null ? null : new String(sRawFileName.getBytes("iso-8859-1"), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

            // The cast assumes each part holds streamed content; the entity is closed in the
            // finally block whether the part succeeds or fails.
            BodyPartEntity entity = (BodyPartEntity) bp.getEntity();
            InputStream in = entity.getInputStream();
            try {
                // Thrown inside the try so that it lands in the IllegalParameterException handler
                // below and is recorded as an invalid entry keyed by null, instead of failing the
                // request.
                if (sFileName == null) {
                    throw new IllegalParameterException("File name must be specified in the part content-disposition header", "filename"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // support relative name paths (for multi-file folder upload from HTML5)
                PathObj pathFileName = PathObj.of(sFileName);
                // From here on sFileName holds only the last component, so failure entries are
                // keyed by the leaf while success entries keep the full relative name.
                sFileName = pathFileName.leaf();
                // By default every part goes into the target directory. Without createDirectories,
                // a relative name such as docs/a.txt is stored as a.txt directly in the target and
                // its folders are dropped.
                IFMEPath pathDestination = fmepath;
                if (pathFileName.count > 1 && bCreateDirectories) {
                    // until(-1) takes the relative name without its leaf. For target data and part
                    // name docs/img/a.png this builds data/docs/img, and autoCreatePath then makes
                    // data, data/docs and data/docs/img in turn.
                    PathObj pathSubDir = PathObj.of(path.toString() + "/" + pathFileName.until(-1).toString()); //$NON-NLS-1$
                    autoCreatePath(pathSubDir);
                    pathDestination = mp.original.createPath(pathSubDir.toString());
                }

                // use the private method that also guards for illegal chars and missing paths
                long fileSize = postFile(in, sFileName, pathDestination, bOverwrite != null && bOverwrite);
                // The returned metadata is built locally from the destination path, the byte count
                // from postFile and the current time; it is not read back from the store.
                IFMEPath uploadedFilePath = mp.original.createPath(pathDestination.getAbsolutePath(), sFileName);
                IFMEFileInfo fileinfo = new FMEFileInfo((FMEPath) uploadedFilePath, FMEFileType.FILE, fileSize,
                        new java.util.Date());

                // The success entry is keyed by the full relative name the client sent, for
                // example docs/img/a.png and not just a.png.
                results.addSuccess(pathFileName.toString(), AbstractNodeInfo.create((DirInfo) node, fileinfo));
            } catch (IOException e) {
                // The log names the target directory, not the subdirectory the part was headed
                // for, along with the leaf name and the I/O message.
                Logger.getLogger(FileSystemResource.class.getName())
                        .severe(format("Failure uploading file ''{0}'' to path ''{1}'': {2}", //$NON-NLS-1$
                                sFileName, fmepath.getAbsolutePath(), e.getMessage()));
                results.add(new IOFailedNode(sFileName));
            } catch (ConflictException e) {
                // Both an existing file without overwrite and a missing destination directory
                // arrive here, and both are recorded with reason exists.
                results.addConflict(sFileName, AbstractFailedNode.Reason.exists);
            } catch (IllegalParameterException e) {
                results.addInvalid(sFileName);
            } finally {
                // Closing each part's entity in the loop releases its buffered content even when
                // the part fails validation before postFile reads it.
                IOHelper.closeNoisily(entity);
            }

        }

        // spec() turns the collected entries into the response; the documented codes are 200 when
        // every part succeeded and 207 when the body reports a mix.
        return results.spec().build();
    }

    // Returns the part's first Content-Length value as a long, or -1 when the header is absent or
    // empty; a value that is not a number throws NumberFormatException.
    private long extractContentLength(BodyPart bp) {
        List<String> headers = bp.getHeaders().get("Content-Length"); //$NON-NLS-1$
        if (headers == null || headers.isEmpty()) {
            return -1L;
        }
        return Long.parseLong(headers.iterator().next());
    }

    // ADD Directory
    @ApiOperation(value = "Create a directory", //$NON-NLS-1$
    notes = "Creates a directory on the shared resource.", //$NON-NLS-1$
    response = FileInfo.class, //
    exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { //
    @ApiResponse(code = 404, //
            message = "The shared resource or path does not exist.", //$NON-NLS-1$
            response = BaseResponseNode.class), //$NON-NLS-1$
            @ApiResponse(code = 422, //
                    message = "Type must be 'DIR', or the file name is invalid.", //$NON-NLS-1$
                    response = RequiredParameterResponseNode.class),
                    @ApiResponse(code = 409, //
                            message = "The directory already exists or there was a general filesystem failure creating the directory.", //$NON-NLS-1$
                            response = ResourceCentricResponseNode.class),
                    @ApiResponse(code = 201, //
                            message = "Success.  The directory was created.  A URI and information about the directory is rendered in the response.") })
    @Consumes({ MediaType.APPLICATION_FORM_URLENCODED })
    @POST
    public Response add( //
            @ApiParam(value = "Specifies whether to create a directory or a file.  In this context, specify DIR, or omit.", required = false) //$NON-NLS-1$
            @DefaultValue("DIR") @FormParam("type") //$NON-NLS-1$ //$NON-NLS-2$
            FMEFileType type, //
            @ApiParam(value = "Name of the directory to create", required = true) //$NON-NLS-1$
            @FormParam("directoryname") //$NON-NLS-1$
            String sName) throws FMEServerException {

        // Creates one directory named by the directoryname form field under the current path. type
        // defaults to DIR, and any other value is rejected with 422 before anything else runs. The
        // name checks come in order: empty, illegal characters, already exists (409). A store
        // failure while creating goes through mapFMEException, and that call always throws, so the
        // 201 response is built only after make succeeds.
        if (type != FMEFileType.DIR) {
            throw new IllegalParameterException( //
                    format("Only 'DIR' type is supported for ''{0}'' media type", //$NON-NLS-1$
                            MediaType.APPLICATION_FORM_URLENCODED),
                    "type", type); //$NON-NLS-1$
        }

        // The child path is built from the parent's absolute path before the name is checked; it
        // is used for the existence test, for make and to read the new entry's metadata for the
        // response.
        IFMEPath fmepath = mp.original.createPath(this.fmepath.getAbsolutePath(), sName);
        try {
            // A name made only of whitespace counts as missing, so "  " gives the same 422 as an
            // absent field.
            if (sName == null || sName.trim().isEmpty()) {
                throw new IllegalParameterException("File name must be specified in the 'directoryname' form parameter", //$NON-NLS-1$
                        "directoryname"); //$NON-NLS-1$
            }
            if (!IOHelper.isValidFilename(sName)) {
                throw new IllegalParameterException( //
                        format("Directory names must not contain any of the following characters: {0}", IOHelper.kConst_IllegalFilenameCharacters), //$NON-NLS-1$
                        "directoryname", sName); //$NON-NLS-1$
            }

            if (mp.original.exists(fmepath)) {
                throw new ConflictException(format("Directory ''{0}'' already exists", fmepath.getName()), //$NON-NLS-1$
                        fmepath.getAbsolutePath(), ResourceCentricResponseNode.Reason.exists);
            }
            mp.original.make(fmepath);
        } catch (FMEServerException e) {
            // re-throw proper exceptions
            mapFMEException(e, fmepath);
        }
        // The entity is read back from the store with get, so it shows the directory as actually
        // created. The Location URI is the request URI plus the new name.
        return Response
                .created(uribuilder.created(sName).build())
                .entity(AbstractNodeInfo.create(mp.original, mp.original.get(fmepath)))
                .build();
    }

    // ADD File
    @ApiOperation(value = "Upload file", //$NON-NLS-1$
    notes = "Uploads a single file to the shared resource.", //$NON-NLS-1$
    response = FileInfo.class, //
    exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { //
    @ApiResponse(code = 404, //
            message = "The shared resource or path does not exist.", //$NON-NLS-1$
            response = BaseResponseNode.class), //$NON-NLS-1$
            @ApiResponse(code = 422, //
                    message = "File name was invalid or not specified.", //$NON-NLS-1$
                    response = RequiredParameterResponseNode.class),
                    @ApiResponse(code = 409, //
                            message = "The file already exists, or there was a general filesystem failure writing the file to disk.", //$NON-NLS-1$
                            response = ResourceCentricResponseNode.class),
                    @ApiResponse(code = 201, //
                            message = "Success.  The file was uploaded.  A URI and information about the file is rendered in the response.") })
    @Consumes({ MediaType.APPLICATION_OCTET_STREAM })
    @POST
    public Response add( //
            @ApiParam(value = "Identifies the file to upload, specified as 'attachment; filename=\"< your file name >\"'. " //$NON-NLS-1$
                    + "For filename with international characters, please specify percent encoded file name as " //$NON-NLS-1$
                    + "'attachment; filename*=< character encoding >'[ < language > ]'\"< your percent encoded file name >\"'.", required = true) //$NON-NLS-1$
            @HeaderParam("Content-Disposition") String sContentDisposition, //$NON-NLS-1$
            @ApiParam("If true is specified, directories corresponding to the file path are created.") //$NON-NLS-1$
            @DefaultValue("false") @QueryParam("createDirectories") //$NON-NLS-1$ //$NON-NLS-2$
            Boolean bCreateDirectories,
            @ApiParam("Whether to automatically overwrite the file if it already exists") //$NON-NLS-1$
            @DefaultValue("false") @QueryParam("overwrite") //$NON-NLS-1$ //$NON-NLS-2$
            Boolean bOverwrite, @ApiParam(required = true, value = "The raw file data to send") //$NON-NLS-1$
            InputStream stream) throws FMEServerException, IOException {

        // Uploads the raw request body as one file into the current path. The name comes from the
        // Content-Disposition header. createDirectories runs first so that postFile's check that
        // the destination exists can pass for a path that was missing.
        if (bCreateDirectories) {
            autoCreatePath(path);
        }

        // IOHelper pulls the file name out of the header value, as in attachment;
        // filename="report.csv". A header without a usable name gives 422.
        String sName = IOHelper.acquireFilename(sContentDisposition);
        if (sName == null || sName.trim().isEmpty()) {
            throw new IllegalParameterException("File name must be specified", "filename"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (!IOHelper.isValidFilename(sName)) {
            throw new IllegalParameterException( //
                    format("File names must not contain any of the following characters: {0}", IOHelper.kConst_IllegalFilenameCharacters), //$NON-NLS-1$
                    "filename", sName); //$NON-NLS-1$
        }

        // This child path is used only to read the stored file's metadata after the upload;
        // postFile builds its own destination path from this.fmepath and the name.
        IFMEPath fmepath = mp.original.createPath(this.fmepath.getAbsolutePath(), sName);
        try {
            // postFile checks the characters again, checks that the directory exists and applies
            // the overwrite rule; a null overwrite flag counts as false.
            postFile(stream, sName, this.fmepath, bOverwrite != null && bOverwrite);
        } finally {
            // The request stream is closed whether the copy and upload succeeded or threw.
            IOHelper.closeNoisily(stream);
        }

        // The overwrite and createDirectories query parameters are removed so that the Location
        // header names the new file and not the upload request.
        return Response //
                .created(uribuilder.created(sName).stripQueryParams("overwrite", "createDirectories").build()) //$NON-NLS-1$ //$NON-NLS-2$
                .entity(AbstractNodeInfo.create(mp.original, mp.original.get(fmepath))) //
                .build();
    }

    // DELETE
    @ApiOperation(value = "Remove a file or directory", //$NON-NLS-1$
    notes = "Removes a file or directory from the shared resource.", //$NON-NLS-1$
    exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { //
    @ApiResponse(code = 404, //
            message = "The shared resource or path does not exist.", //$NON-NLS-1$
            response = BaseResponseNode.class), //$NON-NLS-1$
            @ApiResponse(code = 204, //
                    message = "Success.  The file / directory was removed. The response body is empty.") })
    @DELETE
    public Response remove() throws FMEServerException {
        // Removes the entry at fmepath. Only a true result from delete gives 204; a false result
        // is reported as 404 with the entry's name.
        if (mp.original.delete(fmepath)) {
            return Response.noContent().build();
        }
        throw new NotFoundException(format("The file or directory \"{0}\" does not exist", fmepath.getName()), //$NON-NLS-1$
                fmepath.getName());
    }

    // ---------------------------------------------------------------------------------------------
    // PRIVATE METHODS

    private long postFile(InputStream in, String sFileName, IFMEPath pathUploadDestination, boolean bOverwrite)
            throws IOException,
            FMEServerException {
        // Shared upload step for both POST variants. Checks run in order: illegal characters
        // (422), destination directory exists (409 missing), target file already present without
        // overwrite (409 exists). Then the body is copied to a temporary file and the store
        // uploads it. It returns the temporary file's length in bytes, which the multipart handler
        // puts in its result metadata.
        if (!IOHelper.isValidFilename(sFileName)) {
            throw new IllegalParameterException( //
                    format("File names must not contain any of the following characters: {0}", IOHelper.kConst_IllegalFilenameCharacters), //$NON-NLS-1$
                    "filename", sFileName); //$NON-NLS-1$
        }

        // The multipart path can reach here with a relative subdirectory when createDirectories is
        // false, and this check reports it as a 409 missing conflict instead of failing inside the
        // store.
        if (!mp.original.exists(pathUploadDestination)) {
            throw new ConflictException(format(
                    "File ''{0}'' cannot be uploaded because the path ''{1}'' does not exist", //$NON-NLS-1$
                    sFileName, pathUploadDestination.getAbsolutePath()), pathUploadDestination.getDirPath(),
                    ResourceCentricResponseNode.Reason.missing);
        }

        // Create full name of destination file
        IFMEPath fmepath = mp.original.createPath(pathUploadDestination.getAbsolutePath(), sFileName);
        // With overwrite true the existence check is skipped and the store upload replaces the
        // current file.
        if (!bOverwrite && mp.original.exists(fmepath)) {
            throw new ConflictException( //
                    MessageFormat.format("File ''{0}'' already exists", fmepath.getName()), fmepath.getAbsolutePath(), //$NON-NLS-1$
                    ResourceCentricResponseNode.Reason.exists);
        }

        CMPTemporaryFileStore cmpstore = context.getResource(CMPTemporaryFileStore.class);
        // The temporary file is named after the upload, so its name matches the destination's
        // leaf.
        UniqueResource frsrc = cmpstore.acquireResource("upload", sFileName); //$NON-NLS-1$

        FileOutputStream fout = new FileOutputStream(frsrc.getFile());
        try {
            // The whole body is read into the temporary file before the store is touched, so a
            // broken client stream throws IOException here and the destination is left alone.
            IOUtils.copy(in, fout);
        } finally {
            try {
                // A failure while closing is ignored, so the upload goes on with whatever bytes
                // the copy step wrote.
                fout.close();
            } catch (IOException e) {
            } // -- ignore failure here
        }

        // write the file to FME
        try {
            mp.original.upload(frsrc.getFile(), fmepath);
        } catch (FMEServerException e) {
            // mapFMEException always throws, so the return below runs only after a successful
            // upload.
            mapFMEException(e, fmepath);
        }
        // The size is the number of bytes written to the temporary copy; for example, a 5,000-byte
        // body returns 5000.
        return frsrc.getFile().length();
    }

    // Wraps the stream in a buffer sized by computeBufferSize only when the size is known and at
    // least 8192 bytes. An unknown size (-1) or a smaller size returns the original stream
    // unchanged.
    private InputStream optimizeStream(InputStream in, long nSize) {
        // check the file size and open a fast buffered reader.
        if (nSize == -1) {
            return in;
        } else if (nSize < 8192L) {
            // small files (under 8k) are not buffered
            return in;
        } else {
            return new BufferedInputStream(in, computeBufferSize(nSize));
        }
    }

    // The exponent is 10 plus the floor of log2(size) divided by 5, using integer division. For
    // 8192 bytes, log2 is 13, 13/5 is 2, so the buffer is 2^12 = 4096. For 1,000,000 bytes, log2
    // is about 19.9, which floors to 19, and 19/5 is 3, so the buffer is 8192.
    private int computeBufferSize(long nSize) {
        // starts at 1Kb and doubles for every five bits of the file size
        return (int) Math.pow(2, 10 + (int) (Math.log(nSize) / Math.log(2)) / 5);
    }

    // Never returns normally: every branch throws, so callers can treat a call as the end of their
    // method.
    private void mapFMEException(FMEServerException e, IFMEPath fmepath) throws FMEServerException {
        switch (e.getExceptionType()) {
        case GENERAL:
            // A GENERAL error whose message begins with the NIO FileAlreadyExistsException class
            // name becomes a 409 with reason exists.
            if (e.getMessage().startsWith("java.nio.file.FileAlreadyExistsException")) { //$NON-NLS-1$
                throw new ConflictException("File/directory already exists", fmepath.getAbsolutePath(), //$NON-NLS-1$
                        ResourceCentricResponseNode.Reason.exists);
            }
            // Every other GENERAL error becomes a 409 with reason general, keyed by the absolute
            // path of the entry being written.
            throw new ConflictException("General failure uploading file or creating directory", fmepath //$NON-NLS-1$
                    .getAbsolutePath(), ResourceCentricResponseNode.Reason.general);
        // Other exception types are rethrown unchanged, so their own handling applies.
        default:
            throw e;
        }
    }

}
