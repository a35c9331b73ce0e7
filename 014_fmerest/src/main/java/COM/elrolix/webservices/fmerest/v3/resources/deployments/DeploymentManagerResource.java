/*
 * Exposes the deployment as a REST root resource: deployment information, the list of nodes, and
 * adding, updating, removing and reading single nodes, all through the request's injected
 * DeploymentConnection. Each node is wrapped in a Node bean together with a NodeRegistrar, so
 * changing a node's registration goes back through that same connection. Missing nodes become
 * NotFoundException and duplicate names become ConflictException. Requests under a node's
 * processes path are handed to a NodeResource after the node is checked to exist. That resource is
 * given the node and a connection to that node's own host.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments;

import static COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.Node.create;
import static javax.ws.rs.core.Response.created;
import static javax.ws.rs.core.Response.noContent;
import static javax.ws.rs.core.Response.ok;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.DeploymentConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.INodeConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.Deployment;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.INodeRegistrar;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.Node;
import COM.elrolix.webservices.fmerest.v3.resources.deployments.beans.collections.NodeList;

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
import javax.ws.rs.core.Response;

/**
 * The root resource for a deployment service implementation.
 */
@Path("/deployments")
@Produces({ "application/json" })
@Consumes({ "application/json" })
@Api(value = "/deployments", description = "Deployment Management", position = 99)
public class DeploymentManagerResource
{
    /***************************************************************************
     * Dependencies
     **************************************************************************/

    @Context
    private DeploymentConnection conn;

    // Non-static inner class so that every registrar uses the conn field of the resource instance
    // that created it. Each method forwards the node name unchanged and lets any
    // FMEServerException propagate to the caller.
    private class NodeRegistrar
            implements INodeRegistrar
    {
        @Override
        public void registerNode(String sName) throws FMEServerException
        {
            conn.registerNode(sName);
        }

        @Override
        public void deregisterNode(String sName) throws FMEServerException
        {
            conn.deregisterNode(sName);
        }

        @Override
        public boolean isNodeRegistered(String sName) throws FMEServerException
        {
            return conn.isNodeRegistered(sName);
        }
    }


    @ApiOperation(
        value = "Deployment Information", 
        response = Deployment.class, 
        notes = "Retrieves information about the deployments on this the FME Server.")
    @ApiResponses({
        @ApiResponse(
            code = 200, 
            message = "Success.  The deployment information is rendered in the response.") })
    @GET
    public Response info() throws FMEServerException
    {
        // Wraps the raw deployment info from the connection in a Deployment bean and returns it
        // with status 200.
        return ok(Deployment.create(conn.getDeploymentInfo())).build();
    }

    /***************************************************************************
     * Nodes collection resource methods.
     **************************************************************************/

    @ApiOperation(
        value = "List Nodes", 
        notes = "Retrieves nodes in the deployment.  Optionally only registered nodes may be rendered.",
        response = Node.class, 
        responseContainer = "List")
    @ApiResponses({
        @ApiResponse(
            code = 200, 
            message = "Success.  The list of nodes is rendered in the response.") })
    @GET
    @Path("/nodes")
    public Response nodes(
            @ApiParam(value = "Optionally filter the list: 'registered' yields only nodes that are registered with the deployment.")
            @QueryParam("filter") DirectivesBuilder.NodeFilter filter) throws FMEServerException
    {
        // A missing filter query parameter arrives as null, so the default is to list every node
        // rather than only the registered ones.
        if (filter == null)
            filter = DirectivesBuilder.NodeFilter.all;

        // The filter is passed to the connection as a built directive, and each returned node gets
        // a fresh registrar so the rendered list can report registration state.
        return ok(NodeList.create(conn.getNodeInfos(DirectivesBuilder.start().nodeFilter(filter).build()), 
                new NodeRegistrar())).build();
    }


    @ApiOperation(
        value = "Add a Node", 
        notes = "Defines a new FME Server host for the deployment, whose processes can then be managed.  " +
        		"The default TCP port of 7500 is used for connecting to the node's process manager.",
        response = Node.class)
    @ApiResponses({
        @ApiResponse(
            code = 201, 
            message = "Success.  The node has been added to the deployment, details are rendered in the response.") })
    @POST
    @Path("/nodes")
    @Consumes({ "application/x-www-form-urlencoded" })
    public Response add(@ApiParam(value = "The name of the node to add", required = true) @FormParam("name") String sNodeName, 
            @ApiParam(value = "The description of the node to add") @FormParam("description") String sDescription, 
            @ApiParam(value = "The host of the node to add", required = true) @FormParam("host") String sHost, 
            @ApiParam(value = "Whether the node should be registered with the deployment", required = false, defaultValue = "false") 
            @FormParam("registered") Boolean bRegistered, 
            @Context URIBuilder urib,
            @Context Validators vdtor) throws FMEServerException
    {
        // Builds the node bean from the form fields before anything is stored; the two port
        // arguments are fixed and cannot be chosen by the caller.
        Node node = create(conn.createServerNodeInfo(sNodeName, sDescription, sHost, 7501, 7500), new NodeRegistrar());

        // Validation runs before the existence check, so an invalid body is rejected even when the
        // name is already taken.
        vdtor.bean(node).assertValid();

        // Adding a name that already exists is refused with a conflict rather than overwriting the
        // existing node.
        if (conn.nodeExists(sNodeName))
        {
            throw new ConflictException(MessageFormat.format("The node \"{0}\" already exists, cannot overwrite", //$NON-NLS-1$
                    sNodeName), sNodeName, ResourceCentricResponseNode.Reason.exists);
        }
        else
        {
            // The wrapped server-side node object is what gets stored, not the REST bean itself.
            conn.addNode(node.original);
            // Registration is applied only after the node has been added, and only when the form
            // supplied the field; an absent field leaves the default untouched.
            if (bRegistered != null)
                node.setRegistered(bRegistered.booleanValue());
            // The Location header is built from the node name, and the response body is the same
            // bean that was validated and stored.
            return created(urib.created(sNodeName).build()).entity(node).build();
        }
    }

