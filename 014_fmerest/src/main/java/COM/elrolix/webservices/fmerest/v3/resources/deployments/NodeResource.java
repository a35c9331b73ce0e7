/*
 * Serves one node's process configurations as a sub-resource, using the node and NodeConnection
 * that its parent locator sets on package-private fields. It returns templates and lists by type,
 * adds, removes and reads named configurations, and hands control requests on to
 * ProcessInstancesResource. Type-specific calls reject the system process type up front. Adding a
 * configuration first sets the per-request EntityFactory, then reads the body, optionally rewrites
 * the engine-type flag in its start command, validates it, checks for a name clash, and stores it.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments;

import static COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessConfig.create;
import static javax.ws.rs.core.Response.created;
import static javax.ws.rs.core.Response.noContent;
import static javax.ws.rs.core.Response.ok;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.FMEEngineType;
import COM.elrolix.webservices.fmerest.v3.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.EngineType;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.Node;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessConfig;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.ProcessType;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.collections.ConfigList;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.examples.DeploymentExampler;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiImplicitParam;
import com.wordnik.swagger.annotations.ApiImplicitParams;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;
import com.wordnik.swagger.interfaces.ParamType;

import java.text.MessageFormat;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * The interface to a node.
 */
@Produces({ "application/json" })
@Consumes({ "application/json" })
@Api(value = "", description = "Node Resource")
public class NodeResource
{
    /***************************************************************************
     * More Dependencies
     **************************************************************************/

    NodeConnection conn;
    // Set by the parent locator together with conn; it is only passed on to the control
    // sub-resource.
    Node node;

    /***************************************************************************
     * Collection: Configurations
     **************************************************************************/

    @ApiOperation(
        value = "Get Process Configuration Template", 
        notes = "Retrieve the configuration template for a process type, which can be used to create new process " +
        		"definitions.  In the general case simply changing the name in the process template is sufficient to " +
        		 "complete the definition.",
        response = ProcessConfig.class)
    @ApiResponses({
        @ApiResponse(
            code = 200, 
            message = "Success.  The process configuration template is rendered in the response."),
        @ApiResponse(
            code = 501, 
            message = "Only 'engine' process type definitions are supported in this version.") })
    @GET
    @Path("/configs/types/{type}/template")
    public Response template(@ApiParam("The type of process for which to retrieve the configuration template.  " +
                    "Currently only the 'engine' process type is supported.") 
            @PathParam("type") ProcessType type) throws FMEServerException
    {
        // Rejects the system type before any call to the node is made.
        assertEngineTypeOnly(type);

        // A template missing on the node is turned into NotFoundException instead of an empty 200
        // response.
        ProcessConfig config = create(conn.getProcessConfigTemplate(type.toFMEType()));

        if (config == null)
            throw new NotFoundException(MessageFormat.format("A {0} process configuration template does not exist.", //$NON-NLS-1$
                    type), type.name());
        else
            return ok(config).build();
    }


    @ApiOperation(
        value = "List Process Configurations by Type", 
        notes = "Retrieve a list of only the process configurations of the specified type.", 
        response = ProcessConfig.class, 
        responseContainer = "List")
    @ApiResponses({
        @ApiResponse(
            code = 200, 
            message = "Success.  The list of process configurations is rendered in the response."),
        @ApiResponse(
            code = 501, 
            message = "Only 'engine' process type definitions are supported in this version.") })
    @GET
    @Path("/configs/types/{type}")
    public Response listTypedConfigs(@ApiParam(value = "The type of process to retrieve process configurations for.  " +
                    "Currently only the 'engine' process type is supported.", required = true) 
            @PathParam("type") ProcessType type) throws FMEServerException
    {
        assertEngineTypeOnly(type);

        // Returns only configurations whose server-side type matches the requested one, wrapped in
        // a ConfigList.
        return ok(ConfigList.create(conn.getProcessConfigsByType(type.toFMEType()))).build();
    }


    @ApiOperation(
        value = "List Process Configurations", 
        notes = "Retrieve a list of process configurations configured for this node.", 
        response = ProcessConfig.class, 
        responseContainer = "List")
    @ApiResponses({
        @ApiResponse(
            code = 200, 
            message = "Success.  The list of process configurations is rendered in the response.") })
    @GET
    @Path("/configs")
    public Response listConfigs() throws FMEServerException
    {
        // Lists every configuration on the node regardless of type.
        return ok(ConfigList.create(conn.getProcessConfigs())).build();
    }


