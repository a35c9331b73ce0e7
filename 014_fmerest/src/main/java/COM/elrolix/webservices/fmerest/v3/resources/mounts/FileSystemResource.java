/*
 * Serves one path inside a mount point over REST: metadata and file download on GET, three POST
 * variants chosen by request content type (multipart upload of many files, form-encoded directory
 * creation, raw single-file upload), and removal on DELETE. The creating code sets mp_ and path_
 * from outside this class, and init() must run before any handler, since every handler reads
 * fmepath_, which init derives from those two fields. Each handler checks a named permission
 * through ensurePermitted, fetches the proxy config from configConnection_, and delegates storage
 * work to FileSystemManager. Node metadata is fetched once and cached in node_, and storage
 * failures of GENERAL type are turned into 409 conflicts by mapFMEException.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.packages.FMEPackage;
import COM.elrolix.fmeserver.api.packages.IFMEPackage;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.FMEFileType;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.utility.packages.ParsedPackage;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousConfigConnection;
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
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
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
 * Represents a parent directory on disk along with all resources underneath
 * thereto.
 */	

@Api( value = "", description = "Filesystem" )
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )

public class FileSystemResource {

	@Context private ResourceContext context_;
	@Context private URIBuilder uribuilder_;
	@Context private CoreConnection conn_;
	@Context private AnonymousConfigConnection configConnection_;

	/**
	 * Shared application instance, used here only to look up numbered message texts for NotFound,
	 * Forbidden and package errors.
	 */
	private final static Application app = Application.getSingleton();

	/**
	 * Package-private and never assigned in this class, so the code that creates the resource must
	 * fill both before calling init().
	 */
	MountPoint mp_;
	PathObj path_;

	private IFMEPath fmepath_;
	/**
	 * Lazily filled by acquireNode and never cleared, so the first lookup in a request fixes the
	 * node for the rest of that request.
	 */
	private AbstractNodeInfo node_;

	/**
	 * Resolves path_ against the mount's underlying store; fmepath_ stays null until this runs, so
	 * every handler depends on it.
	 */
	void init() {
		fmepath_ = mp_.original.createPath( path_.toString() );
	}

	/**
	 * Fetches the node once and then returns the cached value; the proxy config passed on later
	 * calls is ignored once node_ is set.
	 */
	private AbstractNodeInfo acquireNode( IFMEProxyConfig proxyConfig ) throws FMEServerException {
		if ( node_ == null )
			node_ = mp_.getFile( path_, proxyConfig );
		return node_;
	}

	/**
	 * Creates every ancestor prefix in turn, shallowest first: for a path a/b/c with count 3 it
	 * makes a, then a/b, then a/b/c, so each make call has an existing parent.
	 */
	private void autoCreatePath( PathObj path, IFMEProxyConfig proxyConfig ) throws FMEServerException {
		for ( int c = 1; c <= path.count; c++ ) {
			IFMEPath targetPath = mp_.original.createPath( path.until( c ).toString() );
			FileSystemManager.make( mp_.original, targetPath, proxyConfig );
		}
	}

	/*================
	 * GetFile
	 *================
	 */

	/**
	 * Get information about the specified file or directory.
	 */

	@ApiOperation ( value = "Retrieve file or directory metadata", 
			notes = "Retrieves metadata for a directory or regular file.",
			response = AbstractNodeInfo.class,
			exampleGenerator = MountsExampler.class )

	@ApiResponses( value = {
		@ApiResponse( code = 200, message = "Success. The file or directory metadata is rendered in the response body.", response = BaseResponseNode.class ),
		@ApiResponse( code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class ) } ) 

