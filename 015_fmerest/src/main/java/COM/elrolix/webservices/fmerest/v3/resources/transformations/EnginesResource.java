/*
 * Serves the list of FME engines as JSON. The single GET handler asks the injected core connection
 * for the engines and for their total count, then packs both into a pagination container for the
 * response body.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.EnginesPaginationContainer;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "", description = "FME Engines")
@Produces({ "application/json" })
@Consumes({ "application/json" })
public class EnginesResource
{
	// Injected by the JAX-RS runtime through @Context.
	@Context private CoreConnection conn;
	
	@GET
    @ApiOperation(value = "Display FME Engines", notes = "Retrieves information on all engines currently installed and running on the FME Server instance.", response = EnginesPaginationContainer.class)
    @ApiResponses(@ApiResponse(code = 200, message = "Success.  The list of FME engines is rendered in the response body."))
	public Response list() throws FMEServerException {
		// Both calls receive null instead of a directives map, unlike the tag listing, so no
		// offset, limit or filter is applied here. The count comes from a second, separate call.
		return Response.ok(EnginesPaginationContainer.create(conn.getFMEEngines(null), conn.getNumFMEEngines(null))).build();
	}
}
