/*
 * Exposes a PUT under /configuration/baseurl that takes a URL form field, rejects any URL that has
 * more than a protocol, a host and an optional port, and then passes the URL to the injected
 * ConfigConnection to update the server's public host name. The Swagger annotations describe the
 * operation, its parameter and its response codes for generated API docs.
 */
package COM.elrolix.webservices.fmerest.v2.resources.configuration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v2.library.conn.ConfigConnection;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.net.URL;
import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "/configuration", description = "FME Server Configuration")
@Path("/configuration")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class ConfigurationRootResource {
    // Injected by the JAX-RS runtime; used only after the URL passes every check.
    @Context private ConfigConnection conn;
	
    @ApiOperation(value = "Change Server Base URL",
    notes = "Updates the host and protocol used to access FME Server services.  This propagates changes throughout FME Server that effectively changes the URL required to access any FME Server service to reflect the host and protocol name specified in the URL.")
    @ApiResponses(value = { 
            @ApiResponse(
            code = 422, 
            message = "The URL specified was not a well-formed URL.  Use the form \"< protocol >://< host name >:[ port ]\""), 
            @ApiResponse(
            code = 501, 
            message = "The URL must contain only a host and/or port and protocol, but the user-info, bookmark, path, and/or query-string was also specified.  These other URL components are not supported by this API call."), 
            @ApiResponse(
            code = 200, 
            message = "Success.  The new host and protocol has been updated for all applicable FME Server services.")
        })
    @Path("/baseurl")
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response baseURL(@ApiParam(
            required = true, 
            value = "A URL specifying the host (optionally containing a port as well) and protocol to update FME Server.  This should conform to the format \"< protocol >://< host name >:[ port ]\"") 
        @FormParam("value") URL url) 
    throws FMEServerException {
        // The URL must have a non-blank protocol and host, PathObj's count of its path must be
        // zero, and its query, fragment and user-info must all be blank. For example, protocol
        // https with a host and port 8443 passes, but adding "/fmeserver" makes the path count
        // non-zero, so it is rejected. A missing form value makes url null, and the message then
        // shows "null".
        if (url == null || !nonEmpty(url.getProtocol()) || 
                !nonEmpty(url.getHost()) || PathObj.of(url.getPath()).count > 0 || 
                nonEmpty(url.getQuery()) || 
                nonEmpty(url.getRef()) || 
                nonEmpty(url.getUserInfo()))
            throw new UnsupportedOperationException(
                    MessageFormat.format(
                            "The URL \"{0}\" is invalid because it contains URL " +
                            "components that are unsupported by this API call.  " +
                            "Specify a URL containing only a protocol and a host " +
                            "name.", url));
        // This runs only after validation, so a rejected URL never reaches the server
        // configuration.
        conn.updatePublicHostname(url);
        // Replies with an empty 204 No Content.
        return Response.noContent().build();
    }
    
    // Blank means null, empty or only whitespace, so "  " counts as empty and an empty path or
    // port-only URL still passes.
    private boolean nonEmpty(String sValue) {
        return sValue != null && !sValue.trim().isEmpty();
    }
}
