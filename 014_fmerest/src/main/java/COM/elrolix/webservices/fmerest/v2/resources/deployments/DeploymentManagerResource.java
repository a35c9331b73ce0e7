package COM.elrolix.webservices.fmerest.v2.resources.deployments;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.DeploymentConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.INodeConnectionFactory;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.Deployment;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.INodeRegistrar;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.Node;
import COM.elrolix.webservices.fmerest.v2.resources.deployments.beans.collections.NodeList;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The Deployment resource represents the top level concept of an FME Server deployment.
 * The Deployment API exposes resources that represent host nodes and gives access to the
 * processes defined on each node.
 */
@Path("/deployments")
@Produces({ "application/json", "application/xml" })
@Consumes({ "application/json", "application/xml" })
@Api(value = "/deployments", description = "Deployment Management")
public class DeploymentManagerResource {
	// The connection is injected per request, and NodeRegistrar reads this field each time it is
	// called, so every registrar handed out by this resource acts on this request's connection.
	@Context
	private DeploymentConnection conn;

	// This is a non-static inner class, so each delegate below reads the outer conn field when it
	// is called rather than when the registrar is created. Node beans use it to read or change
	// registration without holding a connection of their own.
	private class NodeRegistrar implements INodeRegistrar {
		@Override
		public void registerNode(String sName) throws FMEServerException {
			conn.registerNode(sName);
		}

		@Override
		public void deregisterNode(String sName) throws FMEServerException {
			conn.deregisterNode(sName);
		}

		@Override
		public boolean isNodeRegistered(String sName) throws FMEServerException {
			return conn.isNodeRegistered(sName);
		}
	}

	/**
	 * Provides the deployment overview information.
	 *
	 * @return         A response containing the deployment resource overview information.
	 * @throws FMEServerException 
	 * @see            Deployment
	 */
	@ApiOperation(
	  value = "Deployment Information",
	  response = Deployment.class,
	  notes = "Retrieves information about the deployments on this the FME Server."
	)
	@ApiResponses({
	  @ApiResponse(code = 200, message = "Success.  The deployment information is rendered in the response."),
	})
	@GET
	public Response info() throws FMEServerException {
		return Response.ok(Deployment.create(conn.getDeploymentInfo())).build();
	}

	/**
	 * Retrieves the list of nodes in the deployment and details about the nodes.
	 *
	 * @param  filter        the query parameter that, when specified, restricts the returned
	 *                       list of nodes; all nodes are returned when it is absent.
	 * @return               A response containing a collection of node resource details.
	 * @throws FMEServerException 
	 * @see                  NodeList
	 */
	@Path("/nodes")
  @GET
  @ApiOperation(
    value = "List Nodes",
    notes = "Retrieves nodes in the deployment.  Optionally only registered nodes may be rendered.",
    response = Node.class,
    responseContainer = "List"
  )
  @ApiResponses({
    @ApiResponse(code = 200, message = "Success.  The list of nodes is rendered in the response."),
  })
	public Response nodes(
	  @ApiParam("Optionally filter the list: 'registered' yields only nodes that are registered with the deployment.")
	  @QueryParam("filter")
    DirectivesBuilder.NodeFilter filter
	) throws FMEServerException {
    // An absent filter query parameter arrives as null. It is replaced with 'all' so the
    // directives always carry an explicit filter, and a missing filter lists every node.
    if (filter == null)
      filter = DirectivesBuilder.NodeFilter.all;
		return Response.ok(NodeList.create(conn.getNodeInfos(DirectivesBuilder.start().nodeFilter(filter).build()), new NodeRegistrar())).build();
	}

