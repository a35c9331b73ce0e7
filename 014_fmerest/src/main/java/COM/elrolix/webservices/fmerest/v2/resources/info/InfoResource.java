/*
 * Serves GET /info, returning the server version and build as JSON or XML. The info method looks
 * up the Application singleton from the servlet context and wraps it in a ServerInfo bean built
 * from that application's fields.
 */
package COM.elrolix.webservices.fmerest.v2.resources.info;

import COM.elrolix.webservices.fmerest.v2.Application;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.resources.info.beans.ServerInfo;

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
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
@Api(value = "/info", description = "Information about FME Server")
public class InfoResource
{

	@Context private CoreConnection conn;
	@Context private ServletContext j2eectx;

	@ApiOperation(value = "Retrieve information about FME Server", 
		response = ServerInfo.class, 
		notes = "Retrieves the FME Server build number and version")
	@ApiResponses(value = { 
		@ApiResponse(code = HttpServletResponse.SC_OK,   message = "Success.  The FME Server information is rendered in the response."), 
		})
	@GET
	public Response info()
	{
	    // Should getSingleton return null, ServerInfo.create also returns null, so the 200
	    // response carries a null entity.
	    return Response.ok(ServerInfo.create(Application.getSingleton(this.j2eectx))).build();
	}

}
