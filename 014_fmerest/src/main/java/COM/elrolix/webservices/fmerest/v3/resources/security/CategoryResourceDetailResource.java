/*
 * Handles one security resource inside a category: fetching it, replacing its definition, locating
 * its roles sub-resource, and working with its dependencies. The resource is always addressed by
 * `category.getName()` together with `name`, both set by whoever obtains the instance. The
 * dependency assign endpoint turns the posted role permissions into a role-to-permission-list map.
 * It asks the server which dependent resources that implies, then writes each one back through
 * `createMultiStatus`. That helper collects per-item failures instead of stopping at the first
 * one.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Category;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Dependency;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.DependencyPermission;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.RolePermissions;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityValidators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Api(value="", description="Resource Detail")
@Produces({"application/json"})
@Consumes({"application/json"})
public class CategoryResourceDetailResource {

	// Not injected; `name` and `category` must both be assigned before a request method runs,
	// because every handler builds its lookup from them.
	String name;
	Category category;
	@Context CoreConnection conn;
	@Context ResourceContext context;
	
    @ApiOperation(
        value = "Retrieve resource information",
        notes = "Retrieves detailed information about a security resource.",
        response = Resource.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "The security category or resource does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The security resource is rendered in the response body.")
    })
    @GET
	public Response get() throws FMEServerException {
		// Looked up on every call by category name and resource name.
		return Response.ok(
				Resource.wrap(conn.getApplicationResource(category.getName(), name))
			).build();
	}

    @ApiOperation(
        value = "Replace resource metadata",
        notes = "Replaces the metadata of a resource with new metadata.")
    @ApiResponses(value = { 
        @ApiResponse(code = 404, message = "The security category or resource does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The resource is replaced.")
    })
    @PUT
	public Response replace(
			@ApiParam(value = "New definition of the resource.", required = true) Resource resource,
			@Context SecurityValidators vdtor
			) throws FMEServerException {
		// Every check is added before `assertValid`, which throws if any failed, so nothing is
		// updated on bad input. The body's category and name must equal the path's; for example, a
		// body naming category "B" sent under category "A" fails the `same` check.
		vdtor.roleset(resource.getRoles())
			.same("category", category.getName(), resource.getCategory())
			.same("name", name, resource.getName())
			.required("category", resource.getCategory())
			.required("name", resource.getName())
			.bean(resource)
			.assertValid();

		// The update sends the server object wrapped by the deserialized bean.
		conn.updateApplicationResource(resource.getOriginal());
		return Response.noContent().build();
	}
	
    @ApiOperation(value = "Category Resource Roles", response = CategoryResourceRolesResource.class)
    @ApiResponses(value = { 
    		@ApiResponse(code = 404, message = "The security resource does not exist.", response = BaseResponseNode.class)
    })
    @Path("/roles")
	public CategoryResourceRolesResource roles() throws FMEServerException {
		CategoryResourceRolesResource roles = context.getResource(CategoryResourceRolesResource.class);
		// Resolved while routing, so the roles sub-resource gets a loaded resource.
		roles.resource = Resource.wrap(conn.getApplicationResource(category.getName(), name));
		return roles;
	}
    
    @GET
    @Path("/dependencies")
    public Response getDependencies(
    		@QueryParam("permissions") List<String> permissions,
    		@Context Validators validators
    ) throws FMEServerException {
    	// Needs at least one `permissions` query value; repeated parameters such as
    	// `?permissions=a&permissions=b` arrive as a two-element list.
    	validators.isNotEmpty("permissions", permissions)
    		.assertValid();
    	List<IFMEApplicationResource> resources = conn.getApplicationResourceDependencies(category.getName(), name, permissions);
    	return Response.ok(Dependency.create(resources)).build();
    }
    
    @POST
    @Path("/dependencies/assign")
    public Response updateDependencies(
    		DependencyPermission rolePermissions, 
    		@Context Validators validators) throws FMEServerException {
    	// Parsed before validation, so a body that lists no role permissions yields an empty map
    	// and is rejected here.
    	Map<String, String> parsedPermissions = getParsedRolePermissions(rolePermissions);
    	validators.isNotEmpty("permissions", parsedPermissions)
    		.assertValid();
    	// The server returns the dependent resources already updated for the requested
    	// permissions; each is then written back below.
    	List<IFMEApplicationResource> resources = conn.getApplicationResourceDependenciesUpdated(category.getName(), name, parsedPermissions);
    	// Each failure is keyed as "category/name", for example "cat/res", in the multi-status
    	// body.
    	return createMultiStatus(resources, 
    			resource -> conn.updateApplicationResource(resource), 
    			resource -> resource.getCategory() + "/" + resource.getName());
    }
    
    // Applies `consumer` to every item in turn. An `FMEServerException` is caught per item, so one
    // failure does not stop the rest. Any other exception ends the loop at once. The result is 204
    // when no item failed; otherwise it is the multi-status response listing the failures.
    private static <T> Response createMultiStatus(Collection<T> collection, Consumer<T> consumer, Function<T, String> name) {
		MultiStatus results = new MultiStatus();
		for (T item : collection) {
			try {
				consumer.accept(item);
			}
			catch(FMEServerException e) {
				results.addFMEServerException(name.apply(item), e);
			}
		}
		
		// An empty result means every update succeeded.
		if (results.isEmpty()) {
			return Response.noContent().build();
		}
		return results.spec().build();
	}
	
	/**
	 * Maps each role name to its permissions joined by commas.
	 */
	private Map<String, String> getParsedRolePermissions(DependencyPermission dependencyPermission) {
		// A HashMap keeps one entry per role, so a role listed twice keeps only its last
		// permissions; for example, permissions ["access", "manage"] become "access,manage".
		Map<String, String> parsedPermissions = new HashMap<String, String>();
		for(RolePermissions rolePermission : dependencyPermission.getRolePermissions()) {
			String permissions = StringUtils.join(rolePermission.getPermissions(), ",");
			parsedPermissions.put(rolePermission.getName(), permissions);
		}
		return parsedPermissions;
	}
    
    // Declared here because `java.util.function.Consumer.accept` cannot throw the checked
    // `FMEServerException` that `updateApplicationResource` throws in the lambda above.
    private static interface Consumer<T> {
    	void accept(T item) throws FMEServerException;
    }
}