	/**
	 * Adds a node to the deployment configuration.  An HTTP 201 response indicates success, and the
	 * response body contains the new node resource.
	 *
	 * @param  sNodeName    The name of the node to add.
	 * @param  sDescription The description of the node.
	 * @param  sHost        The host of the node.
	 * @param  bRegistered  Whether the node should be registered; left unchanged when absent.
	 * @return       A response containing the node resource that was added.
	 * @throws FMEServerException 
	 * @see          Node
	 */
	@Path("/nodes")
	@POST
	@ApiOperation(
	  value = "Add a Node",
	  notes = "Defines a new FME Server host for the deployment, whose processes can then be managed.  "
	        + "The default TCP port of 7500 is used for connecting to the node's process manager.",
	  response = Node.class
	)
  @ApiResponses({
    @ApiResponse(code = 201, message = "Success.  The node has been added to the deployment, details are rendered in the response."),
  })
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response add(
		@ApiParam(value="The name of the node to add", required=true)
	  @FormParam("name")
	  String sNodeName,
    @ApiParam("The description of the node to add")
    @FormParam("description")
    String sDescription,
		@ApiParam(value="The host of the node to add", required=true)
	  @FormParam("host")
	  String sHost,
    @ApiParam(value="Whether the node should be registered with the deployment", required=false, defaultValue="false")
    @FormParam("registered")
    Boolean bRegistered,
    @Context URIBuilder urib,
	  @Context Validators vdtor
	) throws FMEServerException {    
	  // The node definition is built before any existence check, using fixed ports 7501 and 7500.
	  // The operation notes document only 7500, as the process manager port. The NodeRegistrar
	  // lets the returned bean change registration later.
	  Node node = Node.create(conn.createServerNodeInfo(sNodeName, sDescription, sHost, 7501, 7500), new NodeRegistrar());
	  // Validation runs before the conflict check and before addNode. An invalid request therefore
	  // stores nothing, and it reports a validation failure even when the name is already taken.
	  vdtor.bean(node).assertValid();
	  
		// An existing name is rejected with a conflict rather than overwritten.
		if (conn.nodeExists(sNodeName)) {
			throw new ConflictException(MessageFormat.format("The node \"{0}\" already exists, cannot overwrite", sNodeName), 
				sNodeName, ResourceCentricResponseNode.Reason.exists);
		}
		
		// The node is added before any registration change, so the registrar only ever acts on a
		// node the deployment already knows.
		conn.addNode(node.original);
		// bRegistered is a Boolean rather than a boolean so that an absent form field (null) can
		// be told apart from false. Null leaves registration exactly as addNode left it.
		if (bRegistered != null) {
			node.setRegistered(bRegistered);
		}
		// The Location header is built from the node name, which is the same value used in the
		// /nodes/{node} paths.
		return Response.created(urib.created(sNodeName).build()).entity(node).build();
	}
	
	/**
	 * Updates a deployment node.  Only the registration status can be modified.
	 * 
	 * @param  sNodeName   The name of the node.
	 * @param  bRegistered Whether the node should be registered with the deployment.
	 * @return A response containing the updated node resource.
	 * @throws NotFoundException 
	 * @throws FMEServerException 
	 */
	@Path("/nodes/{node}")
	@PUT
	@ApiOperation(
	  value = "Updates Node Details",
	  notes = "Updates the detailed information about the node.  In this version the only property that applies "
	        + "is the registration status.  Node registration is a convenient way for developers to maintain a "
	        + "separate concise list (subset) of all nodes defined in the deployment.",
	  response = Node.class
	)
	@ApiResponses({
	  @ApiResponse(code = 404, message = "Attempted to update a non-existent node")
	})	
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response update(
		@ApiParam(value = "The name of the node to update", required = true)
		@PathParam("node") String sNodeName,
		@ApiParam(value = "Whether or not this node should be registered with the deployment and become member of a specialized list.", required = true)
		@FormParam("registered") boolean bRegistered
	) throws FMEServerException, NotFoundException {
		// A null node is treated as a node that does not exist and answered with 404 before any
		// registration change.
		Node node = Node.create(conn.getNodeInfo(sNodeName), new NodeRegistrar());
		if (node == null) {
			throw new NotFoundException(MessageFormat.format("There is no such node called \"{0}\"", sNodeName), sNodeName);
		}
		
		// The change goes through NodeRegistrar to the deployment connection, and the same bean is
		// returned as the response body.
		node.setRegistered(bRegistered);
		return Response.ok(node).build();
	}
	
