/*
 * Exposes /repositories as a JAX-RS resource. list() reads all repositories from the core
 * connection and returns them in one RepositoriesList. The {repository} path is a sub-resource
 * locator that checks the name exists and then hands the repository, the resource context, the
 * connection and the request context to a RepositoryResource. That resource handles the rest of
 * the path.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.RepositoriesList;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The repositories: their list, and each repository's contents (RepositoryResource).
 */
@Api(value = "/repositories", description = "Repository Manager")
@Path("/repositories")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class RootRepositoryManagerResource {

  // Jersey injects these three contexts into each request's resource instance, and repository()
  // passes all of them on.
  @Context private CoreConnection conn;
  @Context private ResourceContext context;
  @Context private HttpContext reqctx;

  @ApiOperation(value = "Retrieve all repositories",
                notes = "Retrieves all repositories on the server.",
                response = ConstRepository.class,
                responseContainer = "Array")
  @ApiResponses(@ApiResponse(code = 200, message = "Success.  The list of repositories is rendered in the response body."))
  @GET
  public Response list(@ApiParam("Specifies the offset to start the result, useful for iterative results paging.  You must also specify the 'limit' parameter if you specify the offset.")
                       @QueryParam("offset") @DefaultValue("-1") int nOffset,
                       @ApiParam("Specifies the maximum number of results to return, useful for iterative results paging.  This must be specified in tandem with the 'offset' parameter.")
                       @QueryParam("limit") @DefaultValue("-1") int nLimit)
      throws FMEServerException {
    // An omitted offset or limit arrives as -1 and is passed to repositoryLimit unchanged. For
    // example, ?offset=10&limit=5 becomes repositoryLimit(10, 5).
    return Response.ok(RepositoriesList.create(conn.getRepositories(DirectivesBuilder.start().repositoryLimit(nOffset, nLimit).build()))).build();
  }

  @ApiOperation(value = "Repository Contents", response = RepositoryResource.class)
  @ApiResponses(@ApiResponse(code = 404, message = "The requested repository does not exist.", response = ResourceCentricResponseNode.class))
  @Path("/{repository}")
  public RepositoryResource repository(@ApiParam("Name of the repository.") @PathParam("repository") String sRepoName)
      throws FMEServerException {
    // The existence check comes first, so a missing name becomes a NotFoundException, which the
    // annotation documents as 404. For "abc" the message reads: The repository "abc" does not
    // exist.
    if (!conn.repositoryExists(sRepoName))
      throw new NotFoundException(MessageFormat.format("The repository \"{0}\" does not exist", sRepoName), sRepoName);
    return new RepositoryResource(ConstRepository.create(conn.getRepository(sRepoName)), context, conn, reqctx);
  }
}
