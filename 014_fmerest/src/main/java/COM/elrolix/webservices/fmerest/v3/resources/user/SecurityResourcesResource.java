/*
 * Exposes a JSON GET endpoint that lists the application resources a user can access. The optional
 * userName query parameter goes into a directives map built with DirectivesBuilder. The injected
 * CoreConnection is queried with that map, and the result is wrapped in a ResourceLiteList for the
 * response body.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.ResourceLite;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.ResourceLiteList;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "", description = "User Security Resources")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)


public class SecurityResourcesResource {
	
	@Context private CoreConnection conn;

	@ApiOperation(value = "List resources",
    		 notes = "Retrieve all application resources for the current user.",
             response = ResourceLite.class,
             responseContainer = "List")
	@ApiResponses({
	    @ApiResponse(code = 200, message = "Success.  The application resources are rendered in the response body.")
	})
	@GET
	public Response resourcesList(
			@ApiParam(
	    			value = "If specified, application resources for the specified user are returned. " +
	    					"Otherwise, application resources for the current user are returned.")
			@QueryParam("userName") final String sUserName)
		throws FMEServerException {
		
		//  Build directives
        Map<String, String> directives = DirectivesBuilder.start()
			.user(sUserName)
			.build();
        
		// The directives map is the only input to the lookup; when userName is omitted, it reaches
		// DirectivesBuilder.user as null.
		ResourceLiteList resources = ResourceLiteList.create(conn.getAccessibleApplicationResources(directives));
		// The only return path answers 200 with the list, while failures from the connection
		// propagate as FMEServerException.
		return Response.ok(resources).build();
	}

}