	@GET
	public Response get( @ApiParam ( "The number of directory levels deep from which to retrieve metadata." ) 
						 @DefaultValue( "1" ) @QueryParam( "depth" ) int nDepthLimit )
	throws FMEServerException {

		// The read permission is checked before existence, so a caller without it gets Forbidden
		// even for a path that does not exist.
		ensurePermitted( conn_, mp_.getName(), "SHAREDRESOURCE_READ" );
		IFMEProxyConfig proxyConfig = configConnection_.getProxyConfig();

		// Existence is tested before acquireNode, so a missing path yields a NotFoundException
		// carrying the mount name and absolute path.
		if ( !FileSystemManager.exists( mp_.original, fmepath_, proxyConfig ) )
			throw new NotFoundException(
					app.messageLogger.getMessage( 408631, new Object[]{ mp_.getName(), fmepath_.getAbsolutePath() } ),
					fmepath_.getAbsolutePath() );

		// repurpose expands the node to nDepthLimit levels; with the default of 1, only the node
		// itself and its immediate level are returned.
		return Response.
				ok( AbstractNodeInfo.repurpose( mp_.original, acquireNode( proxyConfig ), nDepthLimit, proxyConfig ) ).
				build();
	}

	/*============================
	 * DownloadFile
	 *============================
	 */

	public enum Disposition { inline, attachment }

	@ApiOperation(
			value = "Download file",
			notes = "Downloads a file from a resource connection either as an inline resource or as an attachment.  The 'disposition' parameter is only relevant for some REST clients.  In particular, Internet Explorer behaves poorly without an attachment disposition header. This web page will only display the response body instead of downloading the file, so REST clients should inspect the Content-Disposition header and handle the download.",
			exampleGenerator = MountsExampler.class )

	@ApiResponses({
		@ApiResponse( code = 200, message = "Success. The file is downloaded.", response = BaseResponseNode.class ),
		@ApiResponse( code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 409, message = "The resource connection is not a type of resource that can be downloaded.", response = ResourceCentricResponseNode.class ) } )

	@GET
	@Produces (MediaType.APPLICATION_OCTET_STREAM)
	public Response download(
			@ApiParam ( "Specifies how to retrieve the resource using the 'Content-Disposition' header.  "
					   +"This parameter is only relevant for some REST clients (primarily web browsers)."
					   +"  If no disposition is selected, then a header is not set.")
			@QueryParam( "disposition" ) Disposition disposition,
			@ApiParam ( "Specifies the response content-type.  Use this query parameter when it is not "
					  + "possible to control the response format in the HTTP 'Accept' header.  This "
					  + "query parameter is usually used to download a file without having to set "
					  + "the HTTP 'Accept' header."
			)
			@QueryParam( "accept" ) AcceptMIMEAdapterFilterV3.AcceptExtension format

	) throws FMEServerException {

		// The node is fetched and its type checked before the download permission, so requesting a
		// directory yields 409 even for a caller without download rights.
		IFMEProxyConfig proxyConfig = configConnection_.getProxyConfig();

		AbstractNodeInfo nodeInfo = acquireNode( proxyConfig );

		if (nodeInfo.getType() == FMEFileType.DIR)
			throw new ConflictException (
					MessageFormat.format (
							"\"{0}\" is not a type of resource that can be downloaded",
							fmepath_.getName() ),
					fmepath_.getName(),
					ResourceCentricResponseNode.Reason.invalid
					);

		ensurePermitted( conn_, mp_.getName(), "SHAREDRESOURCE_DOWNLOAD" );

		Response.ResponseBuilder rspec = FileSystemManager.download( mp_.original, fmepath_, proxyConfig );
		// Content-Length comes from the cached node metadata, not from the stream that download
		// prepares.
		rspec.header( "Content-Length", nodeInfo.original.getSize() );

		// With no disposition the Content-Disposition header is omitted; otherwise IOHelper sets
		// it using the last segment of path_ as the file name.
		if ( disposition != null )
			IOHelper.filename( disposition.toString(), path_.leaf(), rspec );

		return rspec.build();
	}

	/*===========================================
	 * AddFilesAsFormContent
	 *===========================================
	 */

