/*
 * Exposes file operations on named resource connections under /resources: reading metadata,
 * downloading single files or zip archives, creating directories, uploading, deleting, copying,
 * moving and renaming. Each handler, directly or through the handler it forwards to, first
 * authenticates the request with the shared AuthenticationManager. It then checks "sharedresource"
 * permissions for the connection with the authorization provider, and only then calls
 * SharedResourceFileSystemService. Batch handlers validate the item count before any file work.
 * They then handle items one at a time, recording each outcome in a MultiStatusResponseBuilder, so
 * one failing item does not stop the rest. The four fields are set once in the constructor and
 * shared by all requests, so handlers keep no per-request state in them.
 */
package COM.elrolix.webservices.fmerest4.resources.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.security.IFMEAuthorizationProvider;
import COM.elrolix.fmeserver.security.module.AuthenticationManager;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.models.AbstractOperationStatus;
import COM.elrolix.webservices.fmerest4.common.models.Disposition;
import COM.elrolix.webservices.fmerest4.common.models.MultiStatusResponseBuilder;
import COM.elrolix.webservices.fmerest4.common.utils.AuthenticationUtils;
import COM.elrolix.webservices.fmerest4.common.utils.AuthorizationUtils;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResourceFileInfo;
import COM.elrolix.webservices.fmerest4.resources.services.SharedResourceFileSystemService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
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
 * Every endpoint path is relative to the /resources mapping, and the connection name always comes
 * from the {connection} path segment.
 */
@RestController
@RequestMapping("/resources")
@Api(value = "resources", description = "Resource Manager", tags = {"resources"})
public class FileSystemController {
  // Used by every handler to turn the incoming servlet request into an identity before any
  // permission check.
  private final AuthenticationManager authenticationManager_;
  // Decides whether an identity holds a given permission on a "sharedresource" connection; each
  // authorize call throws if the check fails, so later lines only run for permitted callers.
  private final IFMEAuthorizationProvider authorizationProvider_;
  // Passed to the authentication and authorization helpers for logging, and used directly to look
  // up localized error messages by numeric id.
  private final MessageLogger logger_;
  // Performs the real file-system work; the controller only handles security, validation and the
  // shape of the HTTP response.
  private final SharedResourceFileSystemService sharedResourceFileSystemService_;

  // All dependencies are supplied by the caller, which in a Spring controller is usually the
  // container. No null checks are made, so a missing dependency only fails when a handler first
  // uses it.
  public FileSystemController(AuthenticationManager authenticationManager,
      IFMEAuthorizationProvider authorizationProvider, MessageLogger messageLogger,
      SharedResourceFileSystemService sharedResourceFileSystemService) {
    authenticationManager_ = authenticationManager;
    authorizationProvider_ = authorizationProvider;
    logger_ = messageLogger;
    sharedResourceFileSystemService_ = sharedResourceFileSystemService;
  }