    /***************************************************************************
     * Node resource methods
     **************************************************************************/

    @ApiOperation(
        value = "Updates Node Details", 
        notes = "Updates the detailed information about the node.  In this version the only property that applies is the " +
        		"registration status.  Node registration is a convenient way for developers to maintain a separate concise list " +
        		"(subset) of all nodes defined in the deployment.",
        response = Node.class)
    @ApiResponses({
        @ApiResponse(
            code = 404, 
            message = "Attempted to update a non-existent node") })
    @PUT
    @Path("/nodes/{node}")
    @Consumes({ "application/x-www-form-urlencoded" })
    public Response update(@ApiParam(value = "The name of the node to update", required = true) 
            @PathParam("node") String sNodeName, 
            @ApiParam(value = "Whether or not this node should be registered with the deployment and become member of a " +
                    "specialized list.", required = true)
            @FormParam("registered") boolean bRegistered) 
            throws FMEServerException, NotFoundException
    {
        // A null bean here is reported as 404; nothing is changed in that case.
        Node node = create(conn.getNodeInfo(sNodeName), new NodeRegistrar());
        if (node == null)
        {
            throw new NotFoundException(MessageFormat.format("There is no such node called \"{0}\"", //$NON-NLS-1$
                    sNodeName), sNodeName);
        }
        else
        {
            // Registration is the only property this method changes, and it goes through the
            // registrar to the connection.
            node.setRegistered(bRegistered);
            return ok(node).build();
        }
    }

    @ApiOperation(
        value = "Remove a Node", 
        notes = "Removes a node from the deployment.  Removing a node also de-registers it.  The state of the node is " +
        		"unchanged, no processes or configuration on the removed node are altered in any way and remain " +
        		"unchanged.")
    @ApiResponses({
        @ApiResponse(
            code = 204, 
            message = "Success.  The node has been removed from the deployment."),
        @ApiResponse(
            code = 404, 
            message = "Attempted to delete a non-existent node definition.") })
    @DELETE
    @Path("/nodes/{node}")
    public Response remove(@ApiParam("The name of the node to remove.") @PathParam("node") String sNodeName) 
            throws FMEServerException, NotFoundException
    {
        // The connection's boolean result decides the outcome: false means no node had that name
        // (404), true gives 204 with no body.
        if (!conn.removeNode(sNodeName))
        {
            throw new NotFoundException(MessageFormat.format("There is no such node called \"{0}\"", //$NON-NLS-1$
                    sNodeName), sNodeName);
        }
        else
            return noContent().build();
    }

    @ApiOperation(
        value = "Node Details", 
        notes = "Retrieves details about a node defined in the deployment.",
        response = Node.class)
    @ApiResponses({
        @ApiResponse(
            code = 204, 
            message = "Success.  The node details are rendered in the response."),
        @ApiResponse(
            code = 404, 
            message = "Attempted to fetch a non-existent node.") })
    @GET
    @Path("/nodes/{node}")
    public Response details(@ApiParam("The name of the node to retrieve") @PathParam("node") String sNodeName)
            throws FMEServerException, NotFoundException
    {
        // Looks the node up the same way update does, but only reads it.
        Node node = create(conn.getNodeInfo(sNodeName), new NodeRegistrar());
        if (node == null)
        {
            throw new NotFoundException(MessageFormat.format("There is no such node called \"{0}\"", //$NON-NLS-1$
                    sNodeName), sNodeName);
        }
        else
            return ok(node).build();
    }

    /***************************************************************************
     * Mounted node control resource
     **************************************************************************/

    @Path("/nodes/{node}/processes")
    public NodeResource control(
            @PathParam("node") String sNode, 
            @Context INodeConnectionFactory factory,
            @Context ResourceContext context) throws NotFoundException, FMEServerException
    {
        // Checked first so that an unknown node yields 404 before any node info is fetched or any
        // connection is opened.
        assertNode(sNode);

        Node node = create(conn.getNodeInfo(sNode), new NodeRegistrar());
        // The sub-resource is obtained from Jersey's ResourceContext instead of being constructed,
        // so its own injections are still performed.
        NodeResource rsrc = context.getResource(NodeResource.class);

        // Both package-private fields must be set before returning, because every NodeResource
        // method reads conn, and instances also passes node on.
        rsrc.node = node;
        // Opens a connection to the node's own host on the engine admin port stored in the wrapped
        // node, not on the deployment connection.
        rsrc.conn = factory.createConnection(node.getHost(), node.original.getEngineAdminPort());

        return rsrc;
    }

    /***************************************************************************
     * Utilities
     **************************************************************************/

    private void assertNode(String sNodeName) throws FMEServerException, NotFoundException
    {
        // Shared by the sub-resource locator; a name the connection does not know produces the
        // same not-found message that the other node methods use.
        if (!conn.nodeExists(sNodeName))
            throw new NotFoundException(MessageFormat.format("There is no such node called \"{0}\"", //$NON-NLS-1$
                    sNodeName), sNodeName);
    }
}
