/*
 * Serves a user's UI configuration as JSON: GET reads it, POST passes a new value to
 * addUserUIConfig and PUT passes it to setUserUIConfig. All three calls go through the injected
 * CoreConnection with null as the first argument, and both writes reply 204 No Content with no
 * body.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.user.beans.UIConfig;

import com.wordnik.swagger.annotations.Api;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "", description = "User UI Configuration")
@Produces(value = "application/json")
@Consumes(value = "application/json")

public class UIConfigResource {
	
	@Context private CoreConnection connection;
	
	@GET
	public Response get() throws FMEServerException {
		return Response.ok(connection.getUserUIConfig(null)).build();
	}
	
	@POST
	public Response update(UIConfig updated) throws FMEServerException {
		// Only the uiConfig string of the posted bean is forwarded, not the bean itself.
		connection.addUserUIConfig(null, updated.uiConfig);
		return Response.noContent().build();
	}
	
	@PUT
	public Response replace(UIConfig updated) throws FMEServerException {
		connection.setUserUIConfig(null, updated.uiConfig);
		return Response.noContent().build();
	}

}
