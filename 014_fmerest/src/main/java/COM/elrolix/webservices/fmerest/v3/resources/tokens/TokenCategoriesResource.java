/*
 * Handles the category permissions of one token named by the package-private fields user_ and
 * token_. Every handler reads those fields, so they must be set before any request reaches this
 * class. Permissions can be listed, replaced for many categories at once, removed for one
 * category, or updated for one category from JSON or form data. Each update builds a category
 * object with createCategory, using an empty description and empty lists, sets only its assigned
 * permissions, and sends it through updateTokenCategoryPermissions.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tokens;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.CategoryLite;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.MutableCategoryLite;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.MutableCategoryLiteWithName;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.CategoryLiteList;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.MutableCategoryLiteWithNameListContainer;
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

/**
 * Resource that handles a request to /v3/tokens/{user}/{name}/categories
 */
@Api(value = "", description = "TokenCategories")
public class TokenCategoriesResource {

    /**
     * Token user
     */
    String user_;

    /**
     * Token name
     */
    String token_;

    /**
     * Handler for a categories request ("GET /api/v3/tokens/{user}/{name}/categories").
     */
    @ApiOperation(
            value = "List category permissions",
            notes = "Retrieves all security category permissions for an existing token.",
            response = CategoryLite.class,
            responseContainer = "List",
            exampleGenerator = TokensExampler.class
    )
    @ApiResponses({
            @ApiResponse(
                    code = 200,
                    message = "Success.  The category permissions are rendered in the response body."
            ),
            @ApiResponse(
                    code = 404,
                    message = "The requested token does not exist.",
                    response = ResourceCentricResponseNode.class
            )
    })
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    public Response categories(
            @Context
            CoreConnection conn
    ) throws FMEServerException {
        // user_ and token_ are not validated here. Any FMEServerException from the connection,
        // such as for a missing token, propagates to the caller.
        return Response.ok(CategoryLiteList.create(conn.getTokenCategories(user_, token_))).build();
    }

