package COM.elrolix.webservices.fmerest.v3.resources.tokens;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.MutableResourceLite;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.MutableResourceLiteWithName;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.ResourceLite;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.MutableResourceLiteWithNameListContainer;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.ResourceLiteList;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.examples.TokensExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

//=============================================================================
/**
  * Mount point for application resource permissions for a token.
  *
  * @namespace    ::COM::safe::webservices::fmerest::v3::resources::tokens
  * @class        TokenResourcesResource
  */
@Api(
  value = "",
  description = "TokenResource"
)
public class TokenResourcesResource
{
  /**
    * Retrieves all application resource permissions for an existing token.
    *
    * @param conn The connection to the database.
    * @return Array of application resource permissions.
    * @throws FMEServerException
    */
  @ApiOperation(
    value = "List application resource permissions",
    notes = "Retrieves all application resource permissions for an existing token.",
    response = ResourceLite.class,
    responseContainer = "List"
  )
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Success.  The application resource permissions are rendered in the response body."),
      @ApiResponse(code = 404, message = "The requested token does not exist.", response = ResourceCentricResponseNode.class)
  })
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response resources(@Context CoreConnection conn) throws FMEServerException
  {
    // The response body is whatever getTokenResources returns, wrapped as a ResourceLiteList. No
    // validation runs first.
    return Response.ok(ResourceLiteList.create(conn.getTokenResources(user_, token_))).build();
  }

  /**
    * Updates application resource permissions for token.
    *
    * @param inputResources The token resources the token should have by delta merging.
    * @param conn The connection to the database.
    * @param vdtor The detector for collection incoming schema validation errors.
    * @return HTTP response.
    */
  @ApiOperation(
    value = "Update application resource permissions",
    notes = "Updates application resource permissions for an existing token.",
    exampleGenerator = TokensExampler.class
  )
  @ApiResponses(value = {
      @ApiResponse(code = 204, message = "Success. The application resource permissions were replaced.", response = ResourceCentricResponseNode.class),
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
      @ApiResponse(code = 207, message = "The response body contains information about the result of the operation, indicating errors that have occurred."),
      @ApiResponse(code = 404, message = "The requested token does not exist.", response = ResourceCentricResponseNode.class),
  })
  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response updateResources(
    @ApiParam(value = "Definition of the application resource permissions.", required = true) MutableResourceLiteWithNameListContainer inputResources,
    @Context CoreConnection conn,
    @Context Validators vdtor
  )
  {
    // Validate
    //
    vdtor
      .isNotEmpty("user", user_)
      .isNotEmpty("name", token_)
    .assertValid();

    // Do the work.
    //
    MultiStatus results = new MultiStatus();
    // Items are applied one at a time in request order. Each one commits or fails on its own, so a
    // partial failure leaves earlier successful items in place.
    for (MutableResourceLiteWithName resource : inputResources.getItems())
    {
      String category = resource.getCategory();
      String name = resource.getName();
      Collection<String> permissions = resource.getPermissions();

      // Process specific resource.
      //
      try
      {
        // An empty permission list removes the token's permissions on that resource rather than
        // assigning an empty set. Only FMEServerException is caught per item. Any other exception
        // ends the request with earlier items already applied.
        if (permissions.isEmpty())
        {
          conn.removeTokenResourcePermissions(user_, token_, category, name);
        }
        else
        {
          // Only the name and category identify the resource here. The permissions are copied into
          // a new ArrayList, so the assigned list does not share the request bean's collection.
          IFMEApplicationResource appRes = conn.createApplicationResource(name, "", "", category);
          appRes.setAssignedPermissions(new ArrayList<String>(permissions));
          conn.updateTokenResourcePermissions(user_, token_, appRes);
        }
      }
      catch (FMEServerException e)
      {
        // Errors are keyed as category, a slash, then name. For example, category "Repos" with
        // name "Samples" gives "Repos/Samples", so the caller can tell which item failed.
        results.addFMEServerException(category + "/" + name, e);
      }
    }

    // 204 means every item succeeded, and that includes an empty item list. Otherwise the
    // collected per-item errors are rendered by results.spec(), which is documented as 207.
    return results.isEmpty() ? Response.noContent().build() : results.spec().build();
  }

  /**
    * Removes the permission for an application resource.
    *
    * @param category The name of an existing category.
    * @param resource The name of the application resource that the permission applies to.
    * @param conn The connection to the database.
    * @return HTTP response.
    * @throws FMEServerException
    */
  @ApiOperation(
    value = "Remove an application resource permission",
    notes = "Removes an application resource permission for an existing token.",
    exampleGenerator = TokensExampler.class
  )
  @ApiResponses(value = {
    @ApiResponse(code = 204, message = "Success.  The application resource permission was removed"),
    @ApiResponse(code = 404, message = "The token does not exist.", response = ResourceCentricResponseNode.class)
  })
  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  @Path("/{category}/{resource}")
  public Response removeResource(
    @ApiParam(value = "Name of the security category.") @PathParam("category") String category,
    @ApiParam(value = "Name of the application resource.") @PathParam("resource") String resource,
    @Context CoreConnection conn
  ) throws FMEServerException
  {
    // Unlike the update methods, this one passes user_, token_ and the path values on without the
    // isNotEmpty checks.
    conn.removeTokenResourcePermissions(user_, token_, category, resource);
    return Response.noContent().build();
  }

  /**
    * Updates application resource permission for token.
    *
    * @param category The name of the category for the application resource.
    * @param resource The name of the application resource to update.
    * @param inputResource The application resource permissions definition.
    * @param conn The connection to the database.
    * @param vdtor The detector for collection incoming schema validation errors.
    * @return HTTP response.
    */
  @ApiOperation(
    value = "Update an application resource permission",
    notes = "Updates an application resource permission for an existing token.",
    exampleGenerator = TokensExampler.class
  )
  @ApiResponses(value = {
      @ApiResponse(code = 204, message = "Success. The application resource permission was replaced.", response = ResourceCentricResponseNode.class),
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
      @ApiResponse(code = 404, message = "The requested token does not exist.", response = ResourceCentricResponseNode.class),
  })
  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @Path("/{category}/{resource}")
  public Response updateResourceJson(
    @ApiParam(value = "Name of the security category.") @PathParam("category") String category,
    @ApiParam(value = "Name of the application resource.") @PathParam("resource") String resource,
    @ApiParam(value = "Definition of the application resource permission.", required = true) MutableResourceLite inputResource,
    @Context CoreConnection conn,
    @Context Validators vdtor
  ) throws FMEServerException
  {
    // Validate
    //
    vdtor
      .isNotEmpty("user", user_)
      .isNotEmpty("name", token_)
      .isNotEmpty("category", category)
      .isNotEmpty("resource", resource)
      .bean(inputResource)
    .assertValid();

    // Do the work.
    //
    IFMEApplicationResource appRes = conn.createApplicationResource(resource, "", "", category);
    // bean(inputResource) has already been validated above. The permissions are copied into a new
    // ArrayList, as in updateResources.
    appRes.setAssignedPermissions(new ArrayList<String>(inputResource.getPermissions()));
    conn.updateTokenResourcePermissions(user_, token_, appRes);
    return Response.noContent().build();
  }

  /**
    * Updates application resource permission for token.
    *
    * @param category The name of the category for the application resource.
    * @param resource The name of the application resource to update.
    * @param permissions The assigned permissions of the application resource.
    * @param conn The connection to the database.
    * @param vdtor The detector for collection incoming schema validation errors.
    * @return HTTP response.
    */
  @ApiOperation(
    value = "Update an application resource permission",
    notes = "Updates an application resource permission for an existing token.",
    exampleGenerator = TokensExampler.class
  )
  @ApiResponses(value = {
      @ApiResponse(code = 204, message = "Success. The application resource permission was replaced.", response = ResourceCentricResponseNode.class),
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
      @ApiResponse(code = 404, message = "The requested token does not exist.", response = ResourceCentricResponseNode.class),
  })
  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Path("/{category}/{resource}")
  public Response updateResourceForm(
    @ApiParam(value = "Name of the security category.") @PathParam("category") String category,
    @ApiParam(value = "Name of the application resource.") @PathParam("resource") String resource,
    @ApiParam(value = "The application resource permissions assigned to this token.") @FormParam("permissions") List<String> permissions,
    @Context CoreConnection conn,
    @Context Validators vdtor
  ) throws FMEServerException
  {
    // Validate
    //
    vdtor
      .isNotEmpty("user", user_)
      .isNotEmpty("name", token_)
      .isNotEmpty("category", category)
      .isNotEmpty("resource", resource)
      .required("permissions", permissions)
    .assertValid();

    // Do the work.
    //
    IFMEApplicationResource appRes = conn.createApplicationResource(resource, "", "", category);
    // Each repeated permissions form field becomes one entry, so
    // permissions=read&permissions=write gives [read, write]. The list is handed over without a
    // copy. Unlike updateResources, an empty list is sent as an update, not a removal.
    appRes.setAssignedPermissions(permissions);
    conn.updateTokenResourcePermissions(user_, token_, appRes);
    return Response.noContent().build();
  }

  // Member data.

  /**
    * The name of the user that owns the token.
    */
  String user_;

  /**
    * The name of the parent token.
    */
  String token_;
}
//=============================================================================
