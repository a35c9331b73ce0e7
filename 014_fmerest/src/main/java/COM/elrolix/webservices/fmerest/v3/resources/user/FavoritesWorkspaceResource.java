/*
 * Lists, adds and removes a user's favorite workspaces over REST, all through the injected
 * CoreConnection. Listing either asks one named repository or the connection itself for a page of
 * favorites and a total count. Adding and removing resolve the repository, then confirm the
 * workspace exists in it, and only then change the favorite. A missing repository or workspace
 * therefore raises a NotFoundException before anything is written. Paging values travel from query
 * parameters into a directives map and, on one listing path, into the pagination container as
 * well.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user;

import static javax.ws.rs.core.MediaType.APPLICATION_FORM_URLENCODED;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItemSummary;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ItemSummariesPaginationContainer;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * User Favorite Workspaces
 *
 */
@Api(value = "", description = "User Favorite Workspaces")
@Produces({APPLICATION_JSON})@Consumes({APPLICATION_JSON})
public class FavoritesWorkspaceResource 
{
  // Injected by Jersey through @Context; every repository lookup and favorite query in this class
  // goes through it.
  @Context
  private CoreConnection coreConn_;
  
  /**
   * GET method for User Favorites Workspaces
   */
  @ApiOperation(value = "Retrieve all favorite workspaces of a user", 
                notes = "Retrieves all favorite workspaces of a user.", 
                response = ItemSummariesPaginationContainer.class)
  @ApiResponses(@ApiResponse(
      code = 200, 
      message = "Success.  The list of user favorite workspaces is rendered in the response body."))
  @GET
  public Response listAllFavoriteWorkspaces(
            @ApiParam(value = "Name of the repository")
            @QueryParam("repository") String sRepoName, 
            @ApiParam(value = "If specified, favorites for the specified user are returned. Otherwise, favorites for the current user are returned.")
            @QueryParam("userName") String sUserName, 
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
            @QueryParam("offset") @DefaultValue("-1") int nOffset,
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @QueryParam("limit") @DefaultValue("-1") int nLimit) 
                throws FMEServerException
  { 
    // Offset and limit are each -1 when the query omits them and go into the directives unchanged.
    // The same map is given to both the list call and the count call below.
    Map<String,String> directives = 
            DirectivesBuilder.start().itemSummaryLimit(nOffset, nLimit).build();
    
    // An empty userName is treated like an absent one and leaves userName null, which the
    // parameter documentation says selects the current user's favorites.
    String userName = null;
    if (sUserName != null && !sUserName.isEmpty()) {
      userName = sUserName;
    }

    // A non-empty repository name narrows the favorites to that repository; otherwise favorites
    // are taken from the connection as a whole.
    if (sRepoName != null && !sRepoName.isEmpty()) {
      IFMERepository repo = coreConn_.getRepository(sRepoName);
      // A null lookup result means no such repository; the exception carries the requested
      // repository name.
      if (repo == null) {
        throw new NotFoundException(
            MessageFormat.format("The repository \"{0}\" does not exist",
                                 sRepoName), sRepoName);
      } else {
        // The list and the count use the same user and directives, so the total describes the same
        // set of favorites that the page is drawn from.
        List<IFMEItemSummary> favoriteWorkspaces = repo.getFavoriteItemSummaries(userName, directives);
        long numFavoriteWorkspaces = repo.getNumFavoriteItemSummaries(userName, directives);
        // On this path the container is built with generate from the list and count only; nLimit
        // and nOffset are not passed, unlike in the branch below.
        return Response.ok(ItemSummariesPaginationContainer.generate(
            favoriteWorkspaces, numFavoriteWorkspaces)).build();
      }
    } else {
      // Without a repository, the connection is asked directly, with the same user and directives.
      List<IFMEItemSummary> favoriteWorkspaces = coreConn_.getFavoriteItemSummaries(userName, directives);
      long numFavoriteWorkspaces = coreConn_.getNumFavoriteItemSummaries(userName, directives);
      // create also receives the paging values, limit before offset; with no paging parameters
      // these are -1 and -1.
      return Response.ok(ItemSummariesPaginationContainer.create(
          favoriteWorkspaces, numFavoriteWorkspaces, nLimit, nOffset)).build(); 
    }
  }