	@ApiOperation(
			value = "Upload multiple files",
			notes = "Uploads files to the resource connection.  Each multipart part contains the "
				  + "file contents and each multipart part specifies the filename in its "
				  + "'Content-Disposition' header. Relative path names are permitted in the "
				  + "content-disposition header filename field, and files will be placed "
				  + "within these sub-directories and created automatically depending on "
				  + "the setting of the 'createDirectories' parameter.  This makes HTML5 "
				  + "folder upload form post requests possible.",
			response = AbstractMultiStatusOperationNode.class,
			responseContainer = "List", 
			exampleGenerator = MountsExampler.class )

	@ApiResponses({
		@ApiResponse( code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 409, message = "Attempted to upload to a location that is not a directory.", response = BaseResponseNode.class ),
		@ApiResponse( code = 207, message = "The response body contains information about the result of the upload operation, indicating success or error status for each file." ),
		@ApiResponse( code = 200, message = "All files were uploaded successfully." ) } )

	@ApiImplicitParams( @ApiImplicitParam( 
			name = "body", value = "Set of files to upload.", required = true,
			cardinality = Cardinality.multiple, paramType = ParamType.file ) )

	@POST
	@Consumes( { MediaType.MULTIPART_FORM_DATA, "multipart/mixed" } )
	public Response add(
			@ApiParam ( "If true is specified, directories corresponding to the paths of each uploaded file are created." )
			@DefaultValue( "false" )@QueryParam( "createDirectories" ) Boolean bCreateDirectories,
			@ApiParam ( "Whether to overwrite files of the same name if they exist." )
			@DefaultValue( "false" )@QueryParam( "overwrite" ) Boolean bOverwrite,
			MultiPart mpartmsg
	) throws FMEServerException, IOException {

		// One upload permission check covers every part of the multipart body.
		ensurePermitted( conn_, mp_.getName(), "SHAREDRESOURCE_UPLOAD" );
		IFMEProxyConfig proxyConfig = configConnection_.getProxyConfig();

		// Directories are created before acquireNode, so the cached node describes the freshly
		// created target rather than failing on a missing path.
		if ( bCreateDirectories )
			autoCreatePath( path_, proxyConfig );

		AbstractNodeInfo node = acquireNode( proxyConfig );

		// Only a directory can receive uploads; this aborts the whole request before any part is
		// read.
		if ( node.getType() != FMEFileType.DIR )
			throw new ConflictException(
					"Must upload to a directory",
					node.getName(),
					ResourceCentricResponseNode.Reason.exists );

		// Collects one outcome per part, so a single bad file is recorded and the loop moves on to
		// the next part.
		MultiStatus results = new MultiStatus();

		for ( BodyPart bp : mpartmsg.getBodyParts() ) {

			// The file name arrives as ISO-8859-1; reinterpret its bytes as UTF-8
			String sRawFileName = bp.getContentDisposition().getFileName();
			// A part without a file name becomes the empty string, which then goes through the
			// same path parsing and name validation as any other.
			String sFileName = sRawFileName == null ? "" : new String(
					sRawFileName.getBytes( StandardCharsets.ISO_8859_1 ), StandardCharsets.UTF_8 );

			BodyPartEntity entity = (BodyPartEntity)bp.getEntity();
			InputStream in = entity.getInputStream();

			try {
				// A relative name is split into subdirectories and a leaf. For example
				// photos/raw/a.jpg has count 3, so sFileName becomes a.jpg and pathSubDir is
				// photos/raw.
				PathObj pathFileName = PathObj.of( sFileName );
				sFileName = pathFileName.leaf();

				IFMEPath pathDestination = fmepath_;
				// A bare name with count 1 goes straight into fmepath_; deeper names go into the
				// matching subdirectory beneath it.
				if ( pathFileName.count > 1 ) {
					PathObj pathSubDir = pathFileName.until( -1 );
					if ( bCreateDirectories ) {
						// Creates each subdirectory prefix under fmepath_ in order, such as photos
						// and then photos/raw, only when createDirectories is true.
						for ( int c = 1; c <= pathSubDir.count; c++ )
							FileSystemManager.make( mp_.original,
									mp_.original.createPath( fmepath_.getAbsolutePath(), pathSubDir.until( c ).toString() ), proxyConfig );
					}
					// Without createDirectories this destination may be missing, and postFile then
					// rejects the part with a 409 missing conflict.
					pathDestination = mp_.original.createPath( fmepath_.getAbsolutePath(), pathSubDir.toString() );
				}

				// A null overwrite flag counts as false.
				long fileSize = postFile( in, sFileName, pathDestination, bOverwrite != null && bOverwrite, proxyConfig );
				IFMEPath uploadedFilePath = mp_.original.createPath( pathDestination.getAbsolutePath(), sFileName );

				// The reported metadata is built locally with the returned size and the current
				// time, not re-read from storage.
				IFMEFileInfo fileinfo = new FMEFileInfo( (FMEPath)uploadedFilePath, FMEFileType.FILE, fileSize, new Date() );
				// Successes are keyed by the full relative name, while the failure branches below
				// use sFileName, which by then holds only the leaf unless parsing failed first.
				results.addSuccess( pathFileName.toString(), AbstractNodeInfo.create( (DirInfo)node, fileinfo, proxyConfig ) );

			} catch ( IOException e ) {
				// An I/O failure is logged and recorded for this part; it does not stop the
				// remaining parts.
				Logger.getLogger( FileSystemResource.class.getName() ).severe(
						MessageFormat.format(
								"Failure uploading file ''{0}'' to path ''{1}'': {2}",
								sFileName, fmepath_.getAbsolutePath(), e.getMessage() ) );
				results.add( new IOFailedNode( sFileName ) );
			} catch ( ConflictException e ) {
				// Record the conflict for this file and carry on with the rest.
				results.addConflict( sFileName, AbstractFailedNode.Reason.exists );
			} catch (IllegalParameterException e) {
				// Raised by postFile when the leaf name contains forbidden characters.
				results.addInvalid (sFileName);
			} finally {
				// The part's entity is closed in every outcome, including the failure branches.
				IOHelper.closeNoisily( entity );
			}
		}

		// MultiStatus turns the collected per-file results into the response.
		return results.spec().build();
	}

