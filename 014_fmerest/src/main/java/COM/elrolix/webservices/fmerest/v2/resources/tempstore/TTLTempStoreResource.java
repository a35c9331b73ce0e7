/*
 * Writes request bodies into temporary files that have a time-to-live. upload asks the injected
 * TTLTempStoreManager for a new resource, and replace asks it to replace an indexed one. Both
 * validate their parameters first, using ttl bounds from the configuration loaded in init, and
 * then stream the raw body into the resource's file. Each returns the resource wrapped as a bean.
 * init has to run before any request, because both methods read configuration.
 */
package COM.elrolix.webservices.fmerest.v2.resources.tempstore;

import COM.elrolix.web.upload.temp.TTLConfiguration;
import COM.elrolix.web.upload.temp.TTLUniqueResource;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.tempstore.beans.TTLUniqueResourceWrapper;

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

/**
 * Operations for the time-to-live sub-resource.
 */
@Api(value="", description="TTL Temporary Storage")
public class TTLTempStoreResource {

    @Context private TTLTempStoreManager tempstore;
    @Context private ServletContext sctx;

    /**
     * Set once in init and read by both methods for the ttl bounds ttl0 and ttlN.
     */
    private TTLConfiguration configuration;

    /**
     * Runs after injection, so sctx is available here; configuration would stay null, and the
     * validation chain would fail on configuration.ttl0, if this step were skipped.
     */
    @PostConstruct void init() {

        configuration = TTLConfiguration.getInstance(sctx);
    }

    @POST
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Path("/{namespace}/{file}")
    @ApiOperation(
        value="Upload Temporary File",
        notes=
            "Uploads a file and assigns it to a temporary location with a set time-to-live."+
            "  The time-to-live value must reside between 100 and 1800000 milliseconds and both the "+
            "namespace name and file name must contain only valid file-system characters.",
        response=TTLUniqueResourceWrapper.class)
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Success.  The file was created and "+
                                           "information about it is rendered in the response.",
                                           response=TTLUniqueResource.class),
        @ApiResponse(code = 400, message = "The ttl parameter was invalid, must be numeric.",
                                           response=ParameterResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.",
                                           response=ValidationResponseNode.class)}
    )
    public Response upload(
        @ApiParam(value="The namespace name within which to organize this temporary file."+
                        "  This must contain only valid file-system characters.")
        @PathParam("namespace") String namespace,
        @ApiParam(value="The name of the temporary file to create."+
                        "  This must contain only valid file-system characters.")
        @PathParam("file") String filename,
        @ApiParam(required=true,
                  value="Time to live in milliseconds, after which the file will be "+
                        "automatically removed.  The time-to-live value must reside "+
                        "between 100 and 1800000 milliseconds."
        )
        @QueryParam("ttl") Long ttl,
        @ApiParam(required=true,value="The raw file data to send")
        InputStream in,
        @Context Validators vdtor) throws IOException {

        // Every check is queued on the chain, and assertValid acts on them before the manager is
        // called. With the documented range of 100 to 1800000 ms, a ttl of 50 fails the between
        // check.
        vdtor.
            between(   "ttl",      ttl,      configuration.ttl0,      configuration.ttlN).
            filename(  "namespace",namespace).
            filename(  "file",     filename).
            assertValid();

        // The manager's result is cast because getFile on TTLUniqueResource is needed to find
        // where the body is written.
        TTLUniqueResource

            resource=(TTLUniqueResource)tempstore.acquireResource(namespace,filename,ttl);

        // Starts as null so the finally block can still run if the FileOutputStream constructor
        // throws; closeQuietly accepts a null stream.
        OutputStream

            out=null;

        try {

            // FileOutputStream truncates any existing content of the file before writing.
            out=new FileOutputStream(resource.getFile());

            // copyLarge copies through a buffer until end of stream, so the body is never held in
            // memory all at once.
            IOUtils.copyLarge(in,out);
        }
        finally {

            // Only the output stream is closed here, and close errors are swallowed; the request
            // stream is left open.
            IOUtils.closeQuietly(out);
        }

        return Response.ok(TTLUniqueResourceWrapper.create(resource)).build();
    }

    @PUT
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Path("/{namespace}/{file}/{index}")
    @ApiOperation(
        value="Replace Temporary File",
        notes=
            "Uploads and/or replaces an existing temporary file with a set time-to-live."+
            "  The time-to-live value must reside between 100 and 1800000 milliseconds and both the "+
            "namespace name and file name must contain only valid file-system characters.",
        response=TTLUniqueResourceWrapper.class)
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Success.  The file was replaced and "+
                                           "information about it is rendered in the response.",
                                           response=TTLUniqueResource.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.",
                                           response=ValidationResponseNode.class),
        @ApiResponse(code = 400, message = "The index or ttl parameter was invalid, must be numeric.",
                                           response=ParameterResponseNode.class)}
    )
    public Response replace(
        @ApiParam(value="The namespace name within which to organize this temporary file."+
                        "  This must contain only valid file-system characters.")
        @PathParam("namespace") String namespace,
        @ApiParam(value="The name of the temporary file to create."+
                        "  This must contain only valid file-system characters.")
        @PathParam("file") String filename,
        @ApiParam(value="The index of the temporary file to replace.  This must be greater "+
                  "than zero.")
        @PathParam("index") Long index,
        @ApiParam(required=true,
                  value="Time to live in milliseconds, after which the file will be "+
                        "automatically removed.  The time-to-live value must reside "+
                        "between 100 and 1800000 milliseconds."
        )
        @QueryParam("ttl") Long ttl,
        @ApiParam(required=true,value="The raw file data to send") InputStream in,
        @Context Validators vdtor) throws IOException {

        // Same checks as upload plus positive on index, so an index of 0 or any negative value is
        // rejected.
        vdtor.
            between(   "ttl",       ttl,      configuration.ttl0, configuration.ttlN).
            positive(  "index",     index).
            filename(  "namespace", namespace).
            filename(  "file",      filename).
            assertValid();

        // index is unboxed here, after the chain has checked it.
        TTLUniqueResource

            resource=(TTLUniqueResource)tempstore.replaceResource(namespace,filename,index.longValue(),ttl);

        OutputStream

            out=null;

        try {

            // The replaced file's previous contents are discarded, since opening the stream
            // truncates the file.
            out=new FileOutputStream(resource.getFile());

            IOUtils.copyLarge(in,out);
        }
        finally {

            IOUtils.closeQuietly(out);
        }

        // The response describes the replaced resource, as upload's does for a new one.
        return Response.ok(TTLUniqueResourceWrapper.create(resource)).build();
    }
}
