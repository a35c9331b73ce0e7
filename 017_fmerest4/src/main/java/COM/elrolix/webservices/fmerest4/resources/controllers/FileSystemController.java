package COM.elrolix.webservices.fmerest4.resources.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.services.resources.SharedResourceFileSystemService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.models.AbstractOperationStatus;
import COM.elrolix.webservices.fmerest4.common.models.Disposition;
import COM.elrolix.webservices.fmerest4.common.models.MultiStatusResponseBuilder;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResourceFileInfoResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Provides methods to access and manage the file systems of different resource connections
 */
@RestController
@RequestMapping("/resources/connections/{connection}")
@Api(tags = "resources")
public class FileSystemController
{
    private final AuthorizationService authorizationService_;
    private final MessageLogger logger_;
    private final SharedResourceFileSystemService sharedResourceFileSystemService_;

    /**
     * All collaborators are supplied through the constructor and never reassigned, so every
     * handler in this controller uses the same instances.
     */
    public FileSystemController(final AuthorizationService authorizationService, final MessageLogger messageLogger, final SharedResourceFileSystemService sharedResourceFileSystemService)
    {
        this.authorizationService_ = authorizationService;
        this.logger_ = messageLogger;
        this.sharedResourceFileSystemService_ = sharedResourceFileSystemService;
    }

