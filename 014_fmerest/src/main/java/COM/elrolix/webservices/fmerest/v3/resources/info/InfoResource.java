/*
 * Serves read-only GET endpoints under /info: the server's build, version and time details, plus
 * two boolean flags for single sign-on and system email. Each method takes a connection injected
 * through @Context, queries it once and returns the result as a JSON entity. The three endpoints
 * use different connection types: CoreConnection for /info, AnonymousCoreConnection for /sso and
 * ConfigConnection for /systememail.
 */
package COM.elrolix.webservices.fmerest.v3.resources.info;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.ConfigConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v3.resources.info.beans.ServerInfo;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/info")
@Produces(APPLICATION_JSON)
@Consumes(APPLICATION_JSON)
@Api(value="/info", description="Information about FME Server", position=4)
public class InfoResource
{

	@ApiOperation(value="Retrieve information about FME Server", response = ServerInfo.class, notes="Retrieves build, version and time information about FME Server")
	@ApiResponses(@ApiResponse(code = HttpServletResponse.SC_OK, message="Success.  The FME Server information is rendered in the response."))
	@GET
	public Response info(@Context CoreConnection conn, @Context ServletContext j2eectx) throws FMEServerException
	{	
		// ServerInfo.create merges the version and build from the Application found on the servlet
		// context with the connection's license flag and time map. If getSingleton returns null,
		// create returns null and that null becomes the response entity.
		return Response.ok(ServerInfo.create(Application.getSingleton(j2eectx), conn.isLicenseManagementEnabled(), conn.getServerTime())).build();
	}
	
    @GET
    @Path("/sso")
    public Response sso(@Context AnonymousCoreConnection conn) throws FMEServerException
    {
        // The flag is wrapped by FieldContainer.of rather than returned bare as a JSON literal.
        return Response.ok(FieldContainer.of(conn.isSingleSignOnEnabled())).build();
    }
    
    @GET
    @Path("/systememail")
    public Response systemEmail(@Context ConfigConnection conn) throws FMEServerException
    {
        // Same pattern as /sso, but the flag is read from a ConfigConnection.
        return Response.ok(FieldContainer.of(conn.isSystemEmailDefined())).build();
    }
}
