package COM.elrolix.webservices.fmerest.v2.resources.deployments;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.NodeConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.Node;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessConfig;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.ProcessType;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.collections.ConfigList;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.examples.DeploymentExampler;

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
import javax.ws.rs.core.Response;

/**
 * Represents an FME Server host in a deployment, giving access to the process configurations
 * defined on the node and to control of its processes.
 */
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
@Api(value = "", description = "Node Resource")
public class NodeResource {
	// Both fields are set by DeploymentManagerResource.control after Jersey creates the instance,
	// and they are null until then.
	NodeConnection conn;
	Node node;

  /**
   * Retrieves the template for the specified process type.  A user can use the
   * template it as a basis to create a new process definition by simply 
   * replacing the template name.
   * 
   * @param  type the process type is either "system" or "engine".
   * @return      A response containing the process resource for the template.
	 * @throws NotFoundException 
	 * @throws FMEServerException 
	 * @see         ProcessConfig
   */
	@ApiOperation(
	    value = "Get Process Configuration Template", 
	    notes = "Retrieve the configuration template for a process type, which can be used to create new process definitions.  In the general case simply changing the name in the process template is sufficient to complete the definition.", 
	    response = ProcessConfig.class
	    )
	  @ApiResponses({ 
		  @ApiResponse(code = 200, message = "Success.  The process configuration template is rendered in the response."),
		  @ApiResponse(code = 501, message = "Only 'engine' process type definitions are supported in this version.")
	    })
	  @GET
	  @Path("/configs/types/{type}/template")
	  public Response template(
	    @ApiParam("The type of process for which to retrieve the configuration template.  Currently only the 'engine' process type is supported.")
	    @PathParam("type") ProcessType type
	  ) throws FMEServerException {
	  	// The 'system' type is rejected before the node is queried. The check throws an unchecked
	  	// exception, so it needs no throws clause.
	  	assertEngineTypeOnly(type);

	    // Unlike EntityFactory, this method has no built-in fallback. A node that has no template
	    // gives a 404.
	    ProcessConfig config = ProcessConfig.create(conn.getProcessConfigTemplate(type.toFMEType()));
	    if (config == null) {
	      throw new NotFoundException(MessageFormat.format("A {0} process configuration template does not exist.", type), type.name());
	    }
	    return Response.ok(config).build();
	  }

