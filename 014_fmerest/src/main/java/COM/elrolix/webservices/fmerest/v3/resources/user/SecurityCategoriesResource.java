/*
 * Builds the list of security categories visible to a user from two sources. The first is the
 * categories the user can access directly. The second is categories outside that set that own an
 * application resource the user can access; these are loaded through a separate anonymous
 * connection and given an empty permission list. Both groups end up as UserCategory entries in one
 * JSON array.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.UserCategory;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * User security categories
 *
 */
@Api(value = "", description = "User Security Categories")
@Produces({APPLICATION_JSON})@Consumes({APPLICATION_JSON})
public class SecurityCategoriesResource   
{
  // Answers the user-scoped queries for both categories and application resources.
  @Context
  private CoreConnection conn;
  // Used only to load a category by name for the second group.
  @Context
  private AnonymousCoreConnection internalConn;
  
  /**
   * GET method for User Security Categories
   */
  @ApiOperation(value = "List categories",
                notes = "Retrieves all security categories for the current user.",
                response = UserCategory.class, responseContainer = "List")
  @ApiResponses(@ApiResponse(
      code = 200,
      message = "Success.  The categories are rendered in the response body."))
  @GET
  public Response categoriesList(
          @ApiParam(value = "If specified, security categories for the specified user are returned. "
                            + "Otherwise, security categories for the current user are returned.")
          @QueryParam("userName") String sUserName) throws FMEServerException
  {
    // The same directives map scopes both queries below to the named user, or to the current user
    // when none is given, as the parameter documentation states.
    final Map<String, String> directives = DirectivesBuilder.start().user(sUserName).build();
    final List<UserCategory> userCategories = new ArrayList<>();
    
    final List<IFMECategory> categories = conn.getAccessibleCategories(directives);
    
    // The names of the directly accessible categories, kept so the second group can drop
    // duplicates.
    final List<String> categoryNames = categories.stream()
            .map(IFMECategory::getName).collect(Collectors.toList());
    
    for (final IFMECategory category : categories)
    {
      userCategories.add(UserCategory.create(category));
    }
    
    //add categories which aren't assigned and have visible application resources
    final List<IFMEApplicationResource> appRes = conn.getAccessibleApplicationResources(directives);
    // Collecting into a set removes repeats; e.g. three resources in category A yield a single A.
    final Set<String> appResCategories = appRes.stream().map(IFMEApplicationResource::getCategory)
        .collect(Collectors.toSet());
    // Categories already in the first group are removed, so no category appears twice and the
    // first group keeps its real permissions.
    appResCategories.removeAll(categoryNames);
    for (final String appResCategory : appResCategories)
    {
      // Looked up by name on the anonymous connection; a null result would fail on the next line.
      IFMECategory category = internalConn.getCategory(appResCategory);
      //if category isn't assigned, permissions will be empty
      category.setAssignedPermissions(Collections.emptyList());
      userCategories.add(UserCategory.create(category));
    }

    // Directly accessible categories come first, then the added ones in the set's iteration order,
    // which Collectors.toSet does not specify.
    return Response.ok(userCategories).build();
  }
  
}
