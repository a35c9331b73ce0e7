/*
 * Handles uploading and replacing temporary files that expire after a time-to-live. Each request
 * first validates the ttl against the configured bounds and checks the namespace and file names.
 * It then obtains a resource from the injected TTLTempStoreManager, streams the request body into
 * that resource's file, and answers with a JSON description of it. upload acquires a new resource,
 * while replace addresses one by index. init must run before either method, because both read the
 * configuration it loads.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tempstore;

import COM.elrolix.web.upload.temp.TTLConfiguration;
import COM.elrolix.web.upload.temp.TTLUniqueResource;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.tempstore.beans.TTLUniqueResourceWrapper;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;

@Api(value = "", description = "TTL Temporary Storage")
public class TTLTempStoreResource
{
  /**
   * Injected manager that hands out the TTLUniqueResource whose file receives the data.
   */
  @Context
  private TTLTempStoreManager tempstore;
  @Context
  private ServletContext      sctx;

  /**
   * Loaded once in init from the servlet context. Its ttl0 and ttlN bound the ttl check in both
   * handlers.
   */
  private TTLConfiguration    configuration;

  /**
   * Runs after injection, so sctx is already set when the configuration is read.
   */
  @PostConstruct
  void init()
  {
    configuration = TTLConfiguration.getInstance(sctx);
  }

  @POST
  @Consumes(MediaType.APPLICATION_OCTET_STREAM)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/{namespace}/{file}")
  @ApiOperation(value = "Upload Temporary File", notes = "Uploads a file and assigns it to a temporary location with a set time-to-live.  The time-to-live value must reside between 100 and 1800000 milliseconds and both the namespace name and file name must contain only valid file-system characters.", response = TTLUniqueResourceWrapper.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Success.  The file was created and information about it is rendered in the response.", response = TTLUniqueResource.class),
      @ApiResponse(code = 400, message = "The ttl parameter was invalid, must be numeric.", response = ParameterResponseNode.class),
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class)
      })
  public
      Response
      upload(@ApiParam("The namespace name within which to organize this temporary file.  This must contain only valid file-system characters.") @PathParam(value = "namespace") String namespace,
             @ApiParam("The name of the temporary file to create.  This must contain only valid file-system characters.") @PathParam(value = "file") String filename,
             @ApiParam(required = true, value = "Time to live in milliseconds, after which the file will be automatically removed.  The time-to-live value must reside between 100 and 1800000 milliseconds.") @QueryParam(value = "ttl") Long ttl,
             @ApiParam(required = true, value = "The raw file data to send") InputStream in,
             @Context Validators vdtor) throws IOException
  {
    // All checks are chained and asserted before acquireResource, so bad input meets assertValid
    // before any temp resource is acquired. The ttl must lie between configuration.ttl0 and
    // configuration.ttlN, as judged by Validators.between.
    vdtor.between("ttl", ttl, configuration.ttl0, configuration.ttlN)
        .filename("namespace", namespace).filename("file", filename)
        .assertValid();

    // The result is cast to TTLUniqueResource for getFile. The resource exists before any content
    // is written to its file.
    TTLUniqueResource resource = (TTLUniqueResource)tempstore
        .acquireResource(namespace, filename, ttl);

    // Stays null until the stream opens, so the finally block can run whether or not
    // FileOutputStream was created.
    OutputStream out = null;
    try
    {
      // FileOutputStream truncates any existing file. copyLarge counts in a long, so bodies over 2
      // GB are copied whole. The request stream in is not closed here.
      out = new FileOutputStream(resource.getFile());
      IOUtils.copyLarge(in, out);
    }
    finally
    {
      // closeQuietly ignores null and swallows close errors, so a failed copy still propagates its
      // IOException, but a failed close does not.
      IOUtils.closeQuietly(out);
    }

    // Reached only after a complete copy, and the wrapper describes the same resource that
    // received the bytes.
    return Response.ok(TTLUniqueResourceWrapper.create(resource)).build();
  }

  @PUT
  @Consumes(MediaType.APPLICATION_OCTET_STREAM)
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/{namespace}/{file}/{index}")
  @ApiOperation(value = "Replace Temporary File", notes = "Uploads and/or replaces an existing temporary file with a set time-to-live.  The time-to-live value must reside between 100 and 1800000 milliseconds and both the namespace name and file name must contain only valid file-system characters.", response = TTLUniqueResourceWrapper.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Success.  The file was replaced and information about it is rendered in the response.", response = TTLUniqueResource.class),
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class), 
      @ApiResponse(code = 400, message = "The index or ttl parameter was invalid, must be numeric.", response = ParameterResponseNode.class)
      })
  public
      Response
      replace(@ApiParam("The namespace name within which to organize this temporary file.  This must contain only valid file-system characters.")
              @PathParam(value = "namespace")
              String namespace,

              @ApiParam("The name of the temporary file to create.  This must contain only valid file-system characters.")
              @PathParam(value = "file")
              String filename,

              @ApiParam("The index of the temporary file to replace.  This must be greater than zero.")
              @PathParam(value = "index")
              Long index,

              @ApiParam(required = true, value = "Time to live in milliseconds, after which the file will be automatically removed.  The time-to-live value must reside between 100 and 1800000 milliseconds.")
              @QueryParam(value = "ttl")
              Long ttl,

              @ApiParam(required = true, value = "The raw file data to send")
              InputStream in,

              @Context
              Validators vdtor) throws IOException
  {
    // Runs the same checks as upload plus positive on index, all before index.longValue() is
    // called below.
    vdtor.between("ttl", ttl, configuration.ttl0, configuration.ttlN)
        .positive("index", index).filename("namespace", namespace)
        .filename("file", filename).assertValid();

    // replaceResource receives the index as a primitive long. Because FileOutputStream truncates,
    // the copy that follows replaces the file's old content rather than appending to it.
    TTLUniqueResource resource = (TTLUniqueResource)tempstore
        .replaceResource(namespace, filename, index.longValue(), ttl);

    OutputStream out = null;
    try
    {
      out = new FileOutputStream(resource.getFile());
      IOUtils.copyLarge(in, out);
    }
    finally
    {
      IOUtils.closeQuietly(out);
    }

    return Response.ok(TTLUniqueResourceWrapper.create(resource)).build();
  }
}
