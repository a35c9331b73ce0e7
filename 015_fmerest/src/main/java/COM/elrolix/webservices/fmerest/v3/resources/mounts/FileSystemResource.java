/*
 * Serves a single file or directory inside a mount point over REST: it reads metadata, downloads
 * files, uploads files as multipart or as a raw stream, creates directories and deletes entries.
 * The caller must set mp_ and path_ and run init() before any handler, because the handlers use
 * fmepath_, which init derives from those two. Each operation first asks conn_ for a named
 * shared-resource permission through ensurePermitted. Both upload handlers write through postFile,
 * which checks the name, the destination and overwrite before FileSystemManager.upload. Store
 * failures of the GENERAL type become HTTP conflicts through mapFMEException.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.ForbiddenException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.AbstractFailedNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.AbstractMultiStatusOperationNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.IOFailedNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.AbstractNodeInfo;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.DirInfo;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.FileInfo;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.MountPoint;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.examples.MountsExampler;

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

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Nothing in this class sets mp_ or path_. They must be assigned from outside before init() and
 * the request methods run, or every handler fails on a null field.
 */
@Api(value = "", description = "Filesystem")
@Produces( { "application/json" })
@Consumes( { "application/json" })
public class FileSystemResource
{
    @Context private ResourceContext                      context_;
    // Builds the Location URI that the two creating add handlers return with their 201 responses.
    @Context private URIBuilder                           uribuilder_;
    // Every call to ensurePermitted gets this connection, so it decides each permission check in
    // the class.
    @Context private CoreConnection                       conn_;

    // The mount point under which all paths resolve. Its original member is passed to every
    // FileSystemManager call and creates every IFMEPath, and getName() supplies the resource name
    // for permission checks.
    MountPoint                                            mp_;
    // The request path relative to the mount point. Its count of segments drives autoCreatePath,
    // and its leaf names the file in a download's disposition header.
    PathObj                                               path_;

    // Stays null until init() runs; it is the absolute store path that most handlers act on.
    private IFMEPath                                      fmepath_;

    // Cache filled by acquireNode. It is never refreshed, so it reflects the store at the moment
    // of the first lookup.
    private AbstractNodeInfo                                node_;

    // Must run before any handler, since get, download, the add methods, remove and postFile all
    // read fmepath_.
    void init() throws FMEServerException 
    {
        fmepath_ = mp_.original.createPath(path_.toString());
    }

    /**
     * Facilitates lazy loading of the file system node.
     */
    private AbstractNodeInfo acquireNode() throws FMEServerException
    {
        // The lookup through mp_ happens at most once per instance. This is why add runs
        // autoCreatePath before its first acquireNode call: a directory created in that step is
        // then seen by the lookup.
        if (node_ == null)
        {
            node_ = mp_.getFile(path_);
        }

        return node_;
    }

    /**
     * Auto-creates the specified directory structure in the given mount-point.
     *
     * @param path
     * @throws FMEServerException
     */
    private void autoCreatePath(PathObj path) throws FMEServerException
    {
        // Checked once before the loop, so a caller without upload rights gets ForbiddenException
        // before any directory is made.
        ensurePermitted(conn_, mp_.getName(), "SHAREDRESOURCE_UPLOAD");

        // Walks each prefix of the path from the shortest up, so each parent is made before its
        // child. For "a/b/c" (count 3) it makes "a", then "a/b", then "a/b/c".
        for(int c=1; c<=path.count; ++c)
        {
            IFMEPath fmepath2 = mp_.original.createPath(path.until(c).toString());
            FileSystemManager.make(mp_.original, fmepath2);
        }
    }

