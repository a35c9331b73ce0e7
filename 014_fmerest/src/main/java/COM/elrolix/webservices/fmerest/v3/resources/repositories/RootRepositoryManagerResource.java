/*
 * Serves the /repositories root: it lists repositories with optional paging and an owner filter,
 * and creates a repository from form fields. It also acts as a sub-resource locator that hands the
 * rest of a /repositories/{name} request to a RepositoryResource. Every server operation goes
 * through the injected CoreConnection, and the injected ResourceContext is passed on to the
 * sub-resources it builds.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.MutableRepository;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.RepositoriesPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.examples.RepositoryExampler;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "/repositories", description = "Repository Manager", position = 8)
@Path("/repositories") 
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class RootRepositoryManagerResource
{
  public RootRepositoryManagerResource() 
  {
  }

  // Returns one page of repositories plus the total count. An offset or limit of -1 means the
  // parameter was not given, and both values go into the directives through repositoryLimit.
  @ApiOperation(value = "Retrieve all repositories",
      notes = "Retrieves all repositories on the FME Server.",
      response = RepositoriesPaginationContainer.class,
      exampleGenerator = RepositoryExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_OK, message = "Success.  The list of repositories is rendered in the response body.")
  })
  @GET
  public
  Response list(@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
                @QueryParam("offset") @DefaultValue("-1") int nOffset,
                @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
                @QueryParam("limit") @DefaultValue("-1") int nLimit,
                @ApiParam(value = "If specified, only repositories owned by the specified user will be returned.", required = false)
                @QueryParam("owner") String owner)
    throws FMEServerException
  {
    final Map<String, String> directives = DirectivesBuilder.start().repositoryLimit(nOffset, nLimit).build();
    // An empty owner is treated the same as no owner, so "?owner=" lists all repositories.
    if ( (null != owner) && (!owner.isEmpty()) )
    {
      // The count is queried with null directives, not the paging ones, so the container receives
      // the total number of matching repositories alongside the requested limit and offset.
      return Response.ok(RepositoriesPaginationContainer.create(conn.getRepositoriesOwned(owner, directives),
                                                               conn.getNumRepositoriesOwned(owner, null),
                                                               nLimit,
                                                               nOffset)).build();
    }
    else
    {
      return Response.ok(RepositoriesPaginationContainer.create(conn.getRepositories(directives),
                                                               conn.getNumRepositories(null),
                                                               nLimit,
                                                               nOffset)).build();
    }
  }
 
  // Has no HTTP method annotation, so JAX-RS uses the returned object to handle the rest of the
  // path below /{repository}.
  @ApiOperation(value = "Repository Contents",
      response = RepositoryResource.class,
      exampleGenerator = RepositoryExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code = HttpServletResponse.SC_NOT_FOUND, message = "The requested repository does not exist.", response = ResourceCentricResponseNode.class),
      @ApiResponse(code = HttpServletResponse.SC_OK, message = "Success.  The repository is rendered in the response body.")
  })
  @Path("/{repository}")
  public
  RepositoryResource repository(@ApiParam("Name of the repository.") 
                                @PathParam("repository") String sRepoName) 
    throws FMEServerException
  {
    final IFMERepository repo = conn.getRepository(sRepoName);
    // The repository is fetched from the server before anything else is dispatched. Because the
    // locator builds the object with new rather than having the runtime create it, the context and
    // connection are handed to it explicitly.
    return new RepositoryResource(ConstRepository.create(repo), context, conn);
  }
  
  @ApiOperation(value = "Add new repository",
      notes = "Adds a repository to the FME Server instance.",
      exampleGenerator = RepositoryExampler.class)
  @ApiResponses(value = {
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
      @ApiResponse(code = HttpServletResponse.SC_CONFLICT, message = "The repository already exists.", response = ResourceCentricResponseNode.class),
      @ApiResponse(code = HttpServletResponse.SC_CREATED, message = "Success.  The repository was created.  A URI is rendered in the response.")
  })
  @POST 
  @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
  public
  Response create(@ApiParam(value = "Name of the repository to create", required = true)
                  @FormParam("name") String sName,
                  @ApiParam("Description of the new repository")
                  @FormParam("description") String sDescription,
                  @Context Validators vdtor)
      throws FMEServerException 
  {
    MutableRepository repo = new MutableRepository();
    repo.setName(sName);
    repo.setDescription(sDescription);
    // Validation sees the bean with the raw, possibly null, description. The repository is only
    // added if assertValid returns normally.
    vdtor.bean(repo).assertValid();
    
    // A missing description is sent to the server as an empty string rather than null.
    if (sDescription == null)
    {
      sDescription = "";
    }

    conn.addRepository(sName, sDescription);
    
    // Responds 201 with a Location URI built from the new name and no body.
    return Response.created(uribuilder.created(sName).build()).build();
  }

  /*
   * Instance Variables
   */
  
  @Context private CoreConnection conn;
  // Builds the Location URI for newly created repositories.
  @Context private URIBuilder uribuilder;
  @Context private HttpContext reqctx;
  // Forwarded to each RepositoryResource built by the locator.
  @Context private ResourceContext context;
}
