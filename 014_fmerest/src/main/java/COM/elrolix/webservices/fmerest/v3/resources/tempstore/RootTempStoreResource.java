/*
 * Accepts a raw octet-stream upload for a namespace and file name and stores it as a temporary
 * file. Both path values are checked as file names first, and only then does the injected
 * TempStoreManager hand out a TempUniqueResource for them. The request body is streamed into that
 * resource's file, and a TempUniqueResourceWrapper describing the resource is returned as JSON.
 * The container injects the manager per request through @Context, so this class holds no state of
 * its own between uploads.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tempstore;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.upload.temp.TTLUniqueResource;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.TempUniqueResource;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.tempstore.beans.TempUniqueResourceWrapper;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;

/**
 * Resource that handles a request to /v3/tempstore.
 */
@Api(
        value = "/tempstore",
        description = "Temporary Storage Manager",
        position = 99
)
@Path("/tempstore")
public class RootTempStoreResource {

    /**
     * Injected by the JAX-RS container. upload asks it, per request, for the resource whose file
     * receives the uploaded bytes.
     */
    @Context
    private TempStoreManager tempstore;

    @Context
    private ServletContext sctx;

    /**
     * The steps in upload run in a fixed order: validate, acquire a resource, copy, respond.
     * Validation comes first because namespace and file become parts of a file-system path, and
     * assertValid stops the request before any resource is acquired or written; the declared
     * responses map that failure to 422. A failed copy propagates its IOException to the caller
     * after the output stream has been closed.
     */
    @POST
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/{namespace}/{file}")
    @ApiOperation(
            value = "Upload Temporary File",
            notes = "Uploads a file and assigns it to a temporary location.  Both the namespace name and file name " +
                    "must contain only valid file-system characters.",
            response = TempUniqueResourceWrapper.class
    )
    @ApiResponses({
            @ApiResponse(
                    code = 200,
                    message = "Success.  The file was created and information about it is rendered in the response.",
                    response = TTLUniqueResource.class
            ),
            @ApiResponse(
                    code = 422,
                    message = "Some or all of the input parameters are invalid.",
                    response = ValidationResponseNode.class
            )
    })
    public Response upload(
            @ApiParam(value = "The namespace name within which to organize this temporary file.  This must contain " +
                    "only valid file-system characters.")
            @PathParam("namespace")
            String namespace,

            @ApiParam(value = "The name of the temporary file to create.  This must contain only valid file-system " +
                    "characters.")
            @PathParam("file")
            String filename,

            @ApiParam(value = "The raw file data to send", required = true)
            InputStream in,

            @Context
            Validators vdtor
    ) throws IOException, FMEServerException {
        // Validate the namespace name and filename since they will be used directly in filesystem paths
        vdtor.filename("namespace", namespace)
                .filename("file", filename)
                .assertValid();

        // Find out where we are going to store the file
        final TempUniqueResource resource = tempstore.acquireResource(namespace, filename);

        // try-with-resources closes the FileOutputStream whether the copy succeeds or throws.
        // Without it, a failed copy would leave the file handle open. IOUtils.copyLarge copies
        // until the end of the input and counts bytes in a long, so bodies larger than 2 GB are
        // copied whole.
        try (final OutputStream out = new FileOutputStream(resource.getFile())) {

            // Copy the raw data sent to us
            IOUtils.copyLarge(in, out);
        }

        // The response is built after the output stream has closed. The wrapper reads the resource
        // when it is marshalled, so the size it reports is taken after all bytes are written.
        return Response.ok(TempUniqueResourceWrapper.create(resource)).build();
    }
}
