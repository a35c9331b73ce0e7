/*
 * Serves GET and PUT for one automation's manual parameters as JSON, with both handlers keyed by
 * the id field. The connection and URI builder are injected through @Context. GET returns the
 * connection's JSON unchanged. PUT first checks every key, then checks for duplicate names, and
 * only then passes the parameters to the connection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.AutomationParameters;
import COM.elrolix.webservices.fmerest.v3.resources.automations.beans.keys.IAutomationParameter;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiParam;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Workflow Manual Parameters")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ParametersResource {

    @Context private CoreConnection connection;
    @Context private URIBuilder uriBuilder;

    /**
     * Package-visible with no setter in this class, so it must be assigned before either handler
     * runs. Both handlers pass it unchanged to the connection.
     */
    String id;

    /* ---------------------- */
    /*  GET Manual Parameters */
    /* ---------------------- */

    @GET
    public Response getManualParameters() throws FMEServerException {
        // The body is the connection's JSON sent with status 200. This method builds no bean.
        return Response.ok(connection.getAutomationManualParametersJsonById(id)).build();
    }

    /* ---------------------- */
    /*  PUT Update Parameters */
    /* ---------------------- */

    @PUT
    public Response put(@ApiParam(value = "Updated automation parameters.", required = true) AutomationParameters automationParameters, @Context Validators vdtor) throws FMEServerException {
        // Each key needs a non-empty name and prompt and a non-null type. assertValid throws at
        // the first invalid key, so nothing is stored. An empty key list skips this loop.
        for(IAutomationParameter key : automationParameters.manualKeys) {
            vdtor.isNotEmpty("name", key.getName())
                    .isNotEmpty("prompt", key.getPrompt())
                    .required("type", key.getType())
                    .assertValid();
        }
        // This runs only after every key has passed the field checks. For example, two keys both
        // named "a" are rejected here with a 422 error.
        if (automationParameters.containsDuplicateManualParameters()) {
            throw new UnprocessableEntityException("Unable to update manual parameters. Manual parameter names must be unique.");
        }
        // The update is sent only after all checks pass. The handler returns 204 with no body.
        connection.updateAutomationManualParameters(id, automationParameters.originalManualParameters());
        return Response.noContent().build();
    }
}
