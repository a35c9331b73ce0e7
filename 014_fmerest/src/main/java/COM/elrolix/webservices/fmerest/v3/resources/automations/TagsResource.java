/*
 * Manages the flat list of automation tags: create one from a form field, list them all, or remove
 * one by name. Every operation goes straight to the injected connection, and the method then maps
 * success to a status code. Failures reach the caller as FMEServerException from the connection.
 * No status is chosen for them here, so the documented 409 and 422 depend on how those exceptions
 * are mapped.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/** 
  Tag resources.
  
  See the @GET, @POST, and @DELETE methods for details.
*/
@Api(value="", description="Automation Tag")
@Produces("application/json")
@Consumes("application/json")
public class TagsResource
{
  /**
   * Backend through which every tag is added, listed and removed.
   */
  @Context private CoreConnection connection;
  /**
   * Builds the Location URI for a newly created tag.
   */
  @Context private URIBuilder uriBuilder;

  /** 
    Create a new automation tag.
    <pre>
    201 Returned if the tag was successfully created. A URI is rendered in the response.
    409 The tag already exists.
    422 The given tag is not valid.
    </pre> 
  */
  @POST
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @ApiOperation(value = "Create an automation tag", notes = "Creates an automation tag.")
  @ApiResponses(value = { @ApiResponse(code = 201, message = "Success. The tag was created. A URI is rendered in the response."), 
                          @ApiResponse(code = 409, message = "The tag already exists."), 
                          @ApiResponse(code = 422, message = "Invalid tag provided.")
                        })
  public Response create (@ApiParam("Tag Name") @FormParam("tag") String tag) throws FMEServerException
  {
    // The tag is added before the URI is built, so a failed add throws and no 201 is sent. A
    // missing form field arrives here as null and is passed on unchanged.
    connection.addAutomationTag(tag);
    // The Location header is derived from the tag name; for a tag "nightly" the URI ends with that
    // name as built by uriBuilder.created.
    return Response.created(uriBuilder.created(tag).build()).build();
  }
  
  /** Retrieve a list of every automation tag. */
  @GET
  @ApiOperation(value = "Retrieve all automation tags", notes = "Retrieves a list of all automation tags.")
  @ApiResponses(value={ @ApiResponse(code=200, message="Success. The list of tags is rendered in the response body.") })
  public Response retrieve() throws FMEServerException
  {
    // The list from the connection is returned as the body exactly as given, in its order; an
    // empty list yields 200 with an empty array.
    List<String> tags = connection.getAutomationTags();
    return Response.ok(tags).build();
  }
  
  /** Remove an automation tag. */
  @DELETE
  @Path("/{tag}")
  @ApiOperation(value = "Remove an automation tag", notes = "Removes an automation tag.")
  @ApiResponses(value = { @ApiResponse(code = 204, message = "Success. The tag was removed.") 
                        })
  public Response remove(@ApiParam("Tag Name") @PathParam("tag") String tag) throws FMEServerException
  {
    // The tag comes from the path segment. The method answers 204 whenever the connection returns
    // without throwing, so the outcome for an unknown tag is decided by the connection.
    connection.removeAutomationTag(tag);
    return Response.noContent().build();
  }
}