  /**
   * POST method for User Favorites Workspaces
   */
  @ApiOperation(value = "Designate a workspace as a favorite",
                notes = "Designate a workspace as a favorite of the current user.")
  @ApiResponses({@ApiResponse(code = 404, message = "The repository or workspace does not exist.",
      response = BaseResponseNode.class), @ApiResponse(
          code = 422,
          message = "Some or all input parameters are invalid.", response = RequiredParameterResponseNode.class),
          @ApiResponse(code = 204, message = "Success.  The workspace is added to user favorites.")})
  @Consumes({APPLICATION_FORM_URLENCODED})
  @POST
  public Response addFavoriteWorkspace(
            @ApiParam(value = "Name of the repository")
            @FormParam("repository") String sRepoName,
            @ApiParam(value = "Name of the workspace")
            @FormParam("workspace") String sWorkspaceName,
            @Context Validators vdtor) throws FMEServerException
  {
    // Both form fields must pass the required check; assertValid rejects the request, documented
    // as 422, before any repository is touched.
    vdtor.required("repository", sRepoName)
         .required("workspace", sWorkspaceName)
         .assertValid();

    // The repository is checked before the workspace, so a missing repository is reported even
    // when the workspace name is also wrong.
    IFMERepository repo = coreConn_.getRepository(sRepoName);
    if (repo == null) {
      throw new NotFoundException(
          MessageFormat.format("The repository \"{0}\" does not exist", sRepoName), sRepoName);
    }

    // The workspace is looked up by name inside that repository; this exception carries the
    // workspace name, not the repository name.
    if (!repo.itemExists(sWorkspaceName)) {
      throw new NotFoundException(
          MessageFormat.format("The workspace \"{0}\" of \"{1}\" does not exist",
                               sWorkspaceName, sRepoName), sWorkspaceName);
    }

    // No user name is passed, so unlike listing, adding always acts for the connection's current
    // user, as the operation notes state.
    repo.addFavoriteItem(sWorkspaceName);
    // Success is 204 with an empty body.
    return Response.noContent().build();
  }

  /**
   * DELETE method for User Favorites Workspaces
   * 
   * @param sWorkspaceName
   *          Workspace
   */
  @ApiOperation(value = "Remove the designation of a workspace as a favorite",
                notes = "Remove the designation of a workspace as a favorite of the current user.", 
                response = FieldContainer.class)
  @ApiResponses({
      @ApiResponse(code = 404, message = "The repository or workspace does not exist.",
          response = BaseResponseNode.class),
      @ApiResponse(
        code = 204, message = "Success.  The workspace is removed from user favorites.")})
  @DELETE
  @Path("/{repository}/{workspace}")
  public Response removeFavoriteWorkspace(
            @ApiParam(value = "Name of the repository")
            @PathParam("repository") String sRepoName,
            @ApiParam(value = "Name of the workspace")
            @PathParam("workspace") String sWorkspaceName) throws FMEServerException
  {
    // No validator runs here because both values are path segments of /{repository}/{workspace},
    // and a JAX-RS template segment only matches a non-empty value.
    IFMERepository repo = coreConn_.getRepository(sRepoName);
    if (repo == null) {
      throw new NotFoundException(
          MessageFormat.format("The repository \"{0}\" does not exist", sRepoName), sRepoName);
    }

    // Same two existence checks, in the same order, as adding.
    if (!repo.itemExists(sWorkspaceName)) {
      throw new NotFoundException(
          MessageFormat.format("The workspace \"{0}\" of \"{1}\" does not exist",
                               sWorkspaceName, sRepoName), sWorkspaceName);
    }

    // Removal also acts for the connection's current user only and returns 204 with no body.
    repo.removeFavoriteItem(sWorkspaceName);
    return Response.noContent().build();
  }

}
