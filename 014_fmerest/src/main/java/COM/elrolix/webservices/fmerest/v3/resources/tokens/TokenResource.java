package COM.elrolix.webservices.fmerest.v3.resources.tokens;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.beans.Token;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.beans.UpdateToken;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.examples.TokensExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Date;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

//=============================================================================
/**
  * A robust REST resource with minimal dependencies and no persistant state.
  * It promotes scalability and making Jersey resources minimal/cheap to
  * recreate per request (i.e., just a URI with parameters to be parsed).
  *
  * @namespace    ::COM::safe::webservices::fmerest::v3::resources::tokens
  * @class        TokenResource
  */
@Api(
  value = "",
  description = "Token"
)
public class TokenResource
{
  /**
    * Gets a token's definition.
    *
    * @param conn The connection to the database.
    * @return The token definition.
    * @throws FMEServerException
    */
  @ApiOperation(
    value = "Retrieve token",
    notes = "Retrieves a token.",
    response = Token.class,
    exampleGenerator = TokensExampler.class
  )
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Success.  The token is rendered in the response."),
      @ApiResponse(code = 404, message = "The requested token does not exist.", response = ResourceCentricResponseNode.class)
  })
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response get(@Context CoreConnection conn) throws FMEServerException
  {
    // user_ and name_ are package-private fields that must be set before any method runs, the way
    // tokenCategoriesResource sets them on its own sub-resource. This class keeps no other state,
    // so a fresh instance per request is cheap.
    IFMEUserToken token = conn.getUserToken(user_, name_);
    if (token == null)
      throw new NotFoundException("Specified user token does not exist.", name_);
    return Response.ok(Token.create(token)).build();
  }

  /**
    * Updates a token.
    *
    * @param inputToken The token to update.
    * @param conn The connection to the database.
    * @param vdtor The detector for collection incoming schema validation errors.
    * @return HTTP response.
    * @throws FMEServerException
    */
  @ApiOperation(
    value = "Update a token",
    notes = "Updates an existing token.",
    exampleGenerator = TokensExampler.class
  )
  @ApiResponses(value = {
      @ApiResponse(code = 204, message = "Success. The token was replaced.", response = ResourceCentricResponseNode.class),
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
      @ApiResponse(code = 404, message = "The requested token does not exist.", response = ResourceCentricResponseNode.class),
  })
  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  public Response updateJson(
    @ApiParam(value = "Definition of the token.", required = true) UpdateToken inputToken,
    @Context CoreConnection conn,
    @Context Validators vdtor
  ) throws FMEServerException
  {
    // Determine the token expiration which can be specified multiple ways.
    //
    if (inputToken.getExpirationDate() != null && inputToken.getExpirationTimeout() != null)
      throw new UnprocessableEntityException("Token expiration should either be specified as expirationTimeout or expirationDate, but not both.");

    // Validate
    //
    vdtor
      .isNotEmpty("user", user_)
      .isNotEmpty("name", name_)
    .assertValid();

    // The lookup comes after validation, so an empty user or name fails with 422 before any
    // database call. The original token is then the source of every field the request leaves out.
    IFMEUserToken origToken = conn.getUserToken(user_, name_);
    if (origToken == null)
      throw new NotFoundException("Specified user token does not exist.", name_);

    // A null field means the client did not send it, so the stored value is kept. Any sent value
    // replaces it, including false and the empty string, so each request changes only what it
    // names.
    String description = (inputToken.getDescription() == null) ? origToken.getDescription() : inputToken.getDescription();
    boolean enabled = (inputToken.getEnabled() == null) ? origToken.getIsEnabled() : inputToken.getEnabled().booleanValue();
    boolean restricted = (inputToken.getRestricted() == null) ? origToken.getIsRestricted() : inputToken.getRestricted().booleanValue();
    // -1 is the timeout passed when no timeout was sent. Precedence is a new timeout, then a new
    // date, then the stored date. With only a description sent, this gives timeout -1 and the
    // stored date. With expirationTimeout 3600 it gives timeout 3600 and a null date, so the
    // stored date is not carried over.
    long expirationTimeout = -1;
    Date expirationDate = null;
    if (inputToken.getExpirationTimeout() != null)
      expirationTimeout = inputToken.getExpirationTimeout();
    else if (inputToken.getExpirationDate() != null)
      expirationDate = inputToken.expirationDate();
    else
      expirationDate = origToken.getExpirationDate();

    // Do the work.
    //
    IFMEUserToken token = conn.createUserToken(name_, description, expirationTimeout, expirationDate, enabled, restricted, origToken.getTokenType());
    // A new token object is built from the merged values and handed over whole. The type always
    // comes from the original, because the request body has no type field.
    conn.updateUserToken(user_, token);

    // On success the response is 204 with an empty body.
    return Response.noContent().build();
  }

  /**
    * Updates a token.
    *
    * @param description The description of the token.
    * @param enabled Whether the token is enabled or disabled.
    * @param restricted Whether the token is restricted.
    * @param expirationTimeout The expiration timeout.
    * @param expirationDate The expiration date.
    * @param conn The connection to the database.
    * @param vdtor The detector for collection incoming schema validation errors.
    * @return HTTP response.
    * @throws FMEServerException
    */
  @ApiOperation(
    value = "Update a token",
    notes = "Updates an existing token.",
    exampleGenerator = TokensExampler.class
  )
  @ApiResponses(value = {
      @ApiResponse(code = 204, message = "Success. The token was replaced.", response = ResourceCentricResponseNode.class),
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
      @ApiResponse(code = 404, message = "The requested token does not exist.", response = ResourceCentricResponseNode.class),
  })
  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  public Response updateForm(
    @ApiParam(value = "Description of the token.") @FormParam("description") String description,
    @ApiParam(value = "Whether the token is enabled or not.") @FormParam("enabled") Boolean enabled,
    @ApiParam(value = "Whether the token is restricted or not.") @FormParam("restricted") Boolean restricted,
    @ApiParam(value = "Expiration timeout in seconds for the token. Either one of expirationTimeout or expirationDate can be optionally specified, but not both.") @FormParam("expirationTimeout") Long expirationTimeout,
    @ApiParam(value = "Expiration date/time of the token. Either one of expirationTimeout or expirationDate can be optionally specified, but not both.") @FormParam("expirationDate") String expirationDate,
    @Context CoreConnection conn,
    @Context Validators vdtor
  ) throws FMEServerException
  {
    // Determine the token expiration which can be specified multiple ways.
    //
    if (expirationDate != null && expirationTimeout != null)
      throw new UnprocessableEntityException("Token expiration should either be specified as expirationTimeout or expirationDate, but not both.");

    // Validate
    //
    vdtor
      .isNotEmpty("user", user_)
      .isNotEmpty("name", name_)
    .assertValid();

    // This follows the same order as updateJson: the both-expirations check, then validation, then
    // lookup. A missing token is reported as 404 before anything is written.
    IFMEUserToken origToken = conn.getUserToken(user_, name_);
    if (origToken == null)
      throw new NotFoundException("Specified user token does not exist.", name_);

    // JAX-RS leaves an absent form field null for these boxed parameter types. That null falls
    // back to the stored value, just as an absent JSON property does in updateJson.
    String updatedDescription = (description == null) ? origToken.getDescription() : description;
    boolean updatedEnabled = (enabled == null) ? origToken.getIsEnabled() : enabled.booleanValue();
    boolean updatedRestricted = (restricted == null) ? origToken.getIsRestricted() : restricted.booleanValue();
    // The date arrives as text. It is parsed only when no timeout was given, so a timeout alone
    // never reaches parseDateInput.
    long updatedExpirationTimeout = -1;
    Date updatedExpirationDate = null;
    if (expirationTimeout != null)
      updatedExpirationTimeout = expirationTimeout.longValue();
    else if (expirationDate != null)
      updatedExpirationDate = FMEServerUtils.parseDateInput(expirationDate);
    else
      updatedExpirationDate = origToken.getExpirationDate();

    // Do the work.
    //
    IFMEUserToken token = conn.createUserToken(name_, updatedDescription, updatedExpirationTimeout, updatedExpirationDate, updatedEnabled, updatedRestricted, origToken.getTokenType());
    // The type is again copied from the original, so this form variant cannot change it either.
    conn.updateUserToken(user_, token);

    // This returns the same empty 204 as the JSON variant, so the two content types behave the
    // same for callers.
    return Response.noContent().build();
  }

  /**
    * Deletes a token.
    *
    * @param conn The connection to the database.
    * @return HTTP response.
    * @throws FMEServerException
    */
  @ApiOperation(
    value = "Delete a token",
    notes = "Deletes an existing token.",
    exampleGenerator = TokensExampler.class
  )
  @ApiResponses(value = {
    @ApiResponse(code = 204, message = "Success.  The token was removed"),
    @ApiResponse(code = 404, message = "The token does not exist.", response = ResourceCentricResponseNode.class)
  })
  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  public Response remove(@Context CoreConnection conn) throws FMEServerException
  {
    // Do the work.
    //
    conn.removeUserToken(user_, name_);

    // Nothing is looked up first. Any FMEServerException from removeUserToken propagates unchanged
    // to the caller.
    return Response.noContent().build();
  }

  /**
    * Enables or disables the token.
    *
    * @param bEnabled Whether to enable or disable.
    * @param conn The connection to the database.
    * @param vdtor The detector for collection incoming schema validation errors.
    * @return HTTP response.
    * @throws FMEServerException
    */
  @ApiOperation(
    value = "Enable/disable token",
    notes = "Enable or disable a token."
  )
  @ApiResponses(value = {
    @ApiResponse(code = 404, message = "The token does not exist.", response = BaseResponseNode.class),
    @ApiResponse(code = 204, message = "Success.  The token enable/disable state was updated. The response body is empty.")
  })
  @PUT
  @Path("/enabled")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  public Response updateEnabled(
    @ApiParam(required=true, value="Whether the token is enabled (true) or disabled (false)") @FormParam("value") Boolean bEnabled,
    @Context CoreConnection conn,
    @Context Validators vdtor
  ) throws FMEServerException
  {
    // Validate
    //
    vdtor
      .required("value", bEnabled)
    .assertValid();

    // Do the work.
    //
    if (bEnabled)
      conn.enableUserToken(user_, name_);
    else
      conn.disableUserToken(user_, name_);

    // This line is reached only after the required check passed, so bEnabled was non-null when the
    // branch above unboxed it. An absent value fails with 422 instead of a NullPointerException.
    return Response.noContent().build();
  }

  /**
    * Token categories sub resource.
    *
    * @param context The Jersey resource context.
    * @return The resource attached with appropriate parameter values.
   */
  @ApiOperation(
    value = "TokenCategories",
    response = TokenCategoriesResource.class,
    exampleGenerator = TokensExampler.class
  )
  @Path("/categories")
  public TokenCategoriesResource tokenCategoriesResource(@Context ResourceContext context)
  {
    // getResource lets Jersey create and inject the sub-resource. Its owner and token fields must
    // be filled before it is returned, because its methods read them. This class's name_ becomes
    // the sub-resource's token_.
    TokenCategoriesResource resource = context.getResource(TokenCategoriesResource.class);
    resource.user_ = user_;
    resource.token_ = name_;
    return resource;
  }

  /**
    * Token resource permissions sub resource.
    *
    * @param context The Jersey resource context.
    * @return The resource attached with appropriate parameter values.
   */
  @ApiOperation(
    value = "TokenResources",
    response = TokenResourcesResource.class,
    exampleGenerator = TokensExampler.class
  )
  @Path("/resources")
  public TokenResourcesResource tokenResourcesResource(@Context ResourceContext context)
  {
    // This uses the same hand-off as the categories sub-resource. Without these assignments the
    // permission calls would receive null user and token names.
    TokenResourcesResource resource = context.getResource(TokenResourcesResource.class);
    resource.user_ = user_;
    resource.token_ = name_;
    return resource;
  }

  // Member data.

  /**
    * The name of the user that owns the token.
    */
  String user_;

  /**
    * The name of the token.
    */
  String name_;
}
//=============================================================================
