/*
 * REST endpoints for system event configurations. They list configurations in pages, fetch one by
 * name, replace a configuration's parameters while keeping or overriding its enabled and email
 * flags, and toggle the enabled state alone. Every handler works through the injected
 * NotifierConnection and returns either the rendered bean or an empty 204 response. update reads
 * the stored configuration before it builds the replacement.
 */
package COM.elrolix.webservices.fmerest.v3.resources.systemevents;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.event.FMESystemEventConfig;
import COM.elrolix.fmeserver.api.event.IFMESystemEventConfig;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;
import COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans.MutableSystemEventConfig;
import COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans.SystemEventConfig;
import COM.elrolix.webservices.fmerest.v3.resources.systemevents.beans.SystemEventConfigsPaginationContainer;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Configurations")
public class ConfigurationsResource {

    @ApiOperation(
            value = "List all system event configurations",
            notes = "Returns a list of all system event configurations.",
            response = SystemEventConfigsPaginationContainer.class)
    @ApiResponses(
            {
                    @ApiResponse(code = 200, message = "Success.  The list of system event configurations is rendered in the response body."),
            })
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    public Response list(
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
            @QueryParam("offset") @DefaultValue("-1") int offset,
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @QueryParam("limit") @DefaultValue("-1") int limit,
            @Context NotifierConnection conn)
            throws FMEServerException {

        // offset and limit default to -1 when omitted and go to the directive builder unchanged.
        // For example, offset=10 and limit=5 request up to five configurations starting at the
        // eleventh.
        Map<String, String> directives = DirectivesBuilder.start().systemEventConfigLimit(offset, limit).build();
        // The total is counted with null directives, so it covers all configurations, not just the
        // page. Note that the container takes limit before offset.
        return Response.ok(SystemEventConfigsPaginationContainer.generate(conn.getEventConfigs(directives), conn.getNumEventConfigs(null), limit, offset)).build();
    }

    @ApiOperation(
            value = "Retrieve system event configuration details",
            notes = "Retrieves information about a system event configuration.",
            response = SystemEventConfig.class)
    @ApiResponses(
            {
                    @ApiResponse(code = 200, message = "Success.  The system event configuration is rendered in the response body."),
                    @ApiResponse(code = 404, message = "The system event configuration does not exist.", response = BaseResponseNode.class),
            })
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    @Path("/{configuration}")
    public Response get(
            @ApiParam(value = "Name of the system event configuration.") @PathParam("configuration") String configuration,
            @Context NotifierConnection conn)
            throws FMEServerException {

        // No null check here, so whatever the connection returns for an unknown name goes straight
        // into the bean.
        SystemEventConfig schema = new SystemEventConfig(conn.getEventConfig(configuration));
        return Response.ok(schema).build();
    }

    @ApiOperation(
            value = "Set system event configuration",
            notes = "Sets system event configuration. The settings provided will override the existing parameters for the system event configuration. Not all settings are required; only supply the settings to override.")
    @ApiResponses(
            {
                    @ApiResponse(code = 404, message = "The system event configuration does not exist.", response = BaseResponseNode.class),
                    @ApiResponse(code = 204, message = "Success.  The system event configuration was updated. The response body is empty."),
            })
    @Consumes(MediaType.APPLICATION_JSON)
    @PUT
    @Path("/{configuration}")
    public Response update(
            @ApiParam(value = "Name of the system event configuration.") @PathParam("configuration") String configuration,
            @ApiParam(value = "Configuration parameters to override in the system event configuration. Not all fields are required; only supply fields to override.",
                    required = true) MutableSystemEventConfig config,
            @Context NotifierConnection conn)
            throws FMEServerException {
        // The stored configuration supplies the title, description and topic, and any flag the
        // request body leaves null.
        IFMESystemEventConfig oldConfig = conn.getEventConfig(configuration);

        //apply defaults if not set
        boolean enabled = (config.getEnabled() == null) ? oldConfig.getIsEnabled() : config.getEnabled();
        // For example, a body with enabled=false and no sendEmail disables the configuration and
        // keeps its stored email setting.
        boolean sendEmail = (config.getSendEmail() == null) ? oldConfig.getIsSendEmail() : config.getSendEmail();

        // The parameter set is built only from the request body. A parameter absent from the body
        // is therefore not in the replacement configuration.
        IFMEPropertyAccessor params = new FMEPropertyAccessor();
        //create properties
        for (StringProperty prop : config.getParameters())
            params.setProperty("eventconfigparamvalue", prop.getName(), prop.getValue());

        // The name comes from the path, not the body, so a request cannot rename the
        // configuration.
        IFMESystemEventConfig updatedConfig = new FMESystemEventConfig(
                                                                    configuration, //can't change name
                                                                    oldConfig.getTitle(),
                                                                    oldConfig.getDescription(),
                                                                    enabled,
                                                                    sendEmail,
                                                                    oldConfig.getTopic(),
                                                                    params
        );
        // The whole configuration is sent as one replacement object built from the merged values
        // above.
        conn.updateEventConfig(updatedConfig);
        return Response.noContent().build();
    }

    @ApiOperation(
            value = "Enable/disable system event configurations",
            notes = "Enable or disable a system event configuration.")
    @ApiResponses(
            {
                    @ApiResponse(code = 404, message = "The system event configuration does not exist.", response = BaseResponseNode.class),
                    @ApiResponse(code = 204, message = "Success.  The system event configuration enable/disable state was updated. The response body is empty."),
            })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    @Path("/{configuration}/enabled")
    public Response updateEnabled(
            @ApiParam(value = "Name of the system event configuration.") @PathParam("configuration") String configuration,
            @ApiParam(value = "Whether the token is enabled (true) or disabled (false)", required = true) @FormParam("value") Boolean bEnabled,
            @Context NotifierConnection conn,
            @Context Validators vdtor)
            throws FMEServerException {
        // The required check runs before the if below unboxes the Boolean. Unboxing a null would
        // otherwise throw a NullPointerException.
        vdtor.required("value", bEnabled)
                .assertValid();
        // true calls enableEvent and false calls disableEvent. Both paths return 204 with an empty
        // body.
        if( bEnabled ) {
            conn.enableEvent(configuration);
        } else {
            conn.disableEvent(configuration);
        }

        return Response.noContent().build();
    }
}