  /**
   * Return file or directory metadata for the specified path
   */
  @ApiOperation(value = "Retrieve file or directory metadata",
      notes = "Retrieves metadata for a directory or regular file.",
      response = SharedResourceFileInfo.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Success. The file or directory metadata is rendered in the response body."),
      @ApiResponse(code = 404, message = "The resource connection or path does not exist.")})
  @GetMapping(value = "/connections/{connection}/info", produces = MediaType.APPLICATION_JSON_VALUE)
  public SharedResourceFileInfo getMetadata(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable String connection,
      @ApiParam(
          value = "Path, relative to the resource connection (for example, /foo/bar/test.file).",
          required = true) @RequestParam final String path, HttpServletRequest request)
      throws FMEServerException {
    // Authentication must come first because authorization needs the resulting identity.
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // Listing metadata needs only the SR_LIST permission on the named connection.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", connection,
        "SR_LIST", logger_);
    // The returned object becomes the JSON body. A missing connection or path surfaces as an
    // exception thrown by the service.
    return sharedResourceFileSystemService_.listFileInfo(connection, path);
  }

  /**
   * Returns file inline or attachment
   */
  @ApiOperation(value = "Download file", notes = "Downloads a file from a resource connection.")
  @ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The file is downloaded."),
      @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
      @ApiResponse(code = 409,
          message = "The resource connection is not a type of resource that can be downloaded.")})
  @GetMapping(value = "/connections/{connection}/download",
      produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
  public void downloadFile(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable String connection,
      @ApiParam(
          value = "Path, relative to the resource connection (for example, /foo/bar/test.file).",
          required = true) @RequestParam final String path,
      @ApiParam(
          value = "Specifies how to retrieve the resource using the 'Content-Disposition' header.  This parameter is only relevant for some REST clients (primarily web browsers).  If no disposition is selected, then a header is not set.") @RequestParam(
              required = false) final Disposition disposition,
      HttpServletRequest request, HttpServletResponse response) throws FMEServerException {
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // SR_DOWNLOAD is required here; the POST download variant reuses this check by calling this
    // method.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", connection,
        "SR_DOWNLOAD", logger_);

    // The metadata is fetched before anything is written, so the type check and the Content-Length
    // header can be applied while the response can still be changed.
    final SharedResourceFileInfo fileInfo =
        sharedResourceFileSystemService_.getFileInfo(connection, path);
    // Only entries whose type is exactly "FILE" can be streamed. A directory or any other type is
    // rejected with CONFLICT and a message that includes the entry name, before any header is set.
    if (!fileInfo.type.equals("FILE"))
      throw new FMEServerException(FMEServerException.FMEServerExceptionType.CONFLICT,
          logger_.getMessage(417021, fileInfo.name));
    // The media type is derived from the requested path, not from the stored metadata.
    final MediaType mimeType = IOUtils.getContentType(path);
    // The Content-Disposition header is optional. It is set only when the client passes a
    // disposition, whose string form and the file name build the header value.
    if (disposition != null)
      response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
          IOUtils.getContentDispositionHeaderValue(disposition.toString(), fileInfo.name));
    // Headers must be set before the body is streamed, because servlet headers cannot change once
    // the response is committed.
    response.setHeader(HttpHeaders.CONTENT_LENGTH, Long.toString(Long.valueOf(fileInfo.size)));
    response.setContentType(mimeType.toString());
    try {
      // The service writes the file bytes straight into the servlet output stream, so the body is
      // not buffered in this controller.
      sharedResourceFileSystemService_.download(connection, path, response.getOutputStream());
    } catch (IOException e) {
      // An I/O failure during streaming is rethrown as an FMEServerException with the I/O message
      // but no explicit type. Part of the file may already have been sent by then.
      throw new FMEServerException(e.getLocalizedMessage());
    }
  }

  /**
   * To create directory
   */
  @ApiOperation(value = "Create a directory",
      notes = "Creates a directory on the resource connection.")
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
      @ApiResponse(code = 409,
          message = "The directory already exists or there was a general filesystem failure creating the directory."),
      @ApiResponse(code = 201,
          message = "Success.  The directory was created.  A URI and information about the directory are rendered in the response.")})
  @PostMapping(value = "/connections/{connection}/directory",
      consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
  public ResponseEntity createDir(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable String connection,
      @ApiParam(value = "Name of the directory to create.",
          required = true) @RequestParam final String directoryname,
      @ApiParam(
          value = "Path, relative to the resource connection (for example, /foo/bar/test.file).",
          required = true) @RequestParam final String path, HttpServletRequest request)
      throws FMEServerException {
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // Creating a directory requires SR_MAKE on the connection.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", connection,
        "SR_MAKE", logger_);

    // The new directory is named directoryname and created inside path; an existing directory or a
    // bad path surfaces as an exception from the service.
    final SharedResourceFileInfo fileInfo =
        sharedResourceFileSystemService_.makeDirectory(connection, path, directoryname);
    // The Location header URI is built from the parent path and the new name. The response is 201
    // Created, with the directory metadata as its body.
    final URI resourceLocation = IOUtils.resourceLocationForFolder(path, directoryname);
    return ResponseEntity.created(resourceLocation).body(fileInfo);
  }

  /**
   * Uploads one or more files to a resource connection.
   */
  @ApiOperation(value = "Upload files",
      notes = "Uploads files to the resource connection.  Each multipart part contains the file contents and each multipart part specifies the filename in its 'Content-Disposition' header. Relative path names are permitted in the content-disposition header filename field, and files will be placed within these sub-directories.",
      response = AbstractOperationStatus.class, responseContainer = "List")
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
      @ApiResponse(code = 422, message = "File name was invalid or not specified."),
      @ApiResponse(code = 409,
          message = "Attempted to upload to a location that is not a directory."),
      @ApiResponse(code = 207,
          message = "The response body contains information about the result of the upload operation, indicating success or error status for each file."),
      @ApiResponse(code = 200, message = "All files were uploaded successfully.")})
  @PostMapping(value = "/connections/{connection}/upload",
      consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
  public ResponseEntity upload(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable String connection,
      @RequestParam("file") MultipartFile[] files,
      @ApiParam(
          value = "Whether to overwrite files of the same name if they exist.") @RequestParam(
              defaultValue = "false") boolean overwrite,
      @ApiParam(
          value = "Path, relative to the resource connection (for example, /foo/bar/test.file).",
          required = true) @RequestParam final String path, HttpServletRequest request)
      throws FMEServerException {
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // Permission is checked once for the whole upload, not per file, so one denied check rejects
    // every file.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", connection,
        "SR_UPLOAD", logger_);

    // Collects a success or failure entry for each file so the response can report mixed results.
    final MultiStatusResponseBuilder responseBuilder = new MultiStatusResponseBuilder();
    // No batch-size limit is applied to uploads. An empty array skips the loop and builds a
    // response with no entries.
    for (MultipartFile file : files) {
      // The client-supplied name is passed on unchanged, including any relative directory parts
      // the API notes allow.
      final String fileName = file.getOriginalFilename();
      // The try-with-resources block closes each part's stream after its upload, whether the
      // upload succeeded or threw.
      try (InputStream inputStream = file.getInputStream();) {
        SharedResourceFileInfo uploadedFileInfo = sharedResourceFileSystemService_
            .uploadFile(connection, path, fileName, overwrite, inputStream);
        responseBuilder.addSuccess(fileName, uploadedFileInfo);
      } catch (IOException ioException) {
        // An I/O failure is recorded as CONFLICT for this file only, and the loop moves on to the
        // next file.
        responseBuilder.addFailure(fileName, HttpStatus.CONFLICT,
            ioException.getLocalizedMessage());
      } catch (FMEServerException fmeServerEx) {
        // Service errors keep their own status through the builder. Any unchecked exception
        // instead leaves the loop, and files already uploaded stay in place.
        responseBuilder.addFMEServerException(fileName, fmeServerEx);
      }
    }
    // The status and body are decided by the builder from the outcomes recorded above.
    return responseBuilder.buildResponse();
  }

  /**
   * Deleting file/directory
   */
  @ApiOperation(value = "Remove a file or directory",
      notes = "Removes a file or directory from the resource connection.")
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
      @ApiResponse(code = 204,
          message = "Success.  The file / directory was removed. The response body is empty.")})
  @DeleteMapping(value = "/connections/{connection}/item")
  public ResponseEntity remove(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable String connection,
      @ApiParam(
          value = "Path, relative to the resource connection (for example, /foo/bar/test.file).",
          required = true) @RequestParam String path, HttpServletRequest request)
      throws FMEServerException {
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // Deleting a single item requires SR_DELETE on the connection.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", connection,
        "SR_DELETE", logger_);

    // Unlike the batch form, a failure here is not collected and propagates out of the method.
    sharedResourceFileSystemService_.delete(connection, path);
    // A successful delete returns 204 with an empty body.
    return ResponseEntity.noContent().build();
  }

  /**
   * Deleting multiple files/directories
   */
  @ApiOperation(value = "Remove files or directories",
      notes = "Removes multiple files or directories from the resource connection.")
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
      @ApiResponse(code = 207,
          message = "The response body contains information about the result of the remove operation, indicating success or error status for each item."),
      @ApiResponse(code = 204,
          message = "Success.  The files / directories were removed. The response body is empty.")})
  @DeleteMapping(value = "/connections/{connection}/items")
  public ResponseEntity removeBatch(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable String connection,
      @ApiParam(
          value = "Directory, relative to the resource connection (for example, /foo/bar).",
          required = true) @RequestParam String path,
      @ApiParam(value = "List of up to 1000 file or folder names to be removed.",
          required = true) @RequestParam List<String> items,
      HttpServletRequest request) throws FMEServerException {
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // Authorization runs before batch validation, so an unauthorized caller is refused even when
    // the item list is also invalid.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", connection,
        "SR_DELETE", logger_);

    // An empty, missing or oversized list is rejected before anything is deleted, so validation
    // never leaves a batch half-done.
    ensureValidItemBatchSize(items);

    MultiStatusResponseBuilder responseBuilder = new MultiStatusResponseBuilder();
    // Each item is a name inside path. Duplicates are not removed, so a name listed twice is
    // attempted twice.
    for (String item : items) {
      try {
        sharedResourceFileSystemService_.delete(connection, path, item);
        responseBuilder.addSuccess(item);
      } catch (FMEServerException ex) {
        // A failing item is recorded and the remaining items are still attempted.
        responseBuilder.addFMEServerException(item, ex);
      }
    }
    return responseBuilder.buildResponse();
  }

  /**
   * Copy files from one location to another in the same or another resource connection.
   */
  @ApiOperation(value = "Copy files to another location",
      notes = "Copies files from one location to another location on the same or another resource connection.")
  @ApiResponses(value = {
      @ApiResponse(code = 404,
          message = "The source/destination resource connection does not exist, or the source path does not exist."),
      @ApiResponse(code = 204,
          message = "Success.  The files were copied.  The response body is empty."),
      @ApiResponse(code = 207,
          message = "The response body contains information about the result of the copy operation, indicating success or error status for each item."),
      @ApiResponse(code = 422,
          message = "The copy operation is between different types of resource connections, or the copy operation is invalid.  The problem reason is rendered in the response body.")})
  @PostMapping(value = "/connections/{connection}/copy",
      consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
  public ResponseEntity copy(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable("connection") final String srcConnection,
      @ApiParam(
          value = "Source directory relative to the resource connection from which to recursively copy.",
          required = true) @RequestParam("path") final String srcPath,
      @ApiParam(value = "List of up to 1000 file or folder names to be copied.",
          required = true) @RequestParam("items") final List<String> items,
      @ApiParam(
          value = "Destination directory, relative to the same resource connection or another one specified, to copy the files to.",
          required = true) @RequestParam("destinationpath") final String dstPath,
      @ApiParam(
          value = "Name of the resource connection to receive the files") @RequestParam(
              value = "destinationresource",
              required = false) final String dstConnection,
      HttpServletRequest request) throws FMEServerException {
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // Reading from the source connection always needs SR_GET, whatever the destination is.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", srcConnection,
        "SR_GET", logger_);
    // SR_COPY is checked on just one connection. With destination "" or equal to the source "A",
    // it is checked on "A"; with destination "B", it is checked on "B".
    if (StringUtils.isEmpty(dstConnection) || dstConnection.equals(srcConnection)) {
      AuthorizationUtils.authorize(authorizationProvider_, identity,
          "sharedresource", srcConnection,
          "SR_COPY", logger_);
    } else {
      AuthorizationUtils.authorize(authorizationProvider_, identity,
          "sharedresource", dstConnection,
          "SR_COPY", logger_);
    }

    // The count check follows all permission checks and comes before any item is copied.
    ensureValidItemBatchSize(items);

    MultiStatusResponseBuilder responseBuilder = new MultiStatusResponseBuilder();
    for (String item : items) {
      try {
        // The item name is used as both the source and destination name, so copies keep their
        // names under dstPath. dstConnection is passed through even when null or empty.
        sharedResourceFileSystemService_.copy(srcConnection, srcPath, item, dstConnection, dstPath,
            item);
        responseBuilder.addSuccess(item);
      } catch (FMEServerException ex) {
        // A failed copy is recorded for that item and does not stop the others.
        responseBuilder.addFMEServerException(item, ex);
      }
    }
    return responseBuilder.buildResponse();
  }

  /**
   * Move files from one location to another in the same or another resource connection.
   */
  @ApiOperation(value = "Move files to another location",
      notes = "Moves files from one location to another location on the same or another resource connection.")
  @ApiResponses(value = {
      @ApiResponse(code = 404,
          message = "The source/destination resource connection does not exist, or the source path does not exist."),
      @ApiResponse(code = 204,
          message = "Success.  The files were moved.  The response body is empty."),
      @ApiResponse(code = 207,
          message = "The response body contains information about the result of the move operation, indicating success or error status for each item."),
      @ApiResponse(code = 422,
          message = "The move operation is between different types of resource connections, or the move operation is invalid.  The problem reason is rendered in the response body.")})
  @PostMapping(value = "/connections/{connection}/move",
      consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
  public ResponseEntity move(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable("connection") final String srcConnection,
      @ApiParam(
          value = "Source directory, relative to the resource connection, from which to move files.",
          required = true) @RequestParam("path") final String srcPath,
      @ApiParam(value = "List of up to 1000 file or folder names to be moved.",
          required = true) @RequestParam("items") final List<String> items,
      @ApiParam(
          value = "Destination directory, relative to the same resource connection or another one specified, to move the files to.",
          required = true) @RequestParam("destinationpath") final String dstPath,
      @ApiParam(
          value = "Name of the resource connection to receive files") @RequestParam(
              value = "destinationresource",
              required = false) final String dstConnection,
      HttpServletRequest request) throws FMEServerException {
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // Moving reads items from the source, so SR_GET on the source is required first.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", srcConnection,
        "SR_GET", logger_);
    // Items leave the source after a move, so SR_DELETE on the source is also required.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", srcConnection,
        "SR_DELETE", logger_);
    // SR_MOVE follows the same choice as copy: the source connection when no different destination
    // is given, otherwise only the destination connection.
    if (StringUtils.isEmpty(dstConnection) || dstConnection.equals(srcConnection)) {
      AuthorizationUtils.authorize(authorizationProvider_, identity,
          "sharedresource", srcConnection,
          "SR_MOVE", logger_);
    } else {
      AuthorizationUtils.authorize(authorizationProvider_, identity,
          "sharedresource", dstConnection,
          "SR_MOVE", logger_);
    }

    // Validation runs only after all three permission checks pass.
    ensureValidItemBatchSize(items);

    MultiStatusResponseBuilder responseBuilder = new MultiStatusResponseBuilder();
    for (String item : items) {
      try {
        // Each item keeps its name at the destination, because the same value is passed as both
        // old and new name.
        sharedResourceFileSystemService_.move(srcConnection, srcPath, item, dstConnection, dstPath,
            item);
        responseBuilder.addSuccess(item);
      } catch (FMEServerException ex) {
        // One item's failure is recorded and the loop goes on, so a batch can finish partly moved.
        responseBuilder.addFMEServerException(item, ex);
      }
    }
    return responseBuilder.buildResponse();
  }

  /**
   * To rename file or directory
   */
  @ApiOperation(value = "Rename a file or directory", notes = "Renames a file or directory.")
  @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The resource connection does not exist, or path does not exist."),
      @ApiResponse(code = 204, message = "Success.  The file was renamed.  The response body is empty.")})
  @PostMapping(value = "/connections/{connection}/rename",
      consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
  public ResponseEntity rename(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable String connection,
      @ApiParam(
          value = "Directory, relative to the resource connection (for example, /foo/bar).",
          required = true) @RequestParam String path,
      @ApiParam(value = "File or folder to be renamed.",
          required = true) @RequestParam String currentName,
      @ApiParam(value = "New name of the file or folder.",
          required = true) @RequestParam final String newName,
      HttpServletRequest request) throws FMEServerException {
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // Renaming needs both SR_DELETE and SR_MOVE on the same connection; either failing check stops
    // the request before the service is called.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", connection,
        "SR_DELETE", logger_);
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", connection,
        "SR_MOVE", logger_);

    // currentName and newName are both names inside the directory path. On success the handler
    // returns 204 with an empty body.
    sharedResourceFileSystemService_.rename(connection, path, currentName, newName);
    return ResponseEntity.noContent().build();
  }

  /**
   * Returns file inline or attachment
   */
  @ApiOperation(value = "Download file",
      notes = "Downloads a file from a resource connection either as an inline resource or as an attachment.  The 'disposition' parameter is only relevant for some REST clients.  In particular, Internet Explorer behaves poorly without an attachment disposition header. This web page will only display the response body instead of downloading the file, so REST clients should inspect the Content-Disposition header and handle the download.")
  @ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The file is downloaded."),
      @ApiResponse(code = 404, message = "The resource connection or path does not exist."),
      @ApiResponse(code = 409,
          message = "The resource connection is not a type of resource that can be downloaded.")})
  @PostMapping(value = "/connections/{connection}/download",
      consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
      produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
  public void postDownload(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable String connection,
      @ApiParam(
          value = "Path, relative to the resource connection (for example, /foo/bar/test.file).",
          required = true) @RequestParam String path,
      @ApiParam(
          value = "Specifies how to retrieve the resource using the 'Content-Disposition' header.  This parameter is only relevant for some REST clients (primarily web browsers).  If no disposition is selected, then a header is not set.") @RequestParam(
              required = false) Disposition disposition,
      HttpServletRequest request, HttpServletResponse response) throws FMEServerException {
    // The POST form delegates to the GET handler with form parameters, so it gets the same
    // authentication, SR_DOWNLOAD check, type check and headers.
    this.downloadFile(connection, path, disposition, request, response);
  }

  /**
   * Returns one or more files in a zip compression of the folder they are located in
   */
  @ApiOperation(value = "Download zip file",
      notes = "Downloads one or more files from a resource connection either as an attachment.  If more than one file is selected, the specified files will be downloaded as a single zip file. This web page will only display the response body instead of downloading the file, so REST clients should inspect the Content-Disposition header and handle the download.")
  @ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The file is downloaded."),
      @ApiResponse(code = 404, message = "The resource connection or directory does not exist."),
      @ApiResponse(code = 409,
          message = "The resource connection is not a type of resource that can be downloaded.")})
  @PostMapping(value = "/connections/{connection}/downloadzip",
      consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE,
      produces = "application/zip")
  public void postDownloadZip(
      @ApiParam(value = "Name of a resource connection.",
          required = true) @PathVariable String connection,
      @ApiParam(value = "Directory, relative to the resource connection (for example, /foo/bar/).",
          required = true) @RequestParam String path,
      @ApiParam(value = "List of up to 1000 file or folder names to be downloaded.",
          required = true) @RequestParam final List<String> items,
      @ApiParam(value = "Name of the downloaded zipped file. ",
          defaultValue = "resources.zip") @RequestParam(value = "zipFileName",
              defaultValue = "resources.zip") final String zipFileName,
      HttpServletRequest request, HttpServletResponse response) throws FMEServerException {
    final IFMEIdentity identity =
        AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
    // Zip downloads need SR_DOWNLOAD, checked once for all requested items.
    AuthorizationUtils.authorize(authorizationProvider_, identity,
        "sharedresource", connection,
        "SR_DOWNLOAD", logger_);

    // The item list must hold between 1 and 1000 names before any archive work starts.
    ensureValidItemBatchSize(items);

    // The client-chosen archive name is cleaned before reaching the service.
    String processedZipFileName = processZipFileName(zipFileName);
    try {
      // The whole servlet response is handed to the service, which writes the archive into it.
      sharedResourceFileSystemService_.downloadZipFile(connection, path, items,
          processedZipFileName, response);
    } catch (IOException e) {
      // I/O errors while building or sending the archive are rethrown as an FMEServerException
      // carrying the I/O message.
      throw new FMEServerException(e.getLocalizedMessage());
    }
  }

  /**
   * GET downloadzip implementation. </p>
   * Returns one or more files in a zip compression of the folder they are located in
   */
  @ApiIgnore
  @GetMapping(value = "/connections/{connection}/downloadzip", produces = "application/zip")
  public void getDownloadZip(@PathVariable String connection, @RequestParam String path,
      @RequestParam final List<String> items,
      @RequestParam(value = "zipFileName",
          defaultValue = "resources.zip") final String zipFileName,
      HttpServletRequest request, HttpServletResponse response) throws FMEServerException {
    // This GET form is hidden from the API docs. It forwards to the POST handler, so both share
    // one set of security and validation checks.
    postDownloadZip(connection, path, items, zipFileName, request, response);
  }

  // Every forward slash and backslash is removed from the name so it cannot carry directory parts.
  // For example, "a/b\\c" becomes "abc" and then "abc.zip". A name that is empty after stripping,
  // such as "//", falls back to "resources.zip".
  private String processZipFileName(String zipFileName) {
    zipFileName = zipFileName.replaceAll("[/\\\\]", "");
    if (StringUtils.isEmpty(zipFileName)) {
      return "resources.zip";
    }
    // The suffix test is case-sensitive, so "DATA.ZIP" becomes "DATA.ZIP.zip".
    if (!zipFileName.endsWith(".zip")) {
      return zipFileName + ".zip";
    }
    return zipFileName;
  }

  // Shared by the batch delete, copy, move and zip handlers. A null or empty list is refused with
  // UNPROCESSABLE_REQUEST.
  private void ensureValidItemBatchSize(List<String> batch) throws FMEServerException {
    if (batch == null || batch.isEmpty()) {
      throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
          logger_.getMessage(417026));
    }
    // Exactly 1000 items are allowed; 1001 or more are refused with UNPROCESSABLE_REQUEST and a
    // separate message id.
    if (batch.size() > 1000)
      throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
          logger_.getMessage(417027));
  }
}
