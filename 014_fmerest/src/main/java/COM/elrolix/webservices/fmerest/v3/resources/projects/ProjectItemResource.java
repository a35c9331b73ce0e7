/*
 * Handles assigning items to one project and removing them from it, as a sub-resource reached
 * through ProjectResource, which sets name_ before any handler runs. Each handler reads the
 * project from the shared connection and wraps it in a MutableProject. It then changes that copy
 * and writes the whole project back with updateProject, but only when the change actually
 * happened. Removal comes in three URL shapes: unscoped items, scoped items, and resource paths.
 * Each shape converts its input into a ProjectItemType plus an optional scope before calling
 * removeItem.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.projects.beans.MutableProject;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value="", description="Item in a project")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ProjectItemResource
{
	/**
	 * Project name copied in by the parent locator; it is package-private so that ProjectResource
	 * can set it. Every handler reads it, so it must be set before the resource is returned to the
	 * container.
	 */
	String name_;
	/**
	 * Injected connection used for both the read and the write-back of the project.
	 */
	@Context private CoreConnection conn_;
	@Context private ResourceContext context_;

	@ApiOperation(value="Assign an item", notes="Assigns an item to the project.")
	@ApiResponses({
		@ApiResponse(code=404, message="The requested project does not exist.", response=BaseResponseNode.class),
		@ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=ValidationResponseNode.class),
		@ApiResponse(code=204, message="Success.  The item was assigned to the project. The response body is empty.")
	})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@POST
	public Response add(
		@ApiParam(value="Type of the assigned item to assigned to the project.", required=true) @FormParam("type") ProjectItemType itemType,
		@ApiParam(value="If type is workspaces or customformats or customtransformers or templates, this is the repository containing the item. If type is schedules or cleanuptasks, this is the category containing the item. Otherwise ignored.", required=false) @FormParam("scope") String scope,
		@ApiParam(value="Name of the item to assign to the project", required=true) @FormParam("item") String itemName,
		@Context Validators vdtor)
		throws FMEServerException
	{
		// Only type and item are required; scope may be null. Per the documented 422 response, a
		// missing value fails the request before the project is read.
		vdtor.required("type", itemType).required("item", itemName).assertValid();
		MutableProject origProject = new MutableProject(conn_.getProject(name_));
		// Skipping an item that is already assigned makes a repeated POST a no-op. A second
		// identical request returns 204 without calling updateProject.
		if (!(origProject.itemExists(itemType, scope, itemName)))
		{
			origProject.addItem(itemType, scope, itemName);
			conn_.updateProject(name_, origProject);
		}
		// Always 204, whether the item was newly added or already present.
		return Response.noContent().build();
	}

	@ApiOperation(value="Remove an assigned item", notes="Removes an assigned item from the project.")
	@ApiResponses({
		@ApiResponse(code=404, message="The requested project does not exist.", response=ResourceCentricResponseNode.class),
		@ApiResponse(code=204, message="Success.  The item assignment was removed. The response body is empty.")
	})
	@DELETE
	@Path("/{type}/{item}")
	public Response remove(
		@ApiParam(value="Type of the assigned item to remove from the project.", required=true) @PathParam("type") ProjectItemTypeNonScoped itemType,
		@ApiParam(value="Name of the assigned item to remove from the project.", required=true) @PathParam("item") String itemName)
		throws FMEServerException
	{
		MutableProject origProject = new MutableProject(conn_.getProject(name_));
		// Converts the path enum by constant name. This works because every
		// ProjectItemTypeNonScoped constant also exists in ProjectItemType. The scope is null for
		// these types. removeItem returning false, for example when the item was not assigned,
		// skips the write-back.
		if (origProject.removeItem(ProjectItemType.valueOf(itemType.toString()), null, itemName)) {
			conn_.updateProject(name_, origProject);
		}
		return Response.noContent().build();
	}

	@ApiOperation(value="Remove an assigned item", notes="Removes an assigned item from the project.")
	@ApiResponses({
		@ApiResponse(code=404, message="The requested project does not exist.", response=ResourceCentricResponseNode.class),
		@ApiResponse(code=204, message="Success.  The item assignment was removed. The response body is empty.")
	})
	@DELETE
	@Path("/{type}/{scope}/{item}")
	public Response removeScoped(
		@ApiParam(value="Type of the assigned item to remove from the project.", required=true) @PathParam("type") ProjectItemTypeScoped itemType,
		@ApiParam(value="Scope of the assigned item to remove from the project. If type is workspaces or customformats or customtransformers or templates, then scope refers to the repository. If type is schedules or cleanuptasks, then scope refers to the category containing the item.", required=true) @PathParam("scope") String scope,
		@ApiParam(value="Name of the assigned item to remove from the project.", required=true) @PathParam("item") String itemName)
		throws FMEServerException
	{
		MutableProject origProject = new MutableProject(conn_.getProject(name_));
		// Same name-based conversion as for unscoped items, here from ProjectItemTypeScoped, with
		// the path's scope passed through.
		if (origProject.removeItem(ProjectItemType.valueOf(itemType.toString()), scope, itemName)) {
			conn_.updateProject(name_, origProject);
		}
		return Response.noContent().build();
	}

	/**
	 * The path template takes the resource name as one segment. It then takes zero or more
	 * "/segment" parts, which may not contain ; \ / : * ? " < > |, plus an optional trailing
	 * slash, ending at the end of the path or before ';'. For example, /resourcepaths/DATA/a/b
	 * yields resource DATA and path /a/b.
	 */
	@ApiOperation(value="Remove an assigned resource path", notes="Removes an assigned resource path from the project.")
	@ApiResponses({
		@ApiResponse(code=404, message="The requested project does not exist.", response=ResourceCentricResponseNode.class),
		@ApiResponse(code=204, message="Success.  The resource path assignment was removed. The response body is empty.")
	})
	@DELETE
	@Path("/resourcepaths/{resource}{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
	public Response removeResourcePaths(
		@ApiParam(value="Name of the resource connection.", required=true) @PathParam("resource") String resource,
		@ApiParam(value="Resource connection folder to remove from the project.", required=true) @PathParam("path") String path)
		throws FMEServerException
	{
		MutableProject origProject = new MutableProject(conn_.getProject(name_));
		// For resource paths the resource connection name plays the role of scope and the folder
		// path plays the role of item name.
		if (origProject.removeItem(ProjectItemType.resourcepaths, resource, path)) {
			conn_.updateProject(name_, origProject);
		}
		return Response.noContent().build();
	}
}
