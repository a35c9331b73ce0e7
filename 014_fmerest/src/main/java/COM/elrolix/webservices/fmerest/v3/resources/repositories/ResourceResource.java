/*
 * Exposes the files attached to one item of a repository over REST: list them, delete one, replace
 * one, add many through a multipart upload or one through a raw octet stream, and download one.
 * Every write path first buffers the request stream into a temporary file via the
 * RepositoryTemporaryFileStore resolved from the request's ResourceContext. It then hands that
 * file's absolute path to repository.original. Download runs the other way: the server writes the
 * resource into a temporary file, which is then streamed back to the client. The repository and
 * item fields are not assigned in this class, so every method depends on them being set before it
 * is called.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories;

import static COM.elrolix.webservices.fmerest.v3.library.io.IOHelper.acquireFilename;
import static COM.elrolix.webservices.fmerest.v3.library.io.IOHelper.closeNoisily;
import static COM.elrolix.webservices.fmerest.v3.library.io.IOHelper.filename;
import static COM.elrolix.webservices.fmerest.v3.library.io.IOHelper.isValidFilename;
import static COM.elrolix.webservices.fmerest.v3.library.io.IOHelper.kConst_IllegalFilenameCharacters;
import static org.apache.commons.io.IOUtils.copyLarge;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.AbstractMultiStatusOperationNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ResourcesList;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.examples.RepositoryExampler;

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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Api(value = "", description = "Resources Resource")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class ResourceResource
{
  /**
   * Constructor.
   */
  public ResourceResource()
  {
  }
  
  // Fetches every resource of the item from the server, passing null as the second argument, and
  // wraps the result in a ResourcesList rendered with status 200.
  @ApiOperation(value = "Retrieve resources",
                notes = "Returns a list of resources associated with to a repository item.",
                responseContainer = "List",
                response = Resource.class,
                exampleGenerator = RepositoryExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code=HttpServletResponse.SC_NOT_FOUND, message = "The repository or item does not exist.", response = BaseResponseNode.class),
      @ApiResponse(code=HttpServletResponse.SC_OK, message = "Success.  The list of repository item resources is rendered in the response body.")
  })
  @GET
  public
  Response resources() throws FMEServerException
  {
    return Response.ok(ResourcesList.create(repository.original.getResources(item, null))).build();
  }
  
  // The server's removeResource reports success as a boolean; true yields an empty 204, and false
  // is turned into a NotFoundException that names the resource, the item and the repository.
  @ApiOperation(value = "Remove resource",
      notes = "Removes a resource from a repository item.",
      exampleGenerator = RepositoryExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code=HttpServletResponse.SC_NOT_FOUND, message = "The repository, item, or resource does not exist.", response = BaseResponseNode.class),
      @ApiResponse(code=HttpServletResponse.SC_NO_CONTENT, message = "Success.  The repository item resource was removed. The response body is empty.")
  })
  @DELETE
  @Path("/{resource}")
  public
  Response deleteResource(@ApiParam(value = "Name of the resource to remove from the repository item.")
                          @PathParam("resource") String sResourceName)
      throws FMEServerException
  {
    if ( repository.original.removeResource(item, sResourceName) )
    {
      return Response.noContent().build() ;
    }
    else
    {
      // The resource name is passed as the second argument, so it becomes the identifier reported
      // in the error response.
      throw new NotFoundException(MessageFormat.format("The repository item resource \"{0}\" does not belong to repository item \"{1}\" of \"{2}\"",
                                                       sResourceName, item, repository.getName()),
                                  sResourceName);
    }
  }

  // Replaces an existing resource by buffering the request body to a temporary file under the
  // resource's name, then asking the server to update the resource from that file's path.
  @ApiOperation(value = "Replace resource",
                notes = "Replaces a repository item resource with a new resource.",
                response = Resource.class,
                exampleGenerator = RepositoryExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code=HttpServletResponse.SC_NOT_FOUND, message = "The specified repository, item, or resource does not exist.", response = BaseResponseNode.class),
      @ApiResponse(code=HttpServletResponse.SC_OK, message = "Success.  The repository item resource was replaced and its details are rendered in the response body.")
  })
  @PUT
  @Path("/{resource}")
  @Consumes(MediaType.APPLICATION_OCTET_STREAM)
  public
  Response updateResource(@ApiParam(value = "Name of the resource being replaced.")
                          @PathParam("resource") String sResourceName,
                          @ApiParam(value = "The resource file contents.", required=true)
                          final InputStream stream)
      throws FMEServerException, IOException
  {
    try
    {
      final UniqueResource frsrc = store(stream, sResourceName);
      repository.original.updateResource(item, sResourceName, frsrc.getFile().getAbsolutePath());
    }
    finally
    {
      // The finally block closes the request stream whether store or updateResource succeeds or
      // throws, so an exception from either still reaches the caller after cleanup.
      closeNoisily(stream);
    }
    
    /*
     * Return the updated resource details.
     */
    return Response.ok(Resource.create(repository.original.getResource(item, sResourceName))).build();
  }
  
  // Handles a batch upload in which each body part is one resource. A failing part is recorded in
  // the MultiStatus and the loop moves on, so one bad file does not abort the others.
  @ApiOperation(value = "Add resources",
      notes = "Adds resources to a repository item.  Each multipart part contains the resource contents " +
              "and specifies the file name in its 'Content-Disposition' header.",
      responseContainer = "List",
      response = AbstractMultiStatusOperationNode.class,
      exampleGenerator = RepositoryExampler.class)
  @ApiResponses(value = {
   @ApiResponse(code=HttpServletResponse.SC_NOT_FOUND, message = "The repository or item does not exist.", response = BaseResponseNode.class),
   @ApiResponse(code = 207, message = "The response contains information about the upload operation, including a status to indicate whether each resource was uploaded successfully or not."),
   @ApiResponse(code = HttpServletResponse.SC_OK, message = "All resources were uploaded successfully for the repository item.")
  })
  @ApiImplicitParams(value = {@ApiImplicitParam(name = "body", value = "Set of resources to upload to the repository item.", required = true, cardinality = Cardinality.multiple, paramType = ParamType.file)})
  @POST
  @Consumes({MediaType.MULTIPART_FORM_DATA, "multipart/mixed"})
  public 
  Response addResources(MultiPart mpartmsg) 
    throws IOException
  {
    // Accumulates one outcome per part (success with details, invalid name, or I/O failure); the
    // final response is built from it after the loop.
    MultiStatus results = new MultiStatus();
    for ( BodyPart bp : mpartmsg.getBodyParts() )
    {
      /*
       * Buffer the file onto the local file system
       */
      /* The file name arrives as ISO-8859-1 bytes; re-decode it as UTF-8 */
      final String sRawFileName = bp.getContentDisposition().getFileName();
      // The container hands over the header's bytes as ISO-8859-1 characters, so the bytes are
      // recovered and decoded as UTF-8. For example, "é" sent as UTF-8 bytes C3 A9 first appears
      // as "Ã©" and becomes "é" again here. A missing name becomes "" so that the logging and
      // result calls below always have a string.
      String sFileName = (null == sRawFileName) ? "" : new String(sRawFileName.getBytes("iso-8859-1"), "UTF-8");
      final BodyPartEntity entity = (BodyPartEntity)bp.getEntity();
      final InputStream in = entity.getInputStream();
      try
      {
        /*
         * Ensure that the resource file is a valid filename and
         * does not contain illegal characters.
         */
        if ((null != sRawFileName) && isValidFilename(sFileName))
        {
          final UniqueResource frsrc = store(in, sFileName);
          repository.original.addResource(item, sFileName, frsrc.getFile().getAbsolutePath());
          results.addSuccess(sFileName, Resource.create(repository.original.getResource(item, sFileName)));
        }
        else
        {
          // The exception is caught a few lines below within the same iteration, so it only routes
          // the part into the invalid-name branch; it never leaves the method.
          throw new IllegalParameterException(
              MessageFormat.format("The resource name \"{0}\" must not contain any of the following " +
                                   "characters: {1}",
                                 sFileName,
                                 kConst_IllegalFilenameCharacters),
            "resource",
            sFileName);
        }
      }
      catch (IOException e)
      {
        // The log uses RepositoryResource's logger name, so these messages appear under that
        // class. An IOException from buffering or adding marks only this part as an I/O failure.
        Logger.getLogger(RepositoryResource.class.getName()).severe(MessageFormat.format("Failure uploading file ''{0}'': {1}", sFileName, e.getMessage()));
        results.addIOFailure(sFileName);
      }
      catch (IllegalParameterException e)
      {
        Logger.getLogger(RepositoryResource.class.getName()).severe(MessageFormat.format("Uploaded filename is illegal ''{0}''", sFileName));
        results.addInvalid(sFileName);
      }
      catch (FMEServerException e)
      {
        // A server error from addResource or from the follow-up getResource is reported as an I/O
        // failure. If getResource fails after addResource succeeded, the part is still listed as
        // failed.
        Logger.getLogger(RepositoryResource.class.getName()).severe(MessageFormat.format("Failure querying FME Server about resource file ''{0}'': {1}", sFileName, e.getMessage()));
        results.addIOFailure(sFileName);
      }
      finally
      {
        // The entity is closed in the finally block, so every part is released whatever the
        // outcome, including after the invalid-name path.
        closeNoisily(entity);
      }
    }
    
    // The MultiStatus decides the final status and body from the outcomes collected above.
    return results.spec().build();
  }
  
  // Uploads one resource whose name comes from the Content-Disposition header. Unlike the batch
  // upload, name errors are thrown out of the method rather than recorded, and success returns 201
  // with a Location URI and the resource details.
  @ApiOperation(value = "Add a resource",
      notes = "Uploads a single resource to a repository item.  The filename must be " +
              "specified in the 'Content-Disposition' header.",
      response = Resource.class,
      exampleGenerator = RepositoryExampler.class)
  @ApiResponses(value = {
   @ApiResponse(code=HttpServletResponse.SC_NOT_FOUND, message = "The repository or item does not exist.", response = BaseResponseNode.class),
   @ApiResponse(code=HttpServletResponse.SC_CONFLICT, message = "A resource with the same name already exists for this repository item.", response = ResourceCentricResponseNode.class),
   @ApiResponse(code=422, message = "The resource name contains invalid characters.", response = ParameterResponseNode.class),
   @ApiResponse(code = HttpServletResponse.SC_CREATED, message = "Success.  The resource was uploaded.  A URI and information about the resource is rendered in the response.")
  })
  @POST
  @Consumes(MediaType.APPLICATION_OCTET_STREAM)
  public 
  Response addResource(@ApiParam(value = "Identifies the resource being uploaded, specified as 'attachment; filename=\"< your file name >\"'.  " +
                                         "For example: 'Content-Disposition: attachment; filename=\"cadastral.shp\"'. For a filename with international characters, specify percent-encoded file name as " +
                                         "'attachment; filename*=< character encoding >'[ < language > ]'\"< your percent encoded file name >\"'. For example: 'attachment; filename*=UTF-8''\"%C3%85raksb%C3%B8.shp\"'.", required = true)
                       @HeaderParam("Content-Disposition") String sContentDisposition,
                       @ApiParam(value = "The raw resource file data to upload", required = true)
                       final InputStream stream)
    throws FMEServerException, IOException
  {
    // acquireFilename can yield null, which is checked below together with blank names.
    String sResourceName = acquireFilename(sContentDisposition);
    try
    {
      /*
       * Ensure that a valid filename was sent and that is does not 
       * consist of any illegal characters.
       */
      if ((null != sResourceName) && (!sResourceName.trim().isEmpty()))
      {
        if (isValidFilename(sResourceName))
        {
          final UniqueResource frsrc = store(stream, sResourceName);
          repository.original.addResource(item, sResourceName, frsrc.getFile().getAbsolutePath());
        }
        else
        {
          throw new IllegalParameterException(
              MessageFormat.format("The resource name \"{0}\" must not contain any of the following " +
                                   "characters: {1}",
                                   sResourceName,
                                   kConst_IllegalFilenameCharacters),
            "filename",
            sResourceName);
        }
      }
      else
      {
        // Both name errors are thrown inside the try, so the finally block still closes the unread
        // stream before the exception propagates.
        throw new IllegalParameterException("Resource name must be specified in the 'filename' matrix parameter", "filename");
      }
    }
    finally
    {
      /*
       * Clean up resources.
       */
      closeNoisily(stream);
    }
    
    // The Location URI is built by a URIBuilder resolved from the ResourceContext for the resource
    // name, and the body is re-read from the server after the add.
    return Response.created(context.getResource(URIBuilder.class).created(sResourceName).build())
                   .entity(Resource.create(repository.original.getResource(item, sResourceName))).build();
  }

  // Buffers the stream into a uniquely named temporary file and returns a handle whose file path
  // is given to the server. It does not close the stream; every caller closes it in its own
  // finally block.
  private 
  UniqueResource store(final InputStream in, final String sFileName) 
    throws IOException
  {
    return context.getResource(RepositoryTemporaryFileStore.class).dump(in, sFileName); 
  }
  
  // Downloads a resource by having the server copy it into a temporary file, then streaming that
  // file as the response body.
  @ApiOperation(value = "Download resource",
      notes = "Downloads a repository item resource. This web page will only display the response body instead " +
              "of downloading the file. REST clients must inspect the Content-Disposition header and handle " +
              "the download.",
      exampleGenerator = RepositoryExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code=HttpServletResponse.SC_NOT_FOUND, message = "The repository, item, or resource does not exist.", response = BaseResponseNode.class),
      @ApiResponse(code = HttpServletResponse.SC_OK, message = "Success.  The repository item resource is downloaded.")
  })
  @GET
  @Path("/{resource}")
  @Produces(MediaType.APPLICATION_OCTET_STREAM)
  public
  Response downloadResource(@ApiParam(value = "Name of the repository item resource to download.")
                            @PathParam("resource") String sResourceName,
                            @ApiParam("Specifies the response content-type.  Use this query parameter when it is not possible to control the response format " +
                                      "in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.")
                            @QueryParam("accept")
                            AcceptMIMEAdapterFilterV3.AcceptExtension format)
    throws IOException, FMEServerException
  {
    final RepositoryTemporaryFileStore repostore = context.getResource(RepositoryTemporaryFileStore.class);
    // The temporary file is acquired first because the server's getResource writes the resource
    // into the given path; a false result means the item has no such resource and becomes a 404.
    final UniqueResource frsrc = repostore.acquireResource("download-resource", sResourceName);
    if (!repository.original.getResource(item, sResourceName, frsrc.getFile().getAbsolutePath()))
      throw new NotFoundException(MessageFormat.format("The repository item resource \"{0}\" does not belong to repository item \"{1}\" of \"{2}\"",
                                                       sResourceName, item, repository.getName()), sResourceName);
    // The file is opened before the response is built, so a failure to open it surfaces now as an
    // IOException rather than during streaming.
    final FileInputStream fin = new FileInputStream(frsrc.getFile());
    return filename(
        sResourceName,
        Response.ok(new StreamingOutput() 
        {
          @Override
          public void write(OutputStream output) throws IOException, WebApplicationException
          {
            try
            {
              // copyLarge copies in buffered chunks and counts with a long, so files over 2 GB
              // stream without overflow. The finally block closes the file once the copy ends or
              // fails.
              copyLarge(fin, output);
            }
            finally
            {
              closeNoisily(fin);
            }
          }
        })).build();
  }
  
  /*
   * Instance Members
   */
  
  @Context private ResourceContext context;
  
  // The repository whose item is served; its original member is the server-side handle behind
  // every call, and getName is used only in error messages.
  ConstRepository repository;
  // The item name that every repository.original call is scoped to.
  String          item;
}