  /**
   * Retrieves a list of processes of the specified type.
   *
   * @param  type the process type is either "system" or "engine".
   * @return      A response containing a list of process resources.
   * @throws FMEServerException 
   * @see         ProcessType
   */
	@ApiOperation(value = "List Process Configurations by Type", notes = "Retrieve a list of only the process configurations of the specified type.", response = ProcessConfig.class, responseContainer = "List")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Success.  The list of process configurations is rendered in the response."), 
			                    @ApiResponse(code = 501, message = "Only 'engine' process type definitions are supported in this version.")})
	@GET
	@Path("/configs/types/{type}")
	public Response listTypedConfigs(
			@ApiParam(value = "The type of process to retrieve process configurations for.  Currently only the 'engine' process type is supported.", required = true)
			@PathParam("type") ProcessType type
			) throws FMEServerException {
		assertEngineTypeOnly(type);
		// Same engine-only rule as template. The list is whatever the node reports for that type,
		// and it may be empty.
		return Response.ok(ConfigList.create(conn.getProcessConfigsByType(type.toFMEType()))).build();
	}

	/**
	 * Retrieves a list of all the configured processes on the node.
	 * 
	 * @return A response containing a list of process resources.
	 * @throws FMEServerException
	 * @see ProcessConfig
	 */
	@ApiOperation(value = "List Process Configurations", notes = "Retrieve a list of process configurations configured for this node.", response = ProcessConfig.class, responseContainer = "List")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Success.  The list of process configurations is rendered in the response.") })
	@GET
	@Path("/configs")
	public Response listConfigs() throws FMEServerException {
		// There is no type check here, so configurations of every type, including 'system', are
		// listed.
		return Response.ok(ConfigList.create(conn.getProcessConfigs())).build();
	}

	/**
	 * Creates a new FME process definition for the specified type.  The definition's name must be unique.
	 * The new process is not started.
	 * 
	 * @param  type    the process type is either "system" or "engine".
	 * @return         A response containing the process configuration that was just created.
	 * @throws FMEServerException 
	 * @see            ProcessConfig
	 */
	@ApiOperation(
	    value = "Add Process Configuration", 
	    notes = "Defines a new process configuration on this node.  This API call can be used to increase the number of engines running on a node.  Once the new definition is created you must still issue a start command via the start process API call.", 
	    exampleGenerator = DeploymentExampler.class,
	    response = ProcessConfig.class
	    )
	  @ApiResponses({ 
	    @ApiResponse(code = 201, message = "Success.  The process configuration has been created and details are rendered in the response."),
	    @ApiResponse(code = 409, message = "Attempted to create a process definition with a name that is already defined."),
	    @ApiResponse(code = 501, message = "Only 'engine' process type definitions are supported in this version.")
	    })
	  @ApiImplicitParams({
	    @ApiImplicitParam(
	        dataType = ProcessConfig.class, name = "body", paramType = ParamType.body, 
	        value = "The process configuration definition, which should be based on a configuration template.", 
	        required = true
	        )
	    })
	  @POST
	  @Path("/configs/types/{type}")
	  public Response addConfig(
	    @ApiParam("Type of process to configuration applies to.  Currently only 'engine' process types are supported.")
	    @PathParam("type") ProcessType type,
	    @Context URIBuilder urib,
	    @Context HttpContext context,
	    @Context EntityFactory factory,
      @Context Validators vdtor
	  ) throws FMEServerException {
	  assertEngineTypeOnly(type);
	  
	  // The unmarshalling for the new process configuration bean is contextual, requiring knowledge of 
	  //   the definition type and the node connection.  The entity factory is given both, and is then
	  //   used while reading the request entity to create the populated bean.
	  factory.conn = conn;
	  factory.type = type;
		
	  // getEntity is the call that runs the entity reader, and the reader calls the factory. The
	  // factory's type and conn must therefore already be assigned, or the template lookup runs
	  // without them.
	  ProcessConfig config = context.getRequest().getEntity(ProcessConfig.class);
	  // Validation happens before the name conflict check and before anything is added, so an
	  // invalid body changes nothing on the node.
	  vdtor.bean(config).assertValid();
	  
		// Configuration names are unique per node, so a duplicate is answered with 409 rather than
		// replacing the existing definition.
		if (conn.processConfigExists(config.getName())) {
			throw new ConflictException(MessageFormat.format("Could not add the process definition \"{0}\", a definition with that name already exists.", config.getName()), 
				config.getName(), ResourceCentricResponseNode.Reason.exists);
		}
		
		// After the add, the body is read back from the node by name rather than echoing the
		// request bean, so the response shows what the node actually stored.
		conn.addProcessConfig(config.original);
		return Response.created(urib.created(config.getName()).build()).entity(ProcessConfig.create(conn.getProcessConfig(config.getName()))).build();
	}

  /**
   * Removes the specified process definition.
   *
   * @param sConfigName The name of the process definition to remove.
	 * @throws NotFoundException 
	 * @throws FMEServerException 
   */
  @ApiOperation(
    value = "Remove Process Configuration",
    notes = "Removes a process configuration from the node.  NOTE: you must stop the process before removing its definition."
  )
  @ApiResponses({
    @ApiResponse(code = 204, message = "Success.  The process configuration has been removed."),
  })
  @DELETE
  @Path("/configs/named/{config}")
  public Response removeConfig(
    @ApiParam("The name of the process configuration to remove.")
    @PathParam("config") String sConfigName
  ) throws FMEServerException {
    // The process is not stopped here, and the operation notes require the caller to stop it
    // first. A false result means no configuration by that name existed, and it is answered with
    // 404.
    if (conn.removeProcessConfig(sConfigName)) {
    	return Response.noContent().build();
    } else {
      throw new NotFoundException(MessageFormat.format("Could not remove process configuration \"{0}\" because it does not exist.", sConfigName), sConfigName);
    }
  }
	
	/**
	 * Retrieves the specified process configuration from the node.
	 *
	 * @param sConfigName The name of the configuration to retrieve.
	 * @return A REST response with a representation of the process definition.
	 * @throws NotFoundException 
	 * @throws FMEServerException 
	 * @see ProcessConfig
	 */
	@ApiOperation(
		value = "Get Process Configuration",
		notes = "Retrieves a process configuration by name for a process defined on this node.",
		response = ProcessConfig.class
	)
	@ApiResponses(value = { 
		@ApiResponse(code = 200, message = "Success.  The process configuration is rendered in the response."),
		@ApiResponse(code = 404, message = "There is no such process configuration by the specified name.")
	})
	@GET
	@Path("/configs/named/{config}")
	public Response config(
			@ApiParam("The name of the process configuration to retrieve")
			@PathParam("config") String sConfigName
	) throws NotFoundException, FMEServerException {
		// A null configuration from the node is reported as 404 naming the requested
		// configuration.
		ProcessConfig config = ProcessConfig.create(conn.getProcessConfig(sConfigName));
		if (config == null) {
			throw new NotFoundException(MessageFormat.format("There is no such configuration called \"{0}\"", sConfigName), sConfigName);
		} else {
			return Response.ok(config).build();
		}
	}
	
	/**
	 * Provides the resource that controls the processes defined on the node.
	 *
	 * @return ProcessInstancesResource for this node's processes
	 */
	@Path("/control")
	public ProcessInstancesResource instances(@Context ResourceContext context) {
	  // The sub-resource reuses this resource's open connection and node rather than opening a new
	  // connection.
	  ProcessInstancesResource resource = context.getResource(ProcessInstancesResource.class);
	  resource.conn = conn;
	  resource.node = node;
	  return resource;
	}

	/** For all API methods, throw a specific exception if the process type is 'system' because it is 
	 * only valid to retrieve 'engine' type processes. 
	 */
	static void assertEngineTypeOnly(ProcessType type) {
		// Only 'system' is rejected. Every other ProcessType value passes this check.
		if (type == ProcessType.system) {
			throw new UnsupportedOperationException("Only 'engine' process types are supported by this API call.");
		}
	}
}