    /**
     * Handler for an update categories request ("PUT /api/v3/tokens/{user}/{name}/categories").
     */
    @ApiOperation(
            value = "Update category permissions",
            notes = "Updates security category permissions for an existing token.",
            exampleGenerator = TokensExampler.class
    )
    @ApiResponses({
            @ApiResponse(
                    code = 204,
                    message = "Success. The category permissions were replaced.",
                    response = ResourceCentricResponseNode.class
            ),
            @ApiResponse(
                    code = 422,
                    message = "Some or all of the input parameters are invalid.",
                    response = ValidationResponseNode.class
            ),
            @ApiResponse(
                    code = 207,
                    message = "The response body contains information about the result of the operation, indicating " +
                              "errors that have occurred."
            ),
            @ApiResponse(
                    code = 404,
                    message = "The requested token does not exist.",
                    response = ResourceCentricResponseNode.class
            )
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @PUT
    public Response updateCategories(
            @ApiParam(
                    value = "Definition of the category permissions.",
                    required = true
            )
            MutableCategoryLiteWithNameListContainer inputCategories,

            @Context
            CoreConnection conn,

            @Context
            Validators vdtor
    ) {
        // Both identifiers are checked before the loop, so an empty user or name fails the request
        // before any category is changed.
        vdtor.isNotEmpty("user", user_)
                .isNotEmpty("name", token_)
                .assertValid();

        // Collects one entry per failed category. It stays empty when every category succeeds.
        final MultiStatus results = new MultiStatus();

        // Apply each category
        for (final MutableCategoryLiteWithName category: inputCategories.getItems()) {

            final String name = category.getName();
            final Collection<String> permissions = category.getPermissions();

            // Each category gets its own try. A failure is recorded and the loop goes on, so the
            // other categories are still applied, and the request can end partly applied.
            try {

                // If the permissions were empty, this would mean that we just wanted to remove their permissions for
                // this category
                if (permissions.isEmpty()) {

                    // An empty permission collection means remove: the token's permissions for
                    // this category are deleted rather than set to nothing.
                    conn.removeTokenCategoryPermissions(user_, token_, name);
                }
                // Add/update
                else {

                    // Only the name and the assigned permissions matter for the update. The
                    // description is blank and the other two lists are empty.
                    final IFMECategory updateCategory = conn.createCategory(name, "", new ArrayList<>(), new ArrayList<>());

                    // getPermissions returns a Collection, so it is copied into a new ArrayList to
                    // pass it as a list.
                    updateCategory.setAssignedPermissions(new ArrayList<>(permissions));

                    conn.updateTokenCategoryPermissions(user_, token_, updateCategory);
                }

            }
            catch (final FMEServerException e) {
                // The failure is keyed by category name, so the multi-status body shows which
                // categories failed.
                results.addFMEServerException(name, e);
            }
        }

        // For example, with three categories where one throws, results has one entry and the reply
        // is a multi-status. When none throws, the reply is 204 with no body.
        if (results.isEmpty()) {
            return Response.noContent().build();
        }
        else {
            // spec() builds the multi-status response from the recorded failures.
            return results.spec().build();
        }
    }

    /**
     * Handler for a delete category request
     * ("DELETE /api/v3/tokens/{user}/{name}/categories/{category}").
     */
    @ApiOperation(
            value = "Remove a category permission",
            notes = "Removes a security category permission for an existing token.",
            exampleGenerator = TokensExampler.class
    )
    @ApiResponses({
            @ApiResponse(
                    code = 204,
                    message = "Success.  The category permission was removed"
            ),
            @ApiResponse(
                    code = 404,
                    message = "The token does not exist.",
                    response = ResourceCentricResponseNode.class
            )
    })
    @Produces(MediaType.APPLICATION_JSON)
    @DELETE
    @Path("/{category}")
    public Response removeCategory(
            @ApiParam("Name of the security category.")
            @PathParam("category")
            String category,

            @Context
            CoreConnection conn
    ) throws FMEServerException {

        // Disassociate
        conn.removeTokenCategoryPermissions(user_, token_, category);

        // user_ and token_ are not validated on this path. A connection failure propagates as an
        // FMEServerException; success gives 204.
        return Response.noContent().build();
    }

    /**
     * Handler for an update category request
     * ("PUT /api/v3/tokens/{user}/{name}/categories/{category}").
     */
    @ApiOperation(
            value = "Update a category permission",
            notes = "Updates a security category permission for an existing token.",
            exampleGenerator = TokensExampler.class
    )
    @ApiResponses({
            @ApiResponse(
                    code = 204,
                    message = "Success. The category permission was replaced.",
                    response = ResourceCentricResponseNode.class
            ),
            @ApiResponse(
                    code = 422,
                    message = "Some or all of the input parameters are invalid.",
                    response = ValidationResponseNode.class
            ),
            @ApiResponse(
                    code = 404,
                    message = "The requested token does not exist.",
                    response = ResourceCentricResponseNode.class
            )
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @PUT
    @Path("/{category}")
    public Response updateCategoryJson(
            @ApiParam("Name of the security category.")
            @PathParam("category")
            String category,

            @ApiParam(
                    value = "Definition of the category permission.",
                    required = true
            )
            MutableCategoryLite inputCategory,

            @Context
            CoreConnection conn,

            @Context
            Validators vdtor
    ) throws FMEServerException {
        // bean(inputCategory) adds the input bean's own validation to the chain. Nothing is
        // changed unless all checks pass.
        vdtor.isNotEmpty("user", user_)
                .isNotEmpty("name", token_)
                .isNotEmpty("category", category)
                .bean(inputCategory)
                .assertValid();

        // As in the bulk update, a category object is built with empty description and lists, so
        // that only the name and permissions are sent.
        final IFMECategory updateCategory = conn.createCategory(category, "", new ArrayList<>(), new ArrayList<>());

        // The bean's permissions are copied into a new list. Unlike the bulk update, an empty set
        // here is sent as an update, not turned into a removal.
        updateCategory.setAssignedPermissions(new ArrayList<>(inputCategory.getPermissions()));

        // Add/update
        conn.updateTokenCategoryPermissions(user_, token_, updateCategory);

        return Response.noContent().build();
    }

    /**
     * Handler for an update category request
     * ("PUT /api/v3/tokens/{user}/{name}/categories/{category}").
     */
    @ApiOperation(
            value = "Update a category permission",
            notes = "Updates a security category permission for an existing token.",
            exampleGenerator = TokensExampler.class
    )
    @ApiResponses({
            @ApiResponse(
                    code = 204,
                    message = "Success. The category permission was replaced.",
                    response = ResourceCentricResponseNode.class
            ),
            @ApiResponse(
                    code = 422,
                    message = "Some or all of the input parameters are invalid.",
                    response = ValidationResponseNode.class
            ),
            @ApiResponse(
                    code = 404,
                    message = "The requested token does not exist.",
                    response = ResourceCentricResponseNode.class
            )
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    @Path("/{category}")
    public Response updateCategoryForm(
            @ApiParam("Name of the security category.")
            @PathParam("category")
            String category,

            @ApiParam(
                    value = "The set of category permissions assigned to this token.",
                    required = true
            )
            @FormParam("permissions")
            List<String> permissions,

            @Context
            CoreConnection conn,

            @Context
            Validators vdtor
    ) throws FMEServerException {
        // required accepts any non-null list. An empty list is therefore sent to
        // updateTokenCategoryPermissions as is, and not treated as a removal.
        vdtor.isNotEmpty("user", user_)
                .isNotEmpty("name", token_)
                .isNotEmpty("category", category)
                .required("permissions", permissions)
                .assertValid();

        final IFMECategory updateCategory = conn.createCategory(category, "", new ArrayList<>(), new ArrayList<>());

        // The form list is passed as received, without copying, unlike the JSON variant.
        updateCategory.setAssignedPermissions(permissions);

        // Add/update
        conn.updateTokenCategoryPermissions(user_, token_, updateCategory);

        // Success gives 204 with no body. Connection failures propagate as FMEServerException.
        return Response.noContent().build();
    }
}
