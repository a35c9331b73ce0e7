/*
 * Serves /tokens. Tokens can be created from a JSON body or from form fields, listed with paging,
 * filters and sorting, and /{user}/{name} is routed to a TokenResource. Both create handlers share
 * one pipeline. assertValidInputToken checks the input, lookupTokenUserIfNotSupplied falls back to
 * the authenticated caller, and getTokenType maps the deprecated s query flag. createToken then
 * builds and adds the token through the CoreConnection. Afterwards the handler reads the stored
 * token back and answers 201 with a location ending in the user and token name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tokens;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.spi.RequestCredentialInjectable;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.library.validation.SortValidator;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.beans.AddToken;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.beans.NewToken;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.beans.TokensPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.examples.TokensExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.Date;
import java.util.Map;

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

import org.apache.commons.lang.StringUtils;

/**
 * Resource that handles a request to ("/api/v3/tokens")
 */
@Api(
        value = "/tokens",
        description = "Token Manager",
        position = 15
)
@Path("/tokens")
public class RootTokensResource {

    /**
     * Handler for a create json request ("POST /api/v3/tokens").
     */
    @ApiOperation(
            value = "Create token",
            notes = "Creates a new token.",
            response = NewToken.class,
            exampleGenerator = TokensExampler.class
    )
    @ApiResponses({
            @ApiResponse(
                    code = 422,
                    message = "Some or all of the input parameters are invalid.",
                    response = ValidationResponseNode.class
            ),
            @ApiResponse(
                    code = 409,
                    message = "The token already exists.",
                    response = ResourceCentricResponseNode.class
            ),
            @ApiResponse(
                    code = 201,
                    message = "Success.  The token was created.  A URI is rendered in the response."
            )
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @POST
    public Response createJson(
            @ApiParam(
                    value = "Definition of the new token.",
                    required = true
            )
            AddToken inputToken,

            @Deprecated
            @QueryParam("s")
            @DefaultValue("0")
            int isSessionToken,

            @Context
            CoreConnection conn,

            @Context
            ResourceContext context,

            @Context
            Validators vdtor,

            @Context
            URIBuilder uriib
    ) throws FMEServerException {

        // Verify that all input is present and valid
        assertValidInputToken(vdtor, inputToken.getName(),
                inputToken.getEnabled(), inputToken.getExpirationTimeout(), inputToken.getExpirationDate());

        // Find out the user the token should be added to.
        final String tokenUser = lookupTokenUserIfNotSupplied(context, inputToken.getUser());

        // Find out whether the token is a session token
        final FMETokenType tokenType = getTokenType(isSessionToken);

        // Validation has already ensured that exactly one of timeout and date is present. A null
        // timeout therefore means a date was given, and -1 is passed for the timeout. For example,
        // a body with expirationDate set and no timeout creates the token with timeout -1 and the
        // parsed date. Validation reads the date through getExpirationDate, while creation uses
        // expirationDate(), the bean's Date form.
        final Long expirationTimeout = inputToken.getExpirationTimeout();

        // Create the new token, passing a missing expiration timeout as -1
        final String tokenValue = createToken(conn, inputToken.getName(), tokenUser, inputToken.getDescription(),
                inputToken.getEnabled(), inputToken.getRestricted(),
                expirationTimeout == null ? -1L : expirationTimeout, inputToken.expirationDate(), tokenType);

        // Reads the stored token back by user and name so the response holds the server's
        // persisted fields. It pairs them with the value returned by addUserToken.
        final NewToken newToken = new NewToken(conn.getUserToken(tokenUser, inputToken.getName()), tokenValue);

        // The Location is the created() base plus a suffix that joins the token user and token
        // name as path segments. The deprecated s query parameter is stripped so the session-token
        // flag does not carry over into the new resource's URI.
        return Response.created(
                uriib.created()
                        .suffix(PathObj.of(tokenUser).plus(inputToken.getName()).toString())
                        .stripQueryParams("s").build()
        ).entity(newToken).build();
    }

    /**
     * Validates the request parameters.
     *
     * @param vdtor Validation object.
     * @param name Token name.
     * @param enabled Flag indicating if token is enabled or not.
     * @param expirationTimeout Token expiration timeout.
     * @param expirationDate Token expiration date.
     */
    public static void assertValidInputToken(Validators vdtor, String name, Boolean enabled, Long expirationTimeout,
                                             String expirationDate) {
        // Both expiration timeout and expiration date cannot be specified.  And one is required.
        assertTokenExpiration(expirationDate, expirationTimeout);
        // The expiration check runs before these checks, so a request that also lacks expiration
        // fails on that error first. The name must be non-empty and enabled must be non-null.
        // assertValid then reports every failure collected in the chain.
        vdtor.isNotEmpty("name", name)
                .required("enabled", enabled)
                .assertValid();
    }

    /**
     * Token user is optional when adding the token. If not provided we should lookup the
     * currently authenticated user and use that.
     *
     * @param context The resource context.
     * @param user The user if explicitly specified, otherwise null or empty.
     * @return The user.
     */
    public static String lookupTokenUserIfNotSupplied(ResourceContext context, String user) {
        // StringUtils.isEmpty treats null and "" alike, so an empty user field also falls back to
        // the authenticated caller.
        if (StringUtils.isEmpty(user)) {
            // Jersey's ResourceContext supplies the per-request credential injectable. Its
            // username() is the user the request was authenticated as.
            final RequestCredentialInjectable credmaker = context.getResource(RequestCredentialInjectable.class);
            return credmaker.getValue().username();
        }
        // A non-empty user is returned unchanged. Whether that user exists is left to the
        // connection calls that follow.
        return user;
    }

    /**
     * Get the token type given the session token flag.
     *
     * @param isSessionToken 1 for a session token.
     * @return SYSTEM for a session token, otherwise USER.
     */
    private static FMETokenType getTokenType(int isSessionToken) {
        // Only the exact value 1 selects SYSTEM. The default 0, and any other value such as 2 or
        // -1, selects USER.
        return (1 == isSessionToken) ? FMETokenType.SYSTEM : FMETokenType.USER;
    }

    /**
     * Builds a token object from the given fields, then adds it to the given user. It returns the
     * string from addUserToken, which both create handlers expose as the new token's value. A null
     * timeout is turned into -1 here as well, so callers outside the handlers may pass null.
     */
    public static String createToken(CoreConnection conn, String name, String user, String description,
                                     Boolean enabled, Boolean restricted, Long expirationTimeout, Date expirationDate,
                                     FMETokenType type) throws FMEServerException {
        // If expiration timeout is null, pass -1 seconds instead.
        final IFMEUserToken token = conn.createUserToken(name, description,
                (expirationTimeout == null) ? -1L : expirationTimeout.longValue(), expirationDate, enabled,
                restricted, type);
        // Adds the built token under user. Any FMEServerException from the connection, such as for
        // an existing token, propagates to the handler.
        return conn.addUserToken(user, token);
    }

    /**
     * Validates token expiration parameters
     * @param expirationDate Token expiration date.
     * @param expirationTimeout Token expiration timeout.
     */
    private static void assertTokenExpiration(String expirationDate, Long expirationTimeout) {
        // Exactly one expiration form must be present: both null fails, both non-null fails, and
        // one of either passes. The date is checked only for null, so an empty date string counts
        // as supplied.
        if ((expirationDate == null) && (expirationTimeout == null)) {
            // Raised as an unprocessable-entity error, in line with the declared 422 response.
            throw new UnprocessableEntityException("Token expiration (expirationDate or expirationTimeout) is " +
                   "missing but required.");
        } else if ((expirationDate != null) && (expirationTimeout != null)) {
            // Giving both a timeout and a date is rejected, not resolved in favour of either one.
            throw new UnprocessableEntityException("Token expiration should either be specified as " +
                    "expirationTimeout or expirationDate, but not both.");
        }
    }

    /**
     * Handler for a create form request ("POST /api/v3/tokens").
     */
    @ApiOperation(
            value = "Create token",
            notes = "Creates a new token.",
            response = NewToken.class,
            exampleGenerator = TokensExampler.class
    )
    @ApiResponses({
            @ApiResponse(
                    code = 422,
                    message = "Some or all of the input parameters are invalid.",
                    response = ValidationResponseNode.class
            ),
            @ApiResponse(
                    code = 409,
                    message = "The token already exists.",
                    response = ResourceCentricResponseNode.class
            ),
            @ApiResponse(
                    code = 201,
                    message = "Success.  The token was created.  A URI is rendered in the response."
            )
    })
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    public Response createForm(
            @ApiParam("User that owns the token.")
            @FormParam("user")
            String user,

            @ApiParam(
                    value = "Name of the token.",
                    required = true
            )
            @FormParam("name")
            String name,

            @ApiParam("Description of the token.")
            @FormParam("description")
            String description,

            @ApiParam(
                    value = "Whether the token is enabled or not.",
                    required = true
            )
            @FormParam("enabled")
            Boolean enabled,

            @ApiParam("Whether the token is restricted or not.")
            @FormParam("restricted")
            @DefaultValue("false")
            Boolean restricted,

            @ApiParam(
                    "Expiration timeout in seconds for the token. Either one of expirationTimeout or expirationDate " +
                    "must be specified, but not both."
            )
            @FormParam("expirationTimeout")
            Long expirationTimeout,

            @ApiParam(
                    "Expiration date/time of the token. Either one of expirationTimeout or expirationDate must be " +
                    "specified, but not both."
            )
            @FormParam("expirationDate")
            String expirationDate,

            @Deprecated
            @QueryParam("s")
            @DefaultValue("0")
            int isSessionToken,

            @Context
            CoreConnection conn,

            @Context
            ResourceContext context,

            @Context
            Validators vdtor,

            @Context
            URIBuilder uriib
    ) throws FMEServerException {

        // Verify that all input is present and valid
        assertValidInputToken(vdtor, name, enabled, expirationTimeout, expirationDate);

        // Find out the user the token should be added to
        final String tokenUser = lookupTokenUserIfNotSupplied(context, user);

        // Find out whether the token is a session token
        final FMETokenType tokenType = getTokenType(isSessionToken);

        // Generate a new token
        final String tokenValue = createToken(conn, name, tokenUser, description, enabled, restricted,
                (expirationTimeout == null) ? -1L : expirationTimeout, FMEServerUtils.parseDateInput(expirationDate),
                tokenType);

        // The form handler follows the JSON handler step by step. It differs in two ways:
        // restricted defaults to false when omitted, and the date string is parsed by
        // FMEServerUtils.parseDateInput instead of coming from a bean.
        final NewToken newToken = new NewToken(conn.getUserToken(tokenUser, name), tokenValue);

        // The location is built the same way as in createJson: created() plus user and name, with
        // the s flag removed.
        return Response.created(
                uriib.created().suffix(PathObj.of(tokenUser).plus(name).toString())
                        .stripQueryParams("s").build()
        ).entity(newToken).build();
    }

    /**
     * Handler for a list request ("GET /api/v3/tokens").
     */
    @ApiOperation(
            value = "List all tokens",
            notes = "Returns a list of all tokens.",
            response = TokensPaginationContainer.class,
            exampleGenerator = TokensExampler.class
    )
    @ApiResponses(
            @ApiResponse(
                    code = 200,
                    message = "Success.  The list of tokens is rendered in the response body."
            )
    )
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    public Response list(
            @ApiParam(
                    "Specifies the offset to start the result, which is useful for iterative results paging.  If " +
                    "specified, 'limit' must also be specified."
            )
            @QueryParam("offset")
            @DefaultValue("-1")
            int offset,

            @ApiParam(
                    "Specifies the maximum number of results to return, which is useful for iterative results paging.  " +
                    "If specified, 'offset' must also be specified."
            )
            @QueryParam("limit")
            @DefaultValue("-1")
            int limit,

            @ApiParam("User that owns the token.")
            @QueryParam("user")
            String user,

            @ApiParam("Type of token.")
            @QueryParam("type")
            TokenType type,

            @ApiParam("Whether the token has expired or not.")
            @QueryParam("expired")
            Boolean expired,

            @ApiParam(
                    "Specifies the sort order of the result.  Prefix the property name with '+' to sort in ascending " +
                    "order or '-' to sort in descending order.  For example, '+name' to sort by name in ascending " +
                    "order.  If the prefix is unspecified, the property will be sorted in ascending order.  If no " +
                    "sorting parameter is specified, the result will be sorted by 'name' in ascending order by " +
                    "default.  Sorting is only supported on 'name' and 'expirationDate'."
            )
            @QueryParam("sort")
            @DefaultValue("")
            String sortField,

            @Context
            CoreConnection conn
    ) throws FMEServerException {

        // Create an object to validate the list of sort fields.
        final SortValidator validator = new SortValidator("name", "expirationDate");

        // Validate all the given sort parameters
        validator.ensureValid(sortField);

        // The directives carry offset and limit unchanged; both default to -1 when absent. The
        // type enum is converted to a string, and a null type stays null. The expired flag is
        // passed through as given, and so is the sort string, which SortValidator has already
        // restricted to name and expirationDate.
        final Map<String, String> directives = DirectivesBuilder.start()
                .userTokenLimit(offset, limit)
                // Convert the filter enum to a directive string, note that this is null
                // if the enum is null.
                .tokenTypeFilter(type != null ? type.toString() : null)
                .tokenExpiredFilter(expired)
                .tokenSort(sortField)
                .build();

        // An empty or missing user is passed to the connection as null, for tokens not narrowed to
        // one owner. The list and the count use the same directives, so the total matches the
        // filtered set that limit and offset page through.
        if (StringUtils.isEmpty(user)) {
            return Response.ok(
                    TokensPaginationContainer.generate(
                            conn.getUserTokens(null, directives),
                            conn.getNumUserTokens(null, directives),
                            limit,
                            offset)
            ).build();
        }

        // With a user given, the list and the count are both scoped to that owner, again under the
        // same directives.
        return Response.ok(
                TokensPaginationContainer.generate(
                        conn.getUserTokens(user, directives),
                        conn.getNumUserTokens(user, directives),
                        limit,
                        offset)
        ).build();
    }

    /**
     * Hands off requests for ('/api/v3/tokens/{user}/{name}') to the {@link TokenResource} resource.
     */
    @ApiOperation(
            value = "Token",
            response = TokenResource.class,
            exampleGenerator = TokensExampler.class
    )
    @Path("/{user}/{name}")
    public TokenResource userTokenResource(
            @ApiParam("User that owns the token.")
            @PathParam("user")
            String user,

            @ApiParam("Name of the token.")
            @PathParam("name")
            String name,

            @Context
            ResourceContext context
    ) {

        // Create the resource
        final TokenResource resource = context.getResource(TokenResource.class);

        // Feed the user to the resource so that it can fulfill the request
        resource.user_ = user;

        // Feed the name to the resource so that it can fulfill the request
        resource.name_ = name;

        // The container calls getResource first, and user_ and name_ are set afterwards. The
        // returned TokenResource then handles the rest of the path using those values.
        return resource;
    }
}
