package COM.elrolix.webservices.fmerest.v3.resources.info;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v3.resources.info.beans.ServerInfo;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Informational resource for the server info.
 * 
 *
 */
@Path("/info")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
@Api(value = "/info", description = "Information about FME Server", position = 3)
public class InfoResource
{
	/**
	 * <p>
	 * Get the very light weight information for the REST API and the Server using {@link Application} information and CoreConnection's
	 * {@link CoreConnection#isLicenseManagementEnabled()}.
	 * </p>
	 * 
	 * @param conn
	 *            the core connection to this server
	 * @param j2eectx
	 *            the current context provided by the EE server
	 * @return relevant information in {@link ServerInfo}
	 * @throws FMEServerException
	 *             some other runtime error
	 */
	@GET
	@ApiOperation(value = "Retrieve information about FME Server", response = ServerInfo.class,
			notes = "Retrieves the FME Server build number and version")
	@ApiResponses(
	{
		@ApiResponse(code = 200, message = "Success.  The FME Server information is rendered in the response."), })
	public Response info(@Context final CoreConnection conn,@Context final ServletContext j2eectx)
		throws FMEServerException
	{
		// Build details come from the application singleton tied to this servlet context. The
		// license flag needs a call to the server, and any FMEServerException from it propagates
		// to the caller.
		return Response.ok(ServerInfo.create(Application.getSingleton(j2eectx),conn.isLicenseManagementEnabled())).build();
	}
	
	/**
	 * <p>
	 * Get single sign on enabled setting.
	 * </p>
	 * 
	 * @param conn
	 *            the anonymous core connection to this server
	 * @return single sign on status in a 
	 *         {@link FieldContainer}
	 * @throws FMEServerException
	 *             some other runtime error
	 */
	@GET
	@Path("/sso")
	public Response sso(@Context final AnonymousCoreConnection conn)
		throws FMEServerException
	{
		// Takes the anonymous connection rather than the usual CoreConnection and returns the
		// single flag wrapped in a FieldContainer.
		return Response.ok(FieldContainer.of (conn.isSingleSignOnEnabled())).build();
	}

}