    /**
     * Retrieves metadata about a file or directory
     *
     * @param connection The connection name identifying the file system
     * @param path       The path within file system
     * @return Metadata for the file or directory
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Retrieve file or directory metadata",
            notes = "Retrieves metadata for a directory or regular file.",
            response = SharedResourceFileInfoResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The file or directory metadata is rendered in the response body."),
            @ApiResponse(code = 404, message = "The resource connection or path does not exist.")
    })
    @GetMapping(value = "/info", produces = MediaType.APPLICATION_JSON_VALUE)
    public SharedResourceFileInfoResponse getMetadata(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                                                      @ApiParam(value = "Path, relative to the resource connection (for example, /foo/bar/test.file).", required = true) @RequestParam String path) throws FMEServerException {
        // Reading metadata only needs SR_LIST. The check runs before the service call, so the file
        // system is reached only after it returns.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_LIST");
        return SharedResourceFileInfoResponse.fromService(sharedResourceFileSystemService_.listFileInfo(connection, path));
    }

    /**
     * Downloads a file from a resource connection
     *
     * @param connection  The name identifying the file system
     * @param path        The path to the file to download
     * @param disposition Header disposition
     * @param response    Response object
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Download file",
            notes = "Downloads a file from a resource connection.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The file is downloaded."),
            @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
            @ApiResponse(code = 409, message = "The resource connection is not a type of resource that can be downloaded.")
    })
    @GetMapping(value = "/download", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public void downloadFile(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                             @ApiParam(value = "Path, relative to the resource connection (for example, /foo/bar/test.file).", required = true) @RequestParam String path,
                             @ApiParam(value = "Specifies how to retrieve the resource using the 'Content-Disposition' header.  This parameter is only relevant for some REST clients (primarily web browsers).  If no disposition is selected, then a header is not set.") @RequestParam(required = false) Disposition disposition,
                             HttpServletResponse response) throws FMEServerException
    {
        // Downloading needs SR_DOWNLOAD. The check runs before the metadata lookup, so the file
        // system is reached only after it returns.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_DOWNLOAD");
        // Metadata is fetched first so the type can be checked and the length and name are known
        // before streaming starts.
        SharedResourceFileInfoResponse fileInfo = SharedResourceFileInfoResponse.fromService(sharedResourceFileSystemService_.getFileInfo(connection, path));
        // Only entries whose type is exactly "FILE" can be streamed. Directories and any other
        // type are rejected with CONFLICT (409) before any header is written.
        if (!fileInfo.type.equals("FILE"))
        {
            // Message 417021 is formatted with the entry's name from the metadata, not with the
            // requested path.
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT, logger_.getMessage(MessageConstants.kResSharedResTypeCannotDownload, new Object[]{fileInfo.name}));
        }

        // The MIME type is derived from the path alone, so the file contents are never inspected.
        MediaType mimeType = IOUtils.getContentType(path);
        // The Content-Disposition header is only set when the client asked for a disposition.
        // Without one, no header is sent.
        if (disposition != null)
        {
            // fileInfo.name, not the full path, becomes the filename in the header.
            response.setHeader(HttpHeaders.CONTENT_DISPOSITION, IOUtils.getContentDispositionHeaderValue(disposition.toString(), fileInfo.name));
        }

        // Content length and type are set before streaming because servlet headers can no longer
        // change once the body starts being written. The length comes from the stored metadata,
        // not from the bytes actually sent.
        response.setHeader(HttpHeaders.CONTENT_LENGTH, Long.valueOf(fileInfo.size).toString());
        response.setContentType(mimeType.toString());

        try
        {
            // Streaming straight into response
            this.sharedResourceFileSystemService_.download(connection, path, response.getOutputStream());
        }
        catch (IOException e)
        {
            // Headers and part of the body may already be sent when a streaming IOException
            // reaches this point. The error is rethrown as an FMEServerException carrying only the
            // exception's message.
            throw new FMEServerException(e.getLocalizedMessage());
        }
    }

    /**
     * Creates a directory on the resource connection, with the specified name
     *
     * @param connection    The connection name identifying the file system
     * @param directoryname The name of the directory
     * @param path          The path to the directory
     * @return Metadata for the newly created directory
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Create a directory",
            notes = "Creates a directory on the resource connection.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 409, message = "The directory already exists or there was a general filesystem failure creating the directory."),
            @ApiResponse(code = 201, message = "Success.  The directory was created.  A URI and information about the directory are rendered in the response.")
    })
    @PostMapping(value = "/directory",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> createDir(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                                            @ApiParam(value = "Name of the directory to create.", required = true) @RequestParam String directoryname,
                                            @ApiParam(value = "Path, relative to the resource connection (for example, /foo/bar/test.file).", required = true) @RequestParam String path) throws FMEServerException
    {
        // Creating a directory needs SR_MAKE on the connection.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_MAKE");
        // The directory name and parent path are passed separately, and the service's result
        // becomes the 201 response body.
        SharedResourceFileInfoResponse fileInfo = SharedResourceFileInfoResponse.fromService(sharedResourceFileSystemService_.makeDirectory(connection, path, directoryname));
        // The Location URI is built from the request's path and directory name, not from the
        // metadata the service returned.
        URI resourceLocation = IOUtils.resourceLocationForFolder(path, directoryname);
        return ResponseEntity.created(resourceLocation).body(fileInfo);
    }

    /**
     * Uploads files to the resource connection.
     *
     * @param connection The connection name identifying the file system
     * @param files      The list of files to upload
     * @param overwrite  Overwrite existing files
     * @param path       The path to the directory
     * @return List of file metadata for uploaded files
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Upload files",
            notes = "Uploads files to the resource connection.  Each multipart part contains the file contents and each multipart part specifies the filename in its 'Content-Disposition' header. Relative path names are permitted in the content-disposition header filename field, and files will be placed within these sub-directories.",
            response = AbstractOperationStatus.class,
            responseContainer = "List")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
            @ApiResponse(code = 422, message = "File name was invalid or not specified."),
            @ApiResponse(code = 409, message = "Attempted to upload to a location that is not a directory."),
            @ApiResponse(code = 207, message = "The response body contains information about the result of the upload operation, indicating success or error status for each file."),
            @ApiResponse(code = 200, message = "All files were uploaded successfully.")
    })
    @PostMapping(value = "/upload",
            consumes = MediaType.MULTIPART_FORM_DATA_VALUE,
            produces  = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> upload(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                                         @RequestParam(value = "file") MultipartFile[] files,
                                         @ApiParam("Whether to overwrite files of the same name if they exist.") @RequestParam(defaultValue = "false") boolean overwrite,
                                         @ApiParam(value = "Path, relative to the resource connection (for example, /foo/bar/test.file).", required = true) @RequestParam String path) throws FMEServerException
    {

        // Upload needs SR_UPLOAD, checked once for the whole request rather than per file.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_UPLOAD");
        MultiStatusResponseBuilder responseBuilder = new MultiStatusResponseBuilder();
        // Files are uploaded one at a time, and a failure for one file never stops the others. An
        // IOException is reported as CONFLICT for that file, while an FMEServerException keeps its
        // own type.
        for (MultipartFile file : files)
        {
            String fileName = file.getOriginalFilename();
            // try-with-resources closes each part's stream after its upload, whether the upload
            // succeeded or threw.
            try (InputStream inputStream = file.getInputStream())
            {
                // fileName is the client-supplied original filename. Per the API notes it may hold
                // a relative path, which places the file in sub-directories under path.
                SharedResourceFileInfoResponse uploadedFileInfo = SharedResourceFileInfoResponse.fromService(sharedResourceFileSystemService_.uploadFile(connection, path, fileName, overwrite, inputStream));
                responseBuilder.addSuccess(fileName, uploadedFileInfo);
            }
            catch (IOException e)
            {
                responseBuilder.addFailure(fileName, HttpStatus.CONFLICT, e.getLocalizedMessage());
            }
            catch (FMEServerException e)
            {
                responseBuilder.addFMEServerException(fileName, e);
            }
        }
        // The builder holds one entry per uploaded file and produces the final response from the
        // mix of successes and failures.
        return responseBuilder.buildResponse();
    }

    /**
     * Removes a file or directory from a resource connection
     *
     * @param connection The name identifying the file system
     * @param path       The path to the file / directory to be deleted
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Remove a file or directory",
            notes = "Removes a file or directory from the resource connection.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
            @ApiResponse(code = 204, message = "Success.  The file / directory was removed. The response body is empty.")
    })
    @DeleteMapping(value = "/item")
    public ResponseEntity<Object> remove(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                                         @ApiParam(value = "Path, relative to the resource connection (for example, /foo/bar/test.file).", required = true) @RequestParam String path) throws FMEServerException
    {
        // Deleting needs SR_DELETE. The single-item delete takes the full path, while the batch
        // form takes a directory plus names.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_DELETE");
        sharedResourceFileSystemService_.delete(connection, path);
        return ResponseEntity.noContent().build();
    }

    /**
     * Removes files or directories from a resource connection.
     *
     * @param connection The name identifying the file system
     * @param path       The path to the item(s) to be deleted
     * @param items      List of files to be deleted, under the given path
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Remove files or directories",
            notes = "Removes multiple files or directories from the resource connection.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
            @ApiResponse(code = 207, message = "The response body contains information about the result of the remove operation, indicating success or error status for each item."),
            @ApiResponse(code = 204, message = "Success.  The files / directories were removed. The response body is empty.")
    })
    @DeleteMapping(value = "/items")
    public ResponseEntity<Object> removeBatch(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                                              @ApiParam(value = "Directory, relative to the resource connection (for example, /foo/bar).", required = true) @RequestParam String path,
                                              @ApiParam(value = "List of up to 500 file or folder names to be removed.", required = true) @RequestParam List<String> items) throws FMEServerException
    {
        // The batch delete uses the same SR_DELETE permission as the single delete.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_DELETE");
        // Rejects a null or empty list and lists over 500 items before any deletion starts, so an
        // invalid batch leaves the file system untouched.
        ensureValidItemBatchSize(items);
        MultiStatusResponseBuilder responseBuilder = new MultiStatusResponseBuilder();
        for (String item : items)
        {
            try
            {
                // Each item is deleted independently. A failure is recorded for that item only,
                // the loop goes on, and items already deleted stay deleted.
                sharedResourceFileSystemService_.delete(connection, path, item);
                responseBuilder.addSuccess(item);
            }
            catch (FMEServerException e)
            {
                responseBuilder.addFMEServerException(item, e);
            }
        }
        return responseBuilder.buildResponse();
    }

    /**
     * Copies files from a source resource connection to a destination resource connection
     *
     * @param connection      The source name identifying the file system
     * @param path            The source path
     * @param items           List of files to copy, under the source path
     * @param destPath        The destination path
     * @param destResourceCon The name of the destination resource connection
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Copy files to another location",
            notes = "Copies files from one location to another location on the same or another resource connection.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The source/destination resource connection does not exist, or the source path does not exist."),
            @ApiResponse(code = 204, message = "Success.  The files were copied.  The response body is empty."),
            @ApiResponse(code = 207, message = "The response body contains information about the result of the copy operation, indicating success or error status for each item."),
            @ApiResponse(code = 422, message = "The copy operation is between different types of resource connections, or the copy operation is invalid.  The problem reason is rendered in the response body.")
    })
    @PostMapping(value = "/copy", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public ResponseEntity<Object> copy(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                                       @ApiParam(value = "Source directory relative to the resource connection from which to recursively copy.", required = true) @RequestParam String path,
                                       @ApiParam(value = "List of up to 500 file or folder names to be copied.", required = true) @RequestParam List<String> items,
                                       @ApiParam(value = "Destination directory, relative to the same resource connection or another one specified, to copy the files to.", required = true) @RequestParam("destinationpath") String destPath,
                                       @ApiParam(value = "Name of the resource connection to receive the files") @RequestParam(value = "destinationresource", required = false) String destResourceCon) throws FMEServerException
    {
        // Copying needs SR_GET on the source connection and SR_COPY on whichever connection
        // receives the files.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_GET");
        // A null or empty destination, or one equal to the source name, counts as the same
        // connection. SR_COPY is then checked on the source connection, as the else branch below
        // does.
        if (!StringUtils.isEmpty(destResourceCon) && !destResourceCon.equals(connection))
        {
            // When the destination is a different connection, only SR_COPY is checked there. The
            // source is still covered by the SR_GET check above.
            authorizationService_.authorizeResource("sharedresource", destResourceCon, "SR_COPY");
        }
        else
        {
            // If no separate destination connection is given, use SR_COPY for the source connection.
            authorizationService_.authorizeResource("sharedresource", connection, "SR_COPY");
        }
        // The batch size is checked only after authorization, so a caller without permission gets
        // the authorization error rather than a validation error.
        ensureValidItemBatchSize(items);
        MultiStatusResponseBuilder responseBuilder = new MultiStatusResponseBuilder();
        for (String item : items)
        {
            try
            {
                // The item keeps its name at the destination. destResourceCon is passed exactly as
                // received, so it may be null or empty here when no destination connection was
                // given.
                sharedResourceFileSystemService_.copy(connection, path, item, destResourceCon, destPath, item);
                responseBuilder.addSuccess(item);
            }
            catch (FMEServerException e)
            {
                responseBuilder.addFMEServerException(item, e);
            }
        }
        return responseBuilder.buildResponse();
    }

    /**
     * Moves files from a source resource connection to a destination resource connection
     *
     * @param connection      The source name identifying the file system
     * @param path            The source path
     * @param items           List of files to move, under the source path
     * @param destPath        The destination path
     * @param destResourceCon The name of the destination resource connection
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Move files to another location",
            notes = "Moves files from one location to another location on the same or another resource connection.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The source/destination resource connection does not exist, or the source path does not exist."),
            @ApiResponse(code = 204, message = "Success.  The files were moved.  The response body is empty."),
            @ApiResponse(code = 207, message = "The response body contains information about the result of the move operation, indicating success or error status for each item."),
            @ApiResponse(code = 422, message = "The move operation is between different types of resource connections, or the move operation is invalid.  The problem reason is rendered in the response body.")
    })
    @PostMapping(value = "/move", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public ResponseEntity<Object> move(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                                       @ApiParam(value = "Source directory, relative to the resource connection, from which to move files.", required = true) @RequestParam String path,
                                       @ApiParam(value = "List of up to 500 file or folder names to be moved.", required = true) @RequestParam List<String> items,
                                       @ApiParam(value = "Destination directory, relative to the same resource connection or another one specified, to move the files to.", required = true) @RequestParam(value = "destinationpath") String destPath,
                                       @ApiParam(value = "Name of the resource connection to receive files") @RequestParam(value = "destinationresource", required = false) String destResourceCon) throws FMEServerException
    {
        // A move removes items from the source, so the source needs SR_DELETE as well as SR_GET.
        // The destination check for SR_MOVE follows below.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_GET");
        authorizationService_.authorizeResource("sharedresource", connection, "SR_DELETE");
        if (!StringUtils.isEmpty(destResourceCon) && !destResourceCon.equals(connection))
        {
            authorizationService_.authorizeResource("sharedresource", destResourceCon, "SR_MOVE");
        }
        else
        {
            // If no separate destination connection is given, use SR_MOVE for the source connection.
            authorizationService_.authorizeResource("sharedresource", connection, "SR_MOVE");
        }
        ensureValidItemBatchSize(items);
        MultiStatusResponseBuilder responseBuilder = new MultiStatusResponseBuilder();
        for (String item : items)
        {
            try
            {
                // Moves are not rolled back. Items moved before a failing item stay at the
                // destination, and the loop continues with the rest.
                sharedResourceFileSystemService_.move(connection, path, item, destResourceCon, destPath, item);
                responseBuilder.addSuccess(item);
            }
            catch (FMEServerException e)
            {
                responseBuilder.addFMEServerException(item, e);
            }
        }
        return responseBuilder.buildResponse();
    }

    /**
     * Renames a file or directory from a resource connection
     *
     * @param connection  The name identifying the file system
     * @param path        The path to the file / directory to be renamed
     * @param currentName The current name of the file or directory
     * @param newName     The new name of the file or directory
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Rename a file or directory",
            notes = "Renames a file or directory.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The resource connection does not exist, or path does not exist."),
            @ApiResponse(code = 204, message = "Success.  The file was renamed.  The response body is empty.")
    })
    @PostMapping(value = "/rename", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public ResponseEntity<Object> rename(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                                         @ApiParam(value = "Directory, relative to the resource connection (for example, /foo/bar).", required = true) @RequestParam("path") String path,
                                         @ApiParam(value = "File or folder to be renamed.", required = true) @RequestParam String currentName,
                                         @ApiParam(value = "New name of the file or folder.", required = true) @RequestParam String newName) throws FMEServerException
    {
        // Renaming is treated as a delete plus a move on the same connection, so both permissions
        // are required. Unlike the batch operations, no batch size check applies.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_DELETE");
        authorizationService_.authorizeResource("sharedresource", connection, "SR_MOVE");
        // Both names are resolved inside path. The current and new names are passed separately so
        // the service can rename within the same directory.
        sharedResourceFileSystemService_.rename(connection, path, currentName, newName);
        return ResponseEntity.noContent().build();
    }

    /**
     * POST call for /download handler
     *
     * @param connection  Resource connection name
     * @param path        The path to file to download
     * @param disposition Header disposition
     * @param response    Response object
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Download file",
            notes = "Downloads a file from a resource connection either as an inline resource or as an attachment.  " +
                    "The 'disposition' parameter is only relevant for some REST clients.  In particular, " +
                    "Internet Explorer behaves poorly without an attachment disposition header. This web page " +
                    "will only display the response body instead of downloading the file, so REST clients should inspect " +
                    "the Content-Disposition header and handle the download.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The file is downloaded."),
            @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
            @ApiResponse(code = 409, message = "The resource connection is not a type of resource that can be downloaded.")
    })
    @PostMapping(value = "/download",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
            produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public void postDownload(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                             @ApiParam(value = "Path, relative to the resource connection (for example, /foo/bar/test.file).", required = true) @RequestParam String path,
                             @ApiParam(value = "Specifies how to retrieve the resource using the 'Content-Disposition' header.  This parameter is only relevant for some REST clients (primarily web browsers).  If no disposition is selected, then a header is not set.") @RequestParam(required = false) Disposition disposition,
                             HttpServletResponse response) throws FMEServerException
    {
        // The POST variant delegates entirely to the GET handler, so both verbs go through the
        // same permission, type and header logic.
        downloadFile(connection, path, disposition, response);
    }

    /**
     * POST call for /downloadzip handler
     *
     * @param connection  Resource connection name
     * @param path        The path to file to download
     * @param items       List of files to download, under the source path, as a zip file
     * @param zipFileName Name of downloaded zip file
     * @param response    Response object
     * @throws FMEServerException If the operation cannot be performed
     */
    @ApiOperation(value = "Download zip file",
            notes = "Downloads one or more files from a resource connection either as an attachment.  If more than one file is selected, " +
                    "the specified files will be downloaded as a single zip file. This web page " +
                    "will only display the response body instead of downloading the file, so REST clients should inspect " +
                    "the Content-Disposition header and handle the download.")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The file is downloaded."),
            @ApiResponse(code = 404, message = "The resource connection or directory does not exist."),
            @ApiResponse(code = 409, message = "The resource connection is not a type of resource that can be downloaded.")
    })
    @PostMapping(value = "/downloadzip",
            consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
            produces = "application/zip")
    public void postDownloadZip(@ApiParam(value = "Name of a resource connection.", required = true) @PathVariable String connection,
                                @ApiParam(value = "Directory, relative to the resource connection (for example, /foo/bar/).", required = true) @RequestParam String path,
                                @ApiParam(value = "List of up to 500 file or folder names to be downloaded.", required = true) @RequestParam List<String> items,
                                @ApiParam(value = "Name of the downloaded zipped file. ", defaultValue = "resources.zip") @RequestParam(value = "zipFileName", defaultValue = "resources.zip") String zipFileName,
                                HttpServletResponse response) throws FMEServerException
    {
        // A zip download needs the same SR_DOWNLOAD permission as a single-file download.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_DOWNLOAD");
        ensureValidItemBatchSize(items);
        // The name is sanitized before it is used in the header, and the parameter is reassigned
        // to the processed value.
        zipFileName = processZipFileName(zipFileName);
        // A zip download is always sent as an attachment, unlike a single-file download where the
        // disposition is optional.
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, IOUtils.getContentDispositionHeaderValue("attachment", zipFileName));
        response.setContentType("application/zip");
        try
        {
            // Streaming straight into response.
            this.sharedResourceFileSystemService_.downloadZipFile(connection, path, items, response.getOutputStream());
        }
        catch (IOException e)
        {
            throw new FMEServerException(e.getLocalizedMessage());
        }
    }

    /**
     * GET call for /downloadzip handler, kept for backward compatibility
     *
     * @param connection  Resource connection name
     * @param path        The path to file to download
     * @param items       List of files to download, under the source path, as a zip file
     * @param zipFileName Name of downloaded zip file
     * @param response    Response object
     * @throws FMEServerException If the operation cannot be performed
     */
    @GetMapping(value = "/downloadzip",
            produces = "application/zip")
    @ApiIgnore
    public void getDownloadZip(@PathVariable String connection,
                               @RequestParam String path,
                               @RequestParam List<String> items,
                               @RequestParam(value = "zipFileName", defaultValue = "resources.zip") String zipFileName,
                               HttpServletResponse response) throws FMEServerException
    {
        // The GET variant delegates to the POST handler, so both verbs share the same
        // authorization, batch check and name processing. @ApiIgnore keeps it out of the generated
        // API docs.
        postDownloadZip(connection, path, items, zipFileName, response);
    }

    /**
     * Turns a client-supplied zip name into a bare file name that always ends in ".zip". An empty
     * result falls back to "resources.zip".
     */
    private String processZipFileName(String zipFileName)
    {
        // Removes every forward slash and backslash so the name cannot carry path segments into
        // the Content-Disposition header. For example, "a/b\\c.zip" becomes "abc.zip", and "/"
        // becomes empty and falls back to the default.
        zipFileName = zipFileName.replaceAll("[/\\\\]", "");
        if (StringUtils.isEmpty(zipFileName))
        {
            // This default matches the request parameter's default, so an empty or slash-only name
            // behaves as if none was given.
            zipFileName = "resources.zip";
        }
        else if (!zipFileName.endsWith(".zip"))
        {
            // The suffix check is case-sensitive, so "reports" becomes "reports.zip", while
            // "x.ZIP" becomes "x.ZIP.zip".
            zipFileName += ".zip";
        }
        return zipFileName;
    }

    /**
     * Shared by every batch endpoint (remove, copy, move, zip download). It enforces between 1 and
     * 500 items and throws UNPROCESSABLE_REQUEST otherwise.
     */
    private void ensureValidItemBatchSize(List<String> batch) throws FMEServerException
    {
        // Both a missing list and an empty list fail with UNPROCESSABLE_REQUEST using message
        // 417026.
        if (batch == null || batch.isEmpty())
        {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(MessageConstants.kResSharedResItemBatchNotSupplied, new Object[0]));
        }
        // The limit is inclusive: 500 items pass and 501 fail with message 417027.
        if (batch.size() > 500)
        {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(MessageConstants.kResSharedResItemBatchExceedLimit, new Object[0]));
        }
    }
}