    /**
     * Gets the metadata of the specified path.
     * 
     * @param nDepthLimit
     * @return
     * @throws FMEServerException
     */
    @ApiOperation(value = "Retrieve file or directory metadata", notes = "Retrieves metadata for a directory or regular file.", response = AbstractNodeInfo.class, 
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success. The file or directory metadata is rendered in the response body.", response = BaseResponseNode.class),
        @ApiResponse(code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class)
    })
    @GET
    public Response get(
            @ApiParam(value = "The number of directory levels deep from which to retrieve metadata.") @DefaultValue("1") @QueryParam("depth") int nDepthLimit
            ) throws FMEServerException
    {
        // The permission check comes before the existence check, so a caller without read rights
        // gets ForbiddenException and not a 404 for a missing path.
        ensurePermitted(conn_, mp_.getName(), "SHAREDRESOURCE_READ");

        // The 404 message comes from the application's message logger, with the mount name and the
        // absolute path as its arguments.
        if (!FileSystemManager.exists(mp_.original, fmepath_))
            throw new NotFoundException(Application.getSingleton().messageLogger.getMessage(408631, new Object[] { mp_.getName(), fmepath_.getAbsolutePath() }), fmepath_.getAbsolutePath());

        // nDepthLimit defaults to 1 when the depth query parameter is absent, and it limits how
        // many directory levels repurpose renders.
        return Response.ok(AbstractNodeInfo.repurpose(mp_.original, acquireNode(), nDepthLimit)).build();
    }

    /**
     * The disposition of the file to download (inline, as an attachment, or neither).
     * Only relevant to GET requests downloading a file.
     * 
     */
    public enum Disposition { inline, attachment }

    /**
     * Downloads a file from a resource connection either as an inline resource or as an attachment.
     * The 'disposition' parameter is only relevant for some REST clients.
     * In particular, Internet Explorer behaves poorly without an attachment disposition header.
     * This web page will only display the response body instead of downloading the file, so REST clients should inspect
     * the Content-Disposition header and handle the download.
     * 
     * @param disposition If specified, the disposition of the download; if not, no disposition header is set.
     * @param format
     * @return
     * @throws FMEServerException
     * @throws IOException
     */
    @ApiOperation(value = "Download file", notes = "Downloads a file from a resource connection either as an inline resource or as an attachment.  The 'disposition' parameter is only relevant for some REST clients.  In particular, Internet Explorer behaves poorly without an attachment disposition header. This web page will only display the response body instead of downloading the file, so REST clients should inspect the Content-Disposition header and handle the download.", 
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success. The file is downloaded.", response = BaseResponseNode.class),
        @ApiResponse(code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 409, message = "The resource connection is not a type of resource that can be downloaded.", response = ResourceCentricResponseNode.class)
    })
    @GET
    @Produces( { "application/octet-stream" })
    public Response download(
            @ApiParam(value = "Specifies how to retrieve the resource using the 'Content-Disposition' header.  This parameter is only relevant for some REST clients (primarily web browsers).  If no disposition is selected, then a header is not set.") @QueryParam("disposition") Disposition disposition,
            @ApiParam(value = "Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.") @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format
            ) throws IOException, FMEServerException
    {
        // The node is fetched before any permission check because its type and size are needed
        // below.
        AbstractNodeInfo nodeInfo = acquireNode();

        // A directory is rejected with 409 before the download permission is checked, so a caller
        // who may not download still gets a Conflict here.
        if (nodeInfo.getType()==FMEFileType.DIR)
            throw new ConflictException(MessageFormat.format("\"{0}\" is not a type of resource that can be downloaded", fmepath_.getName()), fmepath_.getName(), ResourceCentricResponseNode.Reason.invalid);

        ensurePermitted(conn_, mp_.getName(), "SHAREDRESOURCE_DOWNLOAD");

        // create response
        Response.ResponseBuilder rspec = FileSystemManager.download(mp_.original, fmepath_);
        // Content-Length is taken from the cached node's file info, not from the stream that
        // download returns.
        rspec.header("Content-Length", nodeInfo.original.getSize());

        // The disposition is null when the query parameter is absent, and then no
        // Content-Disposition header is added. Otherwise IOHelper.filename sets it with the path's
        // leaf name.
        if (disposition!=null)
        {
            IOHelper.filename(disposition.toString(), path_.leaf(), rspec);
        }
        return rspec.build();
    }

    /**
     * Uploads files to the resource connection. Each multipart part contains the file contents
     * and each multipart part specifies the filename in its 'Content-Disposition' header.
     * Relative path names are permitted in the content-disposition header filename field, and
     * files will be placed within these sub-directories and created automatically depending on
     * the setting of the 'createDirectories' parameter.  This makes HTML5 folder upload form
     * post requests possible. 
     *
     * @param bCreateDirectories
     * @param bOverwrite
     * @param mpartmsg
     * @return
     * @throws FMEServerException
     * @throws IOException
     */
    @ApiOperation(value = "Upload multiple files", notes = "Uploads files to the resource connection.  Each multipart part contains the file contents and each multipart part specifies the filename in its 'Content-Disposition' header. Relative path names are permitted in the content-disposition header filename field, and files will be placed within these sub-directories and created automatically depending on the setting of the 'createDirectories' parameter.  This makes HTML5 folder upload form post requests possible.",
                  response = AbstractMultiStatusOperationNode.class, responseContainer = "List", 
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 409, message = "Attempted to upload to a location that is not a directory.", response = BaseResponseNode.class),
        @ApiResponse(code = 207, message = "The response body contains information about the result of the upload operation, indicating success or error status for each file."),
        @ApiResponse(code = 200, message = "All files were uploaded successfully.")
    })
    @ApiImplicitParams(value = {
        @ApiImplicitParam(name = "body", value = "Set of files to upload.", required = true, cardinality = Cardinality.multiple, paramType = ParamType.file)
    })
    @POST
    @Consumes( { MediaType.MULTIPART_FORM_DATA, "multipart/mixed" })
    public Response add(
            @ApiParam(value = "If true is specified, directories corresponding to the paths of each uploaded file are created.") @DefaultValue("false") @QueryParam("createDirectories") Boolean bCreateDirectories,
            @ApiParam(value = "Whether to overwrite files of the same name if they exist.") @DefaultValue("false") @QueryParam("overwrite") Boolean bOverwrite,
            MultiPart mpartmsg
            ) throws FMEServerException, IOException 
    {
        // we are incapable of handling a multipart when the subpath didn't specify a previously-existing directory
        // in order to center our thinking around this logic, we must first auto-create the path
        if (bCreateDirectories)
            autoCreatePath(path_);

        // If the node were fetched before autoCreatePath, a target created in that step would be
        // missing from the cache.
        AbstractNodeInfo node = acquireNode();  // get the current node
        // Every part is written relative to this node, so it must be a directory. Otherwise the
        // whole request fails with 409 before any part is read.
        if (node.getType()!=FMEFileType.DIR)
            throw new ConflictException("Must upload to a directory", node.getName(), ResourceCentricResponseNode.Reason.exists);

        // Collects one outcome per body part. Failures that are caught are recorded here, and the
        // loop goes on to the next part.
        MultiStatus results = new MultiStatus();

        List<BodyPart> bodyparts = mpartmsg.getBodyParts();
        for(BodyPart bp : bodyparts)
        {
            // the header file name arrives as ISO-8859-1; reinterpret its bytes as UTF-8
            String sFileName = new String(bp.getContentDisposition().getFileName().getBytes("iso-8859-1"), "UTF-8");
            // The cast assumes each part's entity is a BodyPartEntity. The stream taken from it is
            // released in the finally block below.
            BodyPartEntity entity = (BodyPartEntity)bp.getEntity();
            InputStream in = entity.getInputStream();
            try
            {
                // The header name may hold a relative path. For "a/b/c.txt", count is 3, the leaf
                // is "c.txt" and until(-1) gives "a/b".
                PathObj pathFileName = PathObj.of(sFileName);
                sFileName = pathFileName.leaf(); // extract leaf name
                // A plain name with one segment goes straight into the target directory.
                IFMEPath pathDest = fmepath_;
                if (pathFileName.count>1)
                {
                    PathObj pathDirs = pathFileName.until(-1);
                    // In the example the destination becomes the target path plus "a/b".
                    pathDest = mp_.original.createPath(fmepath_.getAbsolutePath(), pathDirs.toString());
                    // Without createDirectories, a missing "a/b" makes postFile throw
                    // ConflictException. The catch below records it as a conflict for this part
                    // only.
                    if (bCreateDirectories)
                    {
                        // the contentdisposition "a/b/c.txt"... then try to generate "a/b" under the target path
                        ensurePermitted(conn_, mp_.getName(), "SHAREDRESOURCE_UPLOAD");
                        // Makes "a" and then "a/b", in the same prefix order as autoCreatePath.
                        for(int c=1; c<=pathDirs.count; ++c)
                            FileSystemManager.make(mp_.original, mp_.original.createPath(fmepath_.getAbsolutePath(), pathDirs.until(c).toString()));
                    }
                }

                // The overwrite Boolean can be null, and null counts as false.
                long fileSize = postFile(in, sFileName, pathDest, bOverwrite!=null && bOverwrite /* bOverwrite can be null */);
    
                // create fileinfo with timestamp and size to return to user
                IFMEPath uploadedFilePath = mp_.original.createPath(pathDest.getAbsolutePath(), sFileName);
                // The info reported back is built locally from the byte count that postFile
                // returned and the current time, not read back from the store.
                IFMEFileInfo fileinfo = new FMEFileInfo((FMEPath) uploadedFilePath, FMEFileType.FILE, fileSize, new Date());
    
                // Successes are keyed by the full relative name, for example "a/b/c.txt". The
                // failure branches below use sFileName, which by then holds only the leaf.
                results.addSuccess(pathFileName.toString(), AbstractNodeInfo.create((DirInfo)node, fileinfo));
            } 
            catch(IOException e)
            {
                // An I/O failure on one part is logged as severe and recorded as an IOFailedNode.
                // The loop then moves on to the remaining parts.
                Logger.getLogger(FileSystemResource.class.getName()).severe(MessageFormat.format("Failure uploading file ''{0}'' to path ''{1}'': {2}", sFileName, fmepath_.getAbsolutePath(), e.getMessage()));
                results.add(new IOFailedNode(sFileName));
            }
            catch(ConflictException e)
            {
                results.addConflict(sFileName, AbstractFailedNode.Reason.exists);
            }
            catch(IllegalParameterException e)
            {
                results.addInvalid(sFileName);
            }
            finally
            {
                // Runs whatever the outcome. Exceptions other than the three caught types still
                // leave the method after the entity is closed, and the remaining parts are
                // skipped.
                IOHelper.closeNoisily(entity);
            }
        }

        // The response is built from whatever outcomes were collected across all parts.
        Response.ResponseBuilder spec = results.spec();
        return spec.build();
    }

    /**
     * Create a new directory.
     * 
     * @param sName
     * @return
     * @throws FMEServerException
     */
    @ApiOperation(value = "Create a directory", notes = "Creates a directory on the resource connection.",
                  response = FileInfo.class, 
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = RequiredParameterResponseNode.class),
        @ApiResponse(code = 409, message = "The directory already exists or there was a general filesystem failure creating the directory.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 201, message = "Success.  The directory was created.  A URI and information about the directory are rendered in the response.")
    })
    @POST
    @Consumes( { MediaType.APPLICATION_FORM_URLENCODED })
    public Response add(
            @ApiParam(value = "Name of the directory to create", required = true) @FormParam("directoryname") String sName
            ) throws FMEServerException 
    {
        // The child path is built before validation so that the catch block can name it when
        // mapping a store failure.
        IFMEPath fmepath2 = mp_.original.createPath(fmepath_.getAbsolutePath(), sName);
        try
        {
            // A null, empty or all-whitespace name is rejected with 422 before any store access.
            if (sName==null || sName.trim().isEmpty())
                throw new IllegalParameterException("Directory name must be specified in the 'directoryname' form parameter", "directoryname");

            if (!IOHelper.isValidFilename(sName))
                throw new IllegalParameterException(MessageFormat.format("Directory names must not contain any of the following characters: {0}", IOHelper.kConst_IllegalFilenameCharacters), "directoryname", sName);

            // Making a directory needs the write permission, not the upload permission that file
            // uploads check.
            ensurePermitted(conn_, mp_.getName(), "SHAREDRESOURCE_WRITE");

            // An existing entry with this name, file or directory, gives 409 with reason exists.
            if (FileSystemManager.exists(mp_.original, fmepath2))
                throw new ConflictException(MessageFormat.format("Directory ''{0}'' already exists", fmepath2.getName()), fmepath2.getAbsolutePath(), ResourceCentricResponseNode.Reason.exists);

            FileSystemManager.make(mp_.original, fmepath2);
        }
        catch (FMEServerException e)
        {
            // mapFMEException always throws, so the lines below run only after make succeeds.
            mapFMEException(e, fmepath2);
        }
        // The directory info uses size 0 and the current time, not values read back from the
        // store.
        IFMEFileInfo fileinfo = new FMEFileInfo((FMEPath) fmepath2, FMEFileType.DIR, 0L, new Date());

        // Answers 201 with a Location built from the new directory's name and the directory info
        // as the body.
        return Response.created(uribuilder_.created(sName).build()).entity(AbstractNodeInfo.create(mp_.original, fileinfo)).build();
    }

    /**
     * Uploads a single file to the resource connection.
     *
     * @param sContentDisposition
     * @param bCreateDirectories
     * @param bOverwrite
     * @param stream
     * @return
     * @throws FMEServerException
     * @throws IOException
     */
    @ApiOperation(value = "Upload file", notes = "Uploads a single file to the resource connection.",
                  response = FileInfo.class, 
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "File name was invalid or not specified.", response = RequiredParameterResponseNode.class),
        @ApiResponse(code = 409, message = "The file already exists, or there was a general filesystem failure writing the file to disk.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 201, message = "Success.  The file was uploaded.  A URI and information about the file are rendered in the response.")
    })
    @POST
    @Consumes( { MediaType.APPLICATION_OCTET_STREAM })
    public Response add(
            @ApiParam(value = "Identifies the file to upload, specified as 'attachment; filename=\"< your file name >\"'."
                    + " For a filename with international characters, specify percent-encoded file name as 'attachment; filename*=< character encoding >'[ < language > ]'\"< your percent-encoded file name >\"'.", required = true)
            @HeaderParam("Content-Disposition") String sContentDisposition,
          @ApiParam(value = "If true is specified, directories corresponding to the file path are created.") @DefaultValue("false") @QueryParam("createDirectories") Boolean bCreateDirectories,
          @ApiParam(value = "Whether to automatically overwrite the file if it already exists") @DefaultValue("false") @QueryParam("overwrite") Boolean bOverwrite,
          @ApiParam(required = true, value = "The raw file data to send") InputStream stream
            ) throws FMEServerException, IOException
    {
        // As in the multipart upload, directories are created before the node lookup so that
        // acquireNode sees them.
        if (bCreateDirectories)
            autoCreatePath(path_);

        // The name comes from the Content-Disposition header. A missing or blank name fails with
        // 422 below.
        String sName = IOHelper.acquireFilename(sContentDisposition);
        if (sName==null || sName.trim().isEmpty())
            throw new IllegalParameterException("File name must be specified", "filename");

        // This character check repeats the one in postFile, so a bad name is rejected before
        // createPath or the node lookup.
        if (!IOHelper.isValidFilename(sName))
            throw new IllegalParameterException(MessageFormat.format("File names must not contain any of the following characters: {0}", IOHelper.kConst_IllegalFilenameCharacters), "filename", sName);

        // The node becomes the parent in the response entity. It is cast to DirInfo at the end of
        // the method.
        AbstractNodeInfo node = acquireNode();

        // This path is used only to describe the uploaded file in the response. postFile builds
        // its own from fmepath_ and sName.
        IFMEPath fmepath2 = mp_.original.createPath(fmepath_.getAbsolutePath(), sName);

        long fileSize;
        try
        {
            // postFile checks that fmepath_ exists, checks the upload permission, applies
            // overwrite and writes the stream.
            fileSize = postFile(stream, sName, fmepath_, bOverwrite!=null && bOverwrite /* bOverwrite can be null */);
        }
        finally
        {
            // The request stream is closed whether or not postFile succeeds.
            IOHelper.closeNoisily(stream);
        }

        // create fileinfo with timestamp and size to return to user
        IFMEFileInfo fileinfo = new FMEFileInfo((FMEPath) fmepath2, FMEFileType.FILE, fileSize, new Date());

        // The Location URI drops the overwrite and createDirectories query parameters, so it
        // points at the created file alone.
        return Response.created(uribuilder_.created(sName).stripQueryParams("overwrite", "createDirectories").build()).entity(AbstractNodeInfo.create((DirInfo)node, fileinfo)).build();
    }

    /**
     * Removes a file or directory from the resource connection.
     * 
     * @return
     * @throws FMEServerException
     */
    @ApiOperation(value = "Remove a file or directory", notes = "Removes a file or directory from the resource connection.",
                  exampleGenerator = MountsExampler.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The file / directory was removed. The response body is empty.")
    })
    @DELETE
    public Response remove(
            ) throws FMEServerException
    {
        // The delete permission is checked first, so a caller without it gets 403 before any
        // existence is revealed.
        ensurePermitted(conn_, mp_.getName(), "SHAREDRESOURCE_DELETE");

        // A false result from delete becomes a 404 naming the entry. A true result gives 204 with
        // an empty body.
        if (FileSystemManager.delete(mp_.original, fmepath_, true))
            return Response.noContent().build();
        throw new NotFoundException(MessageFormat.format("The file or directory \"{0}\" does not exist", fmepath_.getName()), fmepath_.getName());
    }

    /**
     * Writes a single file into the given destination directory.
     *
     * @param in Contains the raw file data to be uploaded.
     * @param sFileName
     * @param pathUploadDestination
     * @param bOverwrite
     * @return the size of the uploaded file
     * @throws FMEServerException
     * @throws IOException
     */
    private long postFile(InputStream in, String sFileName, IFMEPath pathUploadDestination, boolean bOverwrite) throws IOException, FMEServerException
    {
        // In the multipart path only the leaf name reaches this method, so this is the one
        // character check that upload gets.
        if (!IOHelper.isValidFilename(sFileName))
            throw new IllegalParameterException(MessageFormat.format("File names must not contain any of the following characters: {0}", IOHelper.kConst_IllegalFilenameCharacters), "filename", sFileName);

        // A missing destination gives 409 with reason missing, not 404. The message names both the
        // file and the absent directory.
        if (!FileSystemManager.exists(mp_.original, pathUploadDestination))
            throw new ConflictException(MessageFormat.format("File ''{0}'' cannot be uploaded because the path ''{1}'' does not exist", sFileName, pathUploadDestination.getAbsolutePath()), pathUploadDestination.getDirPath(), ResourceCentricResponseNode.Reason.missing);

        // This check comes after the existence check, so a missing destination reports 409 even to
        // a caller without upload rights.
        ensurePermitted(conn_, mp_.getName(), "SHAREDRESOURCE_UPLOAD");

        IFMEPath fmepath2 = mp_.original.createPath(pathUploadDestination.getAbsolutePath(), sFileName);

        // When overwrite is false, an existing entry of the same name gives 409 before any bytes
        // are read from the stream.
        if (!bOverwrite)
        {
            if (FileSystemManager.exists(mp_.original, fmepath2))
                throw new ConflictException(MessageFormat.format("File ''{0}'' already exists", fmepath2.getName()), fmepath2.getAbsolutePath(), ResourceCentricResponseNode.Reason.exists);
        }

        // The 0 start value is never returned after a failure, because mapFMEException always
        // throws.
        long fileSize = 0;
        try
        {
            // The returned byte count is what callers report as the file size.
            fileSize = FileSystemManager.upload(mp_.original, in, fmepath2);
        }

        catch (FMEServerException e)
        {
            mapFMEException(e, fmepath2);
        }

        return fileSize;
    }

    /**
     * Internal utility for mapping known exceptions from the FMEServer class to the REST interface.
     * Possibly throws other errors.
     * 
     * @param e
     * @param fmepath
     * @throws FMEServerException
     */
    private void mapFMEException(FMEServerException e, IFMEPath fmepath) throws FMEServerException
    {
        // Only the GENERAL type is turned into a REST error. Every branch throws, so callers may
        // treat a call to this method as the end of their path.
        switch(e.getExceptionType())
        {
        case GENERAL:
            // The cause is read from the message text: a leading java.nio
            // FileAlreadyExistsException name maps to reason exists, and "Access is denied"
            // anywhere in it maps to reason general.
            if (e.getMessage().startsWith("java.nio.file.FileAlreadyExistsException"))
                throw new ConflictException("File/directory already exists", fmepath.getAbsolutePath(), ResourceCentricResponseNode.Reason.exists);
            else if (e.getMessage().contains("Access is denied"))
                throw new ConflictException("Unable to access file/directory", fmepath.getAbsolutePath(), ResourceCentricResponseNode.Reason.general);
            // Any other GENERAL failure becomes a 409 with reason general.
            throw new ConflictException("General failure uploading file or creating directory", fmepath.getAbsolutePath(), ResourceCentricResponseNode.Reason.general);
        default:
            // Non-GENERAL exceptions are rethrown unchanged for the caller's own handling.
            throw e;  // throw up the chain
        }
    }

    // Shared by every handler in this class and reachable from the rest of the package. It returns
    // normally only when conn reports the permission as granted.
    static void ensurePermitted(CoreConnection conn, String resourceName, String permisionName) throws FMEServerException
    {
        // The directives put the check within the SharedResources category for the resource named
        // by resourceName. Each call builds a new map.
        Map<String, String> directives = new HashMap<String, String>();
        directives.put("PERMISSION_TYPE", "RESOURCE");
        directives.put("CATEGORY", "SharedResources");
        directives.put("RESOURCE_NAME", resourceName);
        // A denied permission ends the request with ForbiddenException. It carries no message
        // naming the permission.
        if (!conn.isPermitted(permisionName, directives))
        {
            throw new ForbiddenException();
        }
    }
}