	/*===============================================
	 * AddFileAsFormContent
	 * overload 1: Create directory
	 *===============================================
	 */

	@ApiOperation(
			value = "Create a directory",
			notes = "Creates a directory on the resource connection.",
			response = FileInfo.class,
			exampleGenerator = MountsExampler.class )

	@ApiResponses({
		@ApiResponse( code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.", response = RequiredParameterResponseNode.class ),
		@ApiResponse( code = 409, message = "The directory already exists or there was a general filesystem failure creating the directory.", response = ResourceCentricResponseNode.class ),
		@ApiResponse( code = 201, message = "Success.  The directory was created.  A URI and information about the directory are rendered in the response." )
	})

	@POST
	@Consumes( MediaType.APPLICATION_FORM_URLENCODED )
	public Response add(
			@ApiParam ( value = "Name of the directory to create", required = true )
			@FormParam( "directoryname" ) String sName )
	throws FMEServerException {

		// The child path is built before sName is validated; the checks below run in order:
		// missing name, illegal characters, write permission, existing target.
		IFMEPath targetPath = mp_.original.createPath( fmepath_.getAbsolutePath(), sName );
		IFMEProxyConfig proxyConfig = configConnection_.getProxyConfig();

		// Any FMEServerException raised inside this block is passed to mapFMEException, which
		// always throws, so the code after the block runs only when the directory was made.
		try {
			if ( sName == null || sName.trim().isEmpty() )
				throw new IllegalParameterException( 
						"Directory name must be specified in the 'directoryname' form parameter",
						"directoryname" );

			if ( !IOHelper.isValidFilename( sName ) )
				throw new IllegalParameterException(
						MessageFormat.format(
								"Directory names must not contain any of the following characters: {0}",
								IOHelper.kConst_IllegalFilenameCharacters ),
								"directoryname",
								sName );

			ensurePermitted( conn_, mp_.getName(), "SHAREDRESOURCE_WRITE" );

			if ( FileSystemManager.exists( mp_.original, targetPath, proxyConfig ) )
				throw new ConflictException(

						MessageFormat.format(
								"Directory ''{0}'' already exists", 
								targetPath.getName() ),
								targetPath.getAbsolutePath(),
								ResourceCentricResponseNode.Reason.exists );

			FileSystemManager.make( mp_.original, targetPath, proxyConfig );

		} catch ( FMEServerException e ) {
		
			mapFMEException( e, targetPath.getAbsolutePath() );
		
		}

		// Describes the new directory locally with size 0 and the current time, not by reading it
		// back from storage.
		IFMEFileInfo fileinfo = new FMEFileInfo( (FMEPath)targetPath, FMEFileType.DIR, 0L, new Date() );

		// The Location header points at the new child under the current request URI, and the body
		// holds its metadata.
		return Response.
				created( uribuilder_.created( sName ).build() ).
				entity( AbstractNodeInfo.create( mp_.original, fileinfo, proxyConfig ) ).
				build();
	}

	/*================================================
	 * AddFileAsTypedRequest
	 * overload 2: upload
	 *================================================
	 */

	@ApiOperation(
			value = "Upload file",
			notes = "Uploads a single file to the resource connection.",
			response = FileInfo.class,
			exampleGenerator = MountsExampler.class )

	@ApiResponses({
		@ApiResponse( code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 422, message = "File name was invalid or not specified.", response = RequiredParameterResponseNode.class ),
		@ApiResponse( code = 409, message = "The file already exists, or there was a general filesystem failure writing the file to disk.", response = ResourceCentricResponseNode.class ),
		@ApiResponse( code = 201, message = "Success.  The file was uploaded.  A URI and information about the file are rendered in the response." )
	})

	@POST
	@Consumes( MediaType.APPLICATION_OCTET_STREAM )
	public Response add(
			@ApiParam ( value = "Identifies the file to upload, specified as 'attachment; filename=\"< your file name >\"'. For a filename with international characters, specify percent-encoded file name as 'attachment; filename*=< character encoding >'[ < language > ]'\"< your percent-encoded file name >\"'.", required = true )
			@HeaderParam( "Content-Disposition" ) String sContentDisposition,
			@ApiParam ( "If true is specified, directories corresponding to the file path are created." )
			@DefaultValue( "false" )@QueryParam( "createDirectories" ) Boolean bCreateDirectories,
			@ApiParam ( "Whether to automatically overwrite the file if it already exists" )
			@DefaultValue( "false" )@QueryParam( "overwrite" ) Boolean bOverwrite,
			@ApiParam ( required = true, value = "The raw file data to send" )
			InputStream stream
	) throws FMEServerException, IOException {

		// Permission is checked before the file name, so an unauthorised caller gets Forbidden
		// even if the header is malformed.
		ensurePermitted( conn_, mp_.getName(), "SHAREDRESOURCE_UPLOAD" );
		IFMEProxyConfig proxyConfig = configConnection_.getProxyConfig();

		// Only the target directory path_ is created here; the file name from the header is a
		// single name, not a relative path.
		if ( bCreateDirectories )
			autoCreatePath( path_, proxyConfig );

		// The name is taken from the Content-Disposition header; a missing or blank result is
		// rejected with 422 before anything is written.
		String sName = IOHelper.acquireFilename( sContentDisposition );
		if ( sName == null || sName.trim().isEmpty() )
			throw new IllegalParameterException( "File name must be specified","filename" );

		if ( !IOHelper.isValidFilename( sName ) )
			throw new IllegalParameterException(
					MessageFormat.format(
							"File names must not contain any of the following characters: {0}",
							IOHelper.kConst_IllegalFilenameCharacters ),
							"filename",
							sName );

		// Fetched after the optional directory creation so it reflects the created directory; it
		// is used as the parent for the response metadata.
		AbstractNodeInfo node = acquireNode( proxyConfig );

		IFMEPath targetPath = mp_.original.createPath( fmepath_.getAbsolutePath(), sName );

		long fileSize = 0L;

		try {
			// Writes directly into fmepath_; postFile repeats the name check and performs the
			// existence and overwrite checks.
			fileSize = postFile( stream, sName, fmepath_, bOverwrite != null && bOverwrite, proxyConfig );
		} finally {
			// The request stream is closed whether or not the upload succeeded.
			IOHelper.closeNoisily( stream );
		}

		IFMEFileInfo fileinfo = new FMEFileInfo( (FMEPath)targetPath, FMEFileType.FILE, fileSize, new Date() );
		// overwrite and createDirectories are removed from the Location URI so that it names only
		// the new file.
		return Response.
				created( uribuilder_.created( sName ).stripQueryParams( "overwrite", "createDirectories" ).build() ).
				entity( AbstractNodeInfo.create( (DirInfo)node, fileinfo, proxyConfig ) ).
				build();
	}

	/*============================================
	 * RemoveFile
	 *============================================
	 */

	@ApiOperation(
			value = "Remove a file or directory",
			notes = "Removes a file or directory from the resource connection.",
			exampleGenerator = MountsExampler.class )

	@ApiResponses({
		@ApiResponse( code = 404, message = "The resource connection or path does not exist.", response = BaseResponseNode.class ),
		@ApiResponse( code = 204, message = "Success.  The file / directory was removed. The response body is empty." )
	})

	@DELETE
	public Response remove() throws FMEServerException {
		// A false result from FileSystemManager.delete is reported as 404 for the path's name.
		ensurePermitted( conn_, mp_.getName(), "SHAREDRESOURCE_DELETE" );
		if ( !FileSystemManager.delete( mp_.original, fmepath_, true, configConnection_.getProxyConfig() ) )
			throw new NotFoundException(
					MessageFormat.format( "The file or directory \"{0}\" does not exist", fmepath_.getName() ),
					fmepath_.getName() );
		// On success the response is 204 with an empty body.
		return Response.noContent().build();
	}

	/*==============
	 * Helpers
	 *==============
	 */

	private long postFile( InputStream in, String sFileName, IFMEPath pathUploadDestination, boolean bOverwrite, IFMEProxyConfig proxyConfig ) throws IOException, FMEServerException {

		// Validates the leaf name here as well, because the multipart path reaches this method
		// without any earlier name check.
		if ( !IOHelper.isValidFilename( sFileName ) )
			throw new IllegalParameterException(
					MessageFormat.format(
							"File names must not contain any of the following characters: {0}",
							IOHelper.kConst_IllegalFilenameCharacters ),
							"filename",
							sFileName );

		// The destination directory must already exist; otherwise the request fails with 409 and
		// reason missing, naming the destination's directory path.
		if ( !FileSystemManager.exists( mp_.original, pathUploadDestination, proxyConfig ) )
			throw new ConflictException(
					MessageFormat.format(
							"File ''{0}'' cannot be uploaded because the path ''{1}'' does not exist", sFileName, 
							pathUploadDestination.getAbsolutePath() 
					),
					pathUploadDestination.getDirPath(),
					ResourceCentricResponseNode.Reason.missing
			);

		IFMEPath targetPath = mp_.original.createPath( pathUploadDestination.getAbsolutePath(), sFileName );
		// An existing file is replaced only when bOverwrite is true; otherwise the request fails
		// with 409 and reason exists.
		if ( !bOverwrite && FileSystemManager.exists( mp_.original, targetPath, proxyConfig ) )
			throw new ConflictException(
					MessageFormat.format(
							"File ''{0}'' already exists", targetPath.getName() ),
							targetPath.getAbsolutePath(),
							ResourceCentricResponseNode.Reason.exists );

		long fileSize = 0;

		try {
			// Returns the number of bytes written; mapFMEException always throws, so the return
			// below is reached only after a successful upload.
			fileSize = FileSystemManager.upload( mp_.original, in, targetPath, proxyConfig );
		} catch ( FMEServerException e ) {

			mapFMEException( e, targetPath.getAbsolutePath() );

		}

		return fileSize;
	}

	// Map FMEServerExceptions to APIExceptions
	private void mapFMEException(FMEServerException e, String fmepath) throws FMEServerException{

		// Only GENERAL failures are translated, by inspecting message text; every other exception
		// type is rethrown unchanged.
		switch (e.getExceptionType()){

			case GENERAL:

				// A message starting with the NIO FileAlreadyExistsException class name, such as
				// from a create call racing another writer, maps to 409 with reason exists.
				if( e.getMessage().startsWith("java.nio.file.FileAlreadyExistsException")){
					throw new ConflictException( 
							"File/directory already exists", fmepath,
							ResourceCentricResponseNode.Reason.exists );
				}

				// An access-denied message from the OS maps to 409 with reason general rather than
				// 403.
				if( e.getMessage().contains("Access is denied")){
					throw new ConflictException( 
							"Unable to access file/directory", fmepath,
							ResourceCentricResponseNode.Reason.general );
				}

				// Any other GENERAL failure also becomes 409, so this case never falls through to
				// default.
				throw new ConflictException( 
						"General failure uploading file or creating directory", fmepath,
						ResourceCentricResponseNode.Reason.general);   

			default:

			 throw e;

		}
	}

	/**
	 * Shared by every handler in this class: it asks the connection whether the named permission
	 * holds for this specific shared resource.
	 */
	static void ensurePermitted( CoreConnection conn, String resourceName, String permissionName ) throws FMEServerException {
		Map<String, String> directives = new HashMap<>();
		directives.put( "PERMISSION_TYPE", "RESOURCE" );
		directives.put( "CATEGORY", "SharedResources" );
		directives.put( "RESOURCE_NAME", resourceName );
		// A denied permission becomes a ForbiddenException whose message names the resource.
		if ( !conn.isPermitted( permissionName, directives ) )
			throw new ForbiddenException( app.messageLogger.getMessage( 408636, new Object[]{ resourceName } ) );
	}

	/**
	 * Uploads & registers a single package.
	 * @param in package input stream
	 * @param packageName the name of the package as a resource
	 * @throws COM.elrolix.fmeserver.api.FMEServerException
	 */
	public void uploadPackage(InputStream in, String packageName) throws FMEServerException {
		// Stores the package file, parses it, then registers it; a file that cannot be parsed as a
		// package fails with UNPROCESSABLE_REQUEST, which mapFMEException passes through
		// unchanged.
		try {
			FileInfo fileInfo = FileSystemManager.uploadPackage(in, packageName);
			Optional<ParsedPackage> maybeParsed = ParsedPackage.fromFpkg(fileInfo.getPath());
			ParsedPackage parsed = maybeParsed.orElseThrow(
					() -> new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
							app.messageLogger.getMessage(411703, new Object[]{packageName}))
			);
			// The package record carries the parsed contents, the given name and the stored file's
			// size.
			IFMEPackage fpkg = new FMEPackage(parsed, packageName, fileInfo.getSize());
			boolean registered = false;
			// If registration returns false or throws, the finally block deletes the stored
			// package file, so a failed registration leaves no stored file behind.
			try {
				registered = conn_.registerUploadedPackage(fpkg);
			} finally {
				if (!registered) {
					FileSystemManager.deletePackage(packageName);
				}
			}
		} catch (FMEServerException e) {
			// Storage failures are reported against a root-relative path made from the package
			// name, for example /pkg for a package named pkg.
			mapFMEException(e, "/" + packageName);
		}
	}

}