	/**
	 * Removes a deployment node's definition.
	 *   
	 * @param  sNodeName The name of the node to remove.
	 * @return An empty response on success.
	 * @throws FMEServerException 
	 * @throws NotFoundException 
	 */
	@Path("/nodes/{node}")
	@DELETE
	@ApiOperation(
	  value = "Remove a Node",
	  notes = "Removes a node from the deployment.  Removing a node also de-registers it.  The state of the node "
	        + "is unchanged, no processes or configuration on the removed node are altered in any way and remain "
	        + "unchanged."
	)
	@ApiResponses({
	  @ApiResponse(code = 204, message = "Success.  The node has been removed from the deployment."),
	  @ApiResponse(code = 404, message = "Attempted to delete a non-existent node definition.")
  })
	public Response remove(
		@ApiParam("The name of the node to remove.")
		@PathParam("node") String sNodeName
	) throws FMEServerException, NotFoundException {
		// No separate existence check is made. removeNode returning false is the only signal that
		// the node was missing, and that case is answered with 404.
		if (conn.removeNode(sNodeName)) {
			return Response.noContent().build();
		} else {
			throw new NotFoundException(MessageFormat.format("There is no such node called \"{0}\"", sNodeName), sNodeName);
		}
	}
	
	/**
	 * Retrieves the details about a deployment host node.
	 *
	 * @param  sNodeName   the node name
   * @return         a response containing a node resource
   * @throws FMEServerException 
	 * @throws NotFoundException 
	 * @see            Node
	 */
	@Path("/nodes/{node}")
	@GET
	@ApiOperation(
	  value = "Node Details",
	  notes = "Retrieves details about a node defined in the deployment.",
	  response = Node.class
	)
	@ApiResponses({
	  @ApiResponse(code = 204, message = "Success.  The node details are rendered in the response."),
	  @ApiResponse(code = 404, message = "Attempted to fetch a non-existent node.")
  })
	public Response details(
		@ApiParam("The name of the node to retrieve")
		@PathParam("node") String sNodeName
	) throws FMEServerException, NotFoundException {
	  Node node = Node.create(conn.getNodeInfo(sNodeName), new NodeRegistrar());
	  if (node == null) {
	    throw new NotFoundException(MessageFormat.format("There is no such node called \"{0}\"", sNodeName), sNodeName);
	  }
	  return Response.ok(node).build();
	}

	/**
	 * Provides the resource for the node's process configurations and process control,
	 * connected to the node's engine admin port.
	 * 
	 * @param sNode The name of the node.
	 * @return NodeResource for the node
	 */
	@Path("/nodes/{node}/processes")
	public NodeResource control(
	  @PathParam("node") String sNode,
	  @Context INodeConnectionFactory factory, 
	  @Context ResourceContext context
	) throws NotFoundException, FMEServerException {
	  // Existence is checked first because the node is dereferenced below to get its host and
	  // port. A missing node therefore yields a 404 instead of a failure while building the
	  // connection.
	  assertNode(sNode);
	  
	  Node node = Node.create(conn.getNodeInfo(sNode), new NodeRegistrar());
	  // The sub-resource is obtained from the ResourceContext so Jersey creates and injects it.
	  // Its package-private fields are then filled in by hand, and they stay null until this
	  // method sets them.
	  NodeResource rsrc = context.getResource(NodeResource.class);
	  rsrc.node = node;
	  // The node connection targets the engine admin port from the stored node definition, not a
	  // fixed port.
	  rsrc.conn = factory.createConnection(node.getHost(), node.original.getEngineAdminPort());
	  return rsrc;
	}
	
	// Every failed lookup uses the same message format, so all missing-node 404s read the same
	// way.
	private void assertNode(String sNodeName) throws FMEServerException, NotFoundException {
    if (!conn.nodeExists(sNodeName)) {
      throw new NotFoundException(MessageFormat.format("There is no such node called \"{0}\"", sNodeName), sNodeName);
    }
  }
}
