/*
 * Serves the server configuration REST endpoints: changing the public base URL, and managing
 * encryption through info, key file upload, download and generation, status, and reset. Each
 * handler delegates to the injected configuration connection. Key file transfers pass through
 * temporary files taken from a file store, which is obtained through the resource context. Upload,
 * generate and reset answer 202 Accepted, and the status endpoint reports on such a request.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.EncryptionInfo;
import COM.elrolix.webservices.fmerest.v3.resources.configuration.beans.EncryptionRequestStatus;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * Mounted at /configuration and producing and consuming JSON by default; individual methods
 * override the media types where they take form data or raw bytes.
 */
@Api(value = "/configuration", description = "FME Server Configuration", position = 99)
@Path("/configuration")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ConfigurationRootResource {

    /**
     * Connection to the server's configuration services; every endpoint goes through it.
     */
    @Context private ConfigConnection conn_;
    /**
     * Used to obtain the temporary file store for key file transfers.
     */
    @Context private ResourceContext context_;

    @ApiOperation(
        value = "Change Server Base URL",
        notes = "Updates the host and protocol used to access FME Server services.  This propagates changes "
                + "throughout FME Server that effectively changes the URL required to access any FME Server service to "
                + "reflect the host and protocol name specified in the URL."
    )
    @ApiResponses({
        @ApiResponse(code=422, message="The URL specified was not a well-formed URL.  Use the form \"< protocol >://<"
                                     + " host name >:[ port ]\""),
        @ApiResponse(code=501, message="The URL must contain only a host and/or port and protocol, but the user-info,"
                                     + " bookmark, path, and/or query-string was also specified.  These other URL "
                                     + "components are not supported by this API call."),
        @ApiResponse(code=200, message="Success.  The new host and protocol has been updated for all applicable FME "
                                     + "Server services.")
    })
    @Path("/baseurl")
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response baseURL(
        final @ApiParam(required=true, 
                        value="A URL specifying the host (optionally containing a port as well) and protocol to update"
                            + " FME Server.  This should conform to the format \"< protocol >://< host name >:[ port ]\"")
               @FormParam("value") URL url) throws FMEServerException {

        // All conditions must hold: a non-blank protocol and host, a PathObj count for the path
        // that is not above zero, and no query, fragment or user info. Each part is tested with
        // nonEmpty, so a whitespace-only part counts as absent. The port is not checked, so any
        // port passes. For example, protocol https with host fmehost and port 8443 passes, while
        // adding ?x=1 as a query fails.
        if ((url != null) && nonEmpty(url.getProtocol()) && nonEmpty(url.getHost()) 
        && (PathObj.of(url.getPath()).count <= 0) && !nonEmpty(url.getQuery()) 
        && !nonEmpty(url.getRef()) && !nonEmpty(url.getUserInfo())) {
            // The hostname reaches the server only after every check above has passed.
            conn_.updatePublicHostname(url);
            // Success returns 204 No Content with no body.
            return Response.noContent().build();
        } else {
            // A null URL also lands here and appears as "null" in the message.
            throw new UnsupportedOperationException(MessageFormat.format("The URL \"{0}\" is invalid because it contains URL components that are unsupported by this API call.  Specify a URL containing only a protocol and a host name.", url));
        }
    }
    
    @ApiOperation(value = "Retrieve information about encryption on FME Server",
            notes="Retrieve information about encryption on FME Server.",
            response=EncryptionInfo.class)
    @ApiResponses({
        @ApiResponse(code=200, message="Success. Information about FME Server encryption are rendered in the response.")
    })
    @GET
    @Path("/encryption/info")
    public Response getInfo()
            throws FMEServerException {
        
        // Combines the general encryption info and the key details from two separate connection
        // calls into one bean.
        EncryptionInfo info = new EncryptionInfo(conn_.getInfo(), conn_.getKeyInfos());
        return Response.ok(info).build();
    }
    
    @ApiOperation(value = "Upload a encryption key file", notes="Upload a encryption key file to FME Server.")
    @ApiResponses({
        @ApiResponse(code=202, message="Success. The encryption key file is uploaded. The request to modify the encryption keys has been accepted.")
    })
    @POST
    @Path("/encryption/keyfile")
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public Response uploadKeyFile(
            @ApiParam(value = "The encryption key file.", required=true) InputStream stream)
            throws FMEServerException, IOException {
        
        // The file store is obtained from the resource context on each call.
        ConfigurationTemporaryFileStore fstore = context_.getResource(ConfigurationTemporaryFileStore.class);
        // Naming the file with a random UUID gives each upload its own temporary file.
        UniqueResource frsrc = fstore.dump(stream, "keyfile", UUID.randomUUID().toString());
        // The connection receives only the absolute path of the dumped copy, not the request
        // stream.
        conn_.uploadKeyFile(frsrc.getFile().getAbsolutePath());
        // 202 means the change was accepted, not completed; its outcome is read through the status
        // endpoint.
        return Response.status(Response.Status.ACCEPTED).build();
    }
    
    @ApiOperation(value="Download the encryption key file",
            notes="Download the encryption key file. The encryption key file will be returned in the response. This web page will only display the response body instead of downloading the file. REST clients must inspect the Content-Disposition header and handle the download."
    )
    @ApiResponses({
        @ApiResponse(code=200, message="Success.  The encryption key file is returned.")
    })
    @GET
    @Path("/encryption/keyfile")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response syncBackup(
        final @ApiParam(value="Specifies the response content-type.  Use this query parameter "
                              +"when it is not possible to control the response format in the HTTP 'Accept' header. "
                              +"This query parameter is usually used to download a file without having to set the "
                              +"HTTP 'Accept' header.") 
                    @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format,
        final @Context URIBuilder uriib) throws IOException, FMEServerException {

        // A fixed download name, sent whatever the temporary file is called.
        final String fileName = "fme_server.jceks";

        final ConfigurationTemporaryFileStore configStore = context_.getResource(ConfigurationTemporaryFileStore.class);
        // Reserves a uniquely named temporary file for the server to write the key file into.
        final UniqueResource frsrc = configStore.acquireResource("keyfile", UUID.randomUUID().toString());
        // Runs before the response is built, so a failure here surfaces as an exception rather
        // than as a partial download.
        conn_.downloadKeyFile(frsrc.getFile().getAbsolutePath());

        // The stream handle is closed once the content has been written.
        final FileInputStream fin = new FileInputStream(frsrc.getFile());
        
        // IOHelper.filename attaches the download name to the response.
        return IOHelper.filename(fileName,
                                 Response.ok(new StreamingOutput() {
                    // Runs after the method returns, when the container writes the body; the
                    // stream opened above is copied in full and is closed in finally even if the
                    // copy fails.
                    @Override public void write(OutputStream output) throws IOException, WebApplicationException {
                        try {
                            IOUtils.copyLarge(fin, output);
                        } finally {
                            IOHelper.closeNoisily(fin);
                        }
                    }
                })).build();
    }
    
    @ApiOperation(value="Generates a new encryption key file", notes="Generates a new encryption key file. Generated keys will be merged with existing key file.")
    @ApiResponses({
        @ApiResponse(code=202, message="Success. The request to generate new encryption key has been accepted.")
    })
    @POST
    @Path("/encryption/keyfile/generate")
    public Response generateKey() throws FMEServerException {
        // Returns once the connection accepts the request; the status endpoint then reports
        // progress.
        conn_.generateKey();
        return Response.status(Response.Status.ACCEPTED).build();
    }
    
    @ApiOperation(value = "Retrieve the status of a encryption key file upload or generate",
            notes="Retrieve the status of a encryption key file upload or generate.",
            response=EncryptionRequestStatus.class)
    @ApiResponses({
        @ApiResponse(code=200, message="Success. The status of encryption key file upload or generate is rendered in the response.")
    })
    @GET
    @Path("/encryption/keyfile/status")
    public Response getStatus()
            throws FMEServerException {

        // Wraps the connection's current request status in a bean for marshalling.
        EncryptionRequestStatus status = new EncryptionRequestStatus(conn_.getStatus());
        return Response.ok(status).build();
    }
    
    @ApiOperation(value = "Reset FME Server encryption", notes="Reset FME Server back to SECURE encryption.")
    @ApiResponses({
        @ApiResponse(code=202, message="Success. The request to reset FME Server encryption has been accepted.")
    })
    @POST
    @Path("/encryption/reset")
    public Response reset() throws FMEServerException {
        // Answered with 202 once the connection accepts the reset request.
        conn_.resetEncryption();
        return Response.status(Response.Status.ACCEPTED).build();
    }
    
    private boolean nonEmpty(String sValue) {
        // Trimming makes a whitespace-only string count as empty, and null counts as empty too;
        // for example, " " gives false.
        return (sValue != null) && !sValue.trim().isEmpty();
    }
}
