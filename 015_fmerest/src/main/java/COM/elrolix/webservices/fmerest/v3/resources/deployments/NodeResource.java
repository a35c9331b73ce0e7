package COM.elrolix.webservices.fmerest.v3.resources.deployments;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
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

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This is the controller resource for the node.
 * 
 *
 */
@Api(value = "", description = "Node Resource")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class NodeResource
{
	// Nothing in this class sets or injects this field, yet every endpoint calls through it, so
	// whoever creates this resource must assign it before a request reaches it.
	NodeConnection	conn;
	// Not read by the endpoints here; it is only handed on to the control sub-resource.
	Node				node;

	/**
	 * Get process configuration template.
	 * This API call returns the node configuration template for a process type, which can be used to create new process configurations. Generally, simply changing the name in the process configuration template is sufficient to complete the process configuration. However, all attributes can be modified if desired.<br />
	 * Only 'engine' process type configurations are supported in this version.
	 */
	@GET
	@Path("/configs/types/{type}/template")
	@ApiOperation(value = "Get Process Configuration Template", notes = "Retrieve the configuration template for a process type, which can be used to create new process definitions.  In the general case simply changing the name in the process template is sufficient to complete the definition.", response = ProcessConfig.class)
	@ApiResponses({ @ApiResponse(code = 200, message = "Success.  The process configuration template is rendered in the response."), @ApiResponse(code = 501, message = "Only 'engine' process type definitions are supported in this version.") })
	public Response template(
		@ApiParam(value = "The type of process for which to retrieve the configuration template.  Currently only the 'engine' process type is supported.") @PathParam("type") final ProcessType type)
		throws FMEServerException
	{
		// Runs before any connection call, so a rejected type never reaches the server.
		assertEngineTypeOnly(type);

		// The null check below depends on create giving null when the server has no template for
		// this type.
		final ProcessConfig config = ProcessConfig.create(this.conn.getProcessConfigTemplate(type.toFMEType()));

		if(config == null) throw new NotFoundException(MessageFormat.format("A {0} process configuration template does not exist.",type),type.name());

		return Response.ok(config).build();
	}

	/**
	 * List the process configurations configured for this node by process type (per {@link ProcessType}).
	 */
	@GET
	@Path("/configs/types/{type}")
	@ApiOperation(value = "List Process Configurations by Type", notes = "Retrieve a list of only the process configurations of the specified type.", response = ProcessConfig.class, responseContainer = "List")
	@ApiResponses({ @ApiResponse(code = 200, message = "Success.  The list of process configurations is rendered in the response."), @ApiResponse(code = 501, message = "Only 'engine' process type definitions are supported in this version.") })
	public Response listTypedConfigs(
		@ApiParam(value = "The type of process to retrieve process configurations for.  Currently only the 'engine' process type is supported.", required = true) @PathParam("type") final ProcessType type)
		throws FMEServerException
	{
		// Same guard as the template call, applied before listing.
		assertEngineTypeOnly(type);
		return Response.ok(ConfigList.create(this.conn.getProcessConfigsByType(type.toFMEType()))).build();
	}

	/**
	 * Lists the process configurations configured for this node.
	 */
	@GET
	@Path("/configs")
	@ApiOperation(value = "List Process Configurations", notes = "Retrieve a list of process configurations configured for this node.", response = ProcessConfig.class, responseContainer = "List")
	@ApiResponses({ @ApiResponse(code = 200, message = "Success.  The list of process configurations is rendered in the response.") })
	public Response listConfigs()
		throws FMEServerException
	{
		return Response.ok(ConfigList.create(this.conn.getProcessConfigs())).build();
	}

	/**
	 * Adds a new configuration to the node (this can be used to add the FME engine, for instance).
	 * This API call does not start the engine after registering the engine definition with the node.
	 * To start the new engine, you must call the POST /start API on the new engine process to perform actual start operation.
	 * The simplest way to create a process definition, which can be used with this API call, is to retrieve the template via the GET /configs/types/{type}/template API call, edit one or more of the attributes, and then submit the edited template via this API call.
	 */
	@POST
	@Path("/configs/types/{type}")
	@ApiOperation(value = "Add Process Configuration", notes = "Defines a new process configuration on this node.  This API call can be used to increase the number of engines running on a node.  Once the new definition is created you must still issue a start command via the start process API call.", exampleGenerator = DeploymentExampler.class, response = ProcessConfig.class)
	@ApiResponses({ @ApiResponse(code = 201, message = "Success.  The process configuration has been created and details are rendered in the response."), @ApiResponse(code = 409, message = "Attempted to create a process definition with a name that is already defined."), @ApiResponse(code = 501, message = "Only 'engine' process type definitions are supported in this version.") })
	@ApiImplicitParams({ @ApiImplicitParam(dataType = ProcessConfig.class, name = "body", paramType = ParamType.body, value = "The process configuration definition, which should be based on a configuration template.", required = true) })
	public Response addConfig(
		@ApiParam(value = "Type of process to configuration applies to.  Currently only 'engine' process types are supported.") @PathParam("type") final ProcessType type,
		@Context final URIBuilder urib,@Context final HttpContext context,@Context final EntityFactory factory,@Context final Validators vdtor)
		throws FMEServerException
	{
		assertEngineTypeOnly(type);

		// The factory gets the connection and type before the request body is read, so keep these
		// assignments ahead of getEntity.
		factory.conn = this.conn;
		factory.type = type;

		final ProcessConfig config = context.getRequest().getEntity(ProcessConfig.class);
		// Validation runs before the name lookup, so a malformed body never queries the node.
		vdtor.bean(config).assertValid();

		// An existing name is rejected with a conflict rather than overwritten.
		if(this.conn.processConfigExists(config.getName())) throw new ConflictException(
			MessageFormat.format("Could not add the process definition \"{0}\", a definition with that name already exists.",config.getName()),config.getName(),ResourceCentricResponseNode.Reason.exists);

		// The wrapped server object is submitted, not the REST bean. The process is registered but
		// not started.
		this.conn.addProcessConfig(config.original);

		// The response re-reads the stored configuration by name instead of echoing the request
		// body, so it shows what the node actually kept. The Location header is built from the
		// same name.
		return Response.created(urib.created(config.getName()).build()).entity(
			ProcessConfig.create(this.conn.getProcessConfig(config.getName()))).build();
	}

	/**
	 * Removes a process configuration from the node.
	 * This call does not perform any checks to see if a process is running, or stop a process, so be sure to stop the process (using the POST /stop instance API) before attempting to remove it.
	 */
	@DELETE
	@Path("/configs/named/{config}")
	@ApiOperation(value = "Remove Process Configuration", notes = "Removes a process configuration from the node.  NOTE: you must stop the process before removing its definition.")
	@ApiResponses({ @ApiResponse(code = 204, message = "Success.  The process configuration has been removed.") })
	public Response removeConfig(@ApiParam(value = "The name of the process configuration to remove.") @PathParam("config") final String sConfigName)
		throws FMEServerException
	{
		// A false return means nothing was removed and becomes a not-found error. No check is made
		// for a running process.
		if(!this.conn.removeProcessConfig(sConfigName)) throw new NotFoundException(
			MessageFormat.format("Could not remove process configuration \"{0}\" because it does not exist.",sConfigName),sConfigName);

		return Response.noContent().build();
	}

	/**
	 * Retrieves a process configuration by name for a process defined on this node.
	 */
	@GET
	@Path("/configs/named/{config}")
	@ApiOperation(value = "Get Process Configuration", notes = "Retrieves a process configuration by name for a process defined on this node.", response = ProcessConfig.class)
	@ApiResponses({ @ApiResponse(code = 200, message = "Success.  The process configuration is rendered in the response."), @ApiResponse(code = 404, message = "There is no such process configuration by the specified name.") })
	public Response config(@ApiParam(value = "The name of the process configuration to retrieve") @PathParam("config") final String sConfigName)
		throws NotFoundException,FMEServerException
	{
		// Same null convention as the template call: a null result means no configuration has that
		// name.
		final ProcessConfig config = ProcessConfig.create(this.conn.getProcessConfig(sConfigName));

		if(config == null) throw new NotFoundException(MessageFormat.format("There is no such configuration called \"{0}\"",sConfigName),sConfigName);

		return Response.ok(config).build();
	}

	/**
	 * <p>
	 * This provides a sub-resource that manages running processes (starting, stopping, and showing status) and state information about the node.
	 * </p>
	 * <p>
	 * The actual resource class can be found at: {@link ProcessInstancesResource}.
	 * </p>
	 * 
	 * @param context
	 *            the resource context to use to retrieve the sub-resource class.
	 * @return the sub(process)resource therefore
	 */
	@Path("/control")
	public ProcessInstancesResource instances(@Context final ResourceContext context)
	{
		// The container builds the sub-resource, but conn and node still have to be copied in by
		// hand below, before it is returned.
		final ProcessInstancesResource resource = (ProcessInstancesResource)context.getResource(ProcessInstancesResource.class); 

		resource.conn = this.conn;
		resource.node = this.node;

		return resource;
	}

	// Rejects only the system type, so every other ProcessType value passes. A null type is not
	// rejected here.
	static void assertEngineTypeOnly(final ProcessType type)
	{
		if(type == ProcessType.system) throw new UnsupportedOperationException("Only 'engine' process types are supported by this API call.");
	}
}