    @ApiOperation(
        value = "Add Process Configuration", 
        notes = "Defines a new process configuration on this node.  This API call can be used to increase the number " +
                "of engines running on a node.  Once the new definition is created you must still issue a start " +
                "command via the start process API call.",
        exampleGenerator = DeploymentExampler.class,
        response = ProcessConfig.class)
    @ApiResponses({
        @ApiResponse(
            code = 201, 
            message = "Success.  The process configuration has been created and details are rendered in the response."),
        @ApiResponse(
            code = 409, 
            message = "Attempted to create a process definition with a name that is already defined."),
        @ApiResponse(
            code = 501, 
            message = "Only 'engine' process type definitions are supported in this version.") })
    @ApiImplicitParams(value = {
            @ApiImplicitParam(
                dataType = ProcessConfig.class, 
                name = "body", 
                paramType = ParamType.body, 
                value = "The process configuration definition, which should be based on a configuration template.",
                required = true) })
    @POST
    @Path("/configs/types/{type}")
    public Response addConfig(@ApiParam("Type of process to configuration applies to.  " +
                    "Currently only 'engine' process types are supported.") 
            @PathParam("type") ProcessType type,
            @ApiParam("Type of engine. Only applies to 'engine' process type.")
            @QueryParam("engineType") EngineType engineType,
            @Context URIBuilder urib, 
            @Context HttpContext context,
            @Context EntityFactory factory,
            @Context Validators vdtor) throws FMEServerException
    {
        // The type is checked before the factory is set up or the body is read.
        assertEngineTypeOnly(type);

        // The factory must be given the node connection and type before the body is read, because
        // it builds the objects that the body is read into from those two values.
        factory.conn = conn;
        factory.type = type;

        // Reading the entity is where the EntityFactory is used, so the order of the preceding
        // assignments matters.
        ProcessConfig config = context.getRequest().getEntity(ProcessConfig.class);

        if (engineType != null)
        {
            // The rewrite edits the FME_START_CMD entry of the start map in place and writes the
            // new string back afterwards.
            Map<String, String> start = config.getExecparams().getStart();

            String startCommand = start.get("FME_START_CMD"); //$NON-NLS-1$

            // Only whole-word text is replaced: "-ENGINE_TYPE STANDARD" becomes "-ENGINE_TYPE
            // DYNAMIC" for a dynamic request. A command with no flag gets " -ENGINE_TYPE DYNAMIC"
            // appended, so "fme.exe X" becomes "fme.exe X -ENGINE_TYPE DYNAMIC".
            if (engineType.toFMEType() == FMEEngineType.DYNAMIC)
            {
                // If the flag is present with any other value, replace finds no match and the
                // command stays as it was.
                if (startCommand.contains("-ENGINE_TYPE")) //$NON-NLS-1$
                    startCommand = startCommand.replace("-ENGINE_TYPE STANDARD", "-ENGINE_TYPE DYNAMIC"); //$NON-NLS-1$; //$NON-NLS-2$
                else
                    startCommand += " -ENGINE_TYPE DYNAMIC"; //$NON-NLS-1$
            }
            else
            {
                if (startCommand.contains("-ENGINE_TYPE")) //$NON-NLS-1$
                    startCommand = startCommand.replace("-ENGINE_TYPE DYNAMIC", "-ENGINE_TYPE STANDARD"); //$NON-NLS-1$; //$NON-NLS-2$
                else
                    startCommand += " -ENGINE_TYPE STANDARD"; //$NON-NLS-1$
            }

            // Strings are immutable, so the edited command has to be put back into the map for the
            // change to take effect.
            start.put("FME_START_CMD", startCommand); //$NON-NLS-1$
        }

        // Validation runs after the engine-type edit, so it checks the command that will actually
        // be stored.
        vdtor.bean(config).assertValid();

        // An existing name yields a conflict rather than overwriting the current definition.
        if (conn.processConfigExists(config.getName()))
            throw new ConflictException(MessageFormat.format("Could not add the process definition \"{0}\", a definition with that name already exists.", //$NON-NLS-1$
                    config.getName()), config.getName(), ResourceCentricResponseNode.Reason.exists);
        else
        {
            // Stores the wrapped server-side configuration object rather than the REST bean.
            conn.addProcessConfig(config.original);
            // The response body is fetched again from the node after the add, so it shows the
            // configuration as stored rather than as sent.
            return created(urib.created(config.getName()).build()).entity(create(conn.getProcessConfig(config.getName())))
                    .build();
        }
    }


    @ApiOperation(
        value = "Remove Process Configuration", 
        notes = "Removes a process configuration from the node.  NOTE: you must stop the process before removing its definition.")
    @ApiResponses({
        @ApiResponse(
            code = 204, 
            message = "Success.  The process configuration has been removed.") })
    @DELETE
    @Path("/configs/named/{config}")
    public Response removeConfig(
            @ApiParam("The name of the process configuration to remove.")
            @PathParam("config") String sConfigName) throws FMEServerException
    {
        // The node's boolean result decides the outcome: false means no configuration had that
        // name (404), otherwise 204.
        if (!conn.removeProcessConfig(sConfigName))
            throw new NotFoundException(MessageFormat.format("Could not remove process configuration \"{0}\" because it does not exist.", //$NON-NLS-1$
                    sConfigName), sConfigName);

        return noContent().build();
    }


    @ApiOperation(
        value = "Get Process Configuration",
        notes = "Retrieves a process configuration by name for a process defined on this node.",
        response = ProcessConfig.class)
    @ApiResponses({
        @ApiResponse(
            code = 200, 
            message = "Success.  The process configuration is rendered in the response."),
        @ApiResponse(
            code = 404,
            message = "There is no such process configuration by the specified name.") })
    @GET
    @Path("/configs/named/{config}")
    public Response config(
            @ApiParam("The name of the process configuration to retrieve")
            @PathParam("config") String sConfigName) throws NotFoundException, FMEServerException
    {
        // A null bean for the name is reported as 404.
        ProcessConfig config = create(conn.getProcessConfig(sConfigName));
        if (config == null)
            throw new NotFoundException(MessageFormat.format("There is no such configuration called \"{0}\"", //$NON-NLS-1$
                    sConfigName), sConfigName);
        else
            return ok(config).build();
    }

    /***************************************************************************
     * Collection: Control
     **************************************************************************/

    @Path("/control")
    public ProcessInstancesResource instances(@Context ResourceContext context)
    {
        // Obtained through ResourceContext so that Jersey still injects it, then given this node's
        // connection and node before it is returned.
        ProcessInstancesResource resource = context.getResource(ProcessInstancesResource.class);
        resource.conn = conn;
        resource.node = node;
        return resource;
    }

    /***************************************************************************
     * Utilities
     **************************************************************************/

    static void assertEngineTypeOnly(ProcessType type)
    {
        // Only the system type is rejected here; every other type passes through.
        if (type == ProcessType.system)
            throw new UnsupportedOperationException("Only 'engine' process types are supported by this API call."); //$NON-NLS-1$
    }
}
