/*
 * Serves the /namedconnections REST end-point: it lists connection-type schemas, lists named
 * connections with optional filtering, creates new named connections, and hands /webservices and
 * /connections/{connection} on to sub-resources. Every read and write goes through the
 * request-scoped conn_ backend. The sub-resource locators get their resource objects from context_
 * so that Jersey injects those objects' own @Context fields. The get locator also sets the
 * connection name on the resource before returning it. create runs these steps in order: validate
 * the bean, check for a name conflict, build the core connection, add it, re-read it, and answer
 * 201 with a Location.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.namedconnection.FMENamedConnectionType;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionSchema;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.NamedConnectionConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.FilteredNamedConnectionsList;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.INamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.NamedConnectionSchemaPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.NamedConnectionSchemaTypePaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.NamedConnectionsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.business.NamedConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.examples.NamedConnectionsExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * A REST resource representing the /namedconnections end-point of FME Server,
 * for managing named connections.
 */
@Api(
     value = "/namedconnections",
     description = "Named Connections Manager",
     position = 99)
@Path("/namedconnections")
@Produces( { "application/json" })
@Consumes( { "application/json" })
public class RootNamedConnectionsResource {

    // Injected by Jersey for each request; every backend lookup, listing and add in this class
    // uses it.
    @Context
    private NamedConnectionConnection conn_;
    // Supplies sub-resource instances so their injected fields are populated, which a plain new
    // would not do.
    @Context
    private ResourceContext           context_;

    /**Retrieves properties for all database types.
     *
     * @param sType a database type.
     * @param fields fields included in the response.
     * @return a HTTP response.
     * @throws FMEServerException if there is an error.
     */
    @ApiOperation(
                  value = "Retrieve properties for all database types",
                  notes = "Retrieves properties for all database types. "
                          + "This information is useful when creating or modifying "
                          + "database named connections.",
                  response = NamedConnectionSchemaPaginationContainer.class)
    @ApiResponses(value = {
            @ApiResponse(
                         code = 422,
                         message = "Some or all of the input parameters are invalid.",
                         response = ValidationResponseNode.class),
            @ApiResponse(
                         code = 200,
                         message = "Success.  "
                                 + "Properties of all database types are rendered in the response body.") })
    @GET
    @Path("/types")
    public Response types(
                          @ApiParam("Database type.") @QueryParam("type") String sType,
                          @ApiParam("Fields to include in the response body. "
                                    + "Only \"type\" field is currently supported.") @QueryParam("fields") String fields) throws FMEServerException {

        // validation
        if (fields != null && !fields.equalsIgnoreCase("type")) {
            // Any fields value other than "type", compared case-insensitively, is rejected with
            // IllegalParameterException, which is the 422 case documented above. For example,
            // fields=name fails here, while fields=TYPE passes.
            throw new IllegalParameterException("Unsupported value.", "fields", fields);
        }

        // hack to enable returning only list of type ids.
        if (fields != null && fields.equalsIgnoreCase("type")) {
            // Type-only mode returns the family names instead of full schemas; the null argument
            // applies no filter.
            List<String> schemaNames = conn_.getNamedConnectionFamilyNames(null);
            // A blank or whitespace-only type counts as absent, so every family name is returned.
            if (sType != null && !sType.trim().isEmpty()) {
                // The match is case-sensitive, unlike the fields check. If the names are [A, B],
                // type=A gives [A], while type=a or type=C gives an empty list rather than a 404.
                if (schemaNames.contains(sType)) {
                    schemaNames = new ArrayList<String>();
                    schemaNames.add(sType);
                }
                else {
                    schemaNames = new ArrayList<String>();
                }
            }
            // The plain name list is wrapped in its own container type, which is not the schema
            // container used below.
            return Response.ok(NamedConnectionSchemaTypePaginationContainer.create(schemaNames)).build();
        }

        List<IFMENamedConnectionSchema> schemas;
        // The same blank-type rule as the type-only branch decides between a single lookup and a
        // full listing.
        if (sType != null && !sType.trim().isEmpty()) {
            schemas = new ArrayList<IFMENamedConnectionSchema>();
            IFMENamedConnectionSchema schema = conn_.getNamedConnectionSchema(sType);
            // An unknown type yields an empty list with 200 rather than a not-found error.
            if (schema != null) {
                schemas.add(schema);
            }
        }
        else {
            // The null argument fetches every schema without filtering.
            schemas = conn_.getNamedConnectionSchemas(null);
        }
        return Response.ok(NamedConnectionSchemaPaginationContainer.create(schemas)).build();
    }

    // This sub-resource locator has no HTTP method annotation, so Jersey dispatches the rest of
    // the path to the returned WebServiceTypesResource.
    @Path("/webservices")
    public WebServiceTypesResource webServiceTypes() {
        return context_.getResource(WebServiceTypesResource.class);
    }

    @ApiOperation(
                  value = "Retrieve all named connections",
                  notes = "Retrieves all named connections configured on the FME Server instance.",
                  response = NamedConnectionsPaginationContainer.class)
    @ApiResponses(value = { @ApiResponse(
                                         code = 200,
                                         message = "Success.  The list of named connections is rendered in the response body.") })
    @GET
    @Path("/connections")
    public Response list(
                         @ApiParam("Named connection category.") @QueryParam("category") List<NamedConnectionConstants.NamedConnectionType> sCategories,
                         @ApiParam("Named connection type.") @QueryParam("type") String sType,
                         @ApiParam("Whether property values are encoded.") @QueryParam("encoded") @DefaultValue("true") boolean encoded) throws FMEServerException {

        Collection<IFMENamedConnection> connList;
        // The backend query depends on which filters are present. Categories count only when the
        // list is non-empty, but type counts whenever it is non-null, so type= with an empty
        // string still filters by type.
        if ((sCategories != null && !sCategories.isEmpty()) || (sType != null)) {
            if ((sCategories != null && !sCategories.isEmpty()) && sType == null) {
                List<FMENamedConnectionType> connTypes = new ArrayList<FMENamedConnectionType>();
                for (NamedConnectionConstants.NamedConnectionType category : sCategories) {
                    // Each REST category is mapped to the backend enum by constant name, so the
                    // two enums must share names or valueOf throws IllegalArgumentException.
                    connTypes.add(FMENamedConnectionType.valueOf(category.toString()));
                }
                connList = conn_.getNamedConnections(connTypes);
            }
            else if ((sCategories == null || sCategories.isEmpty()) && sType != null) {
                // With only a type given, filtering is left to the backend.
                connList = conn_.getNamedConnections(sType);
            }
            else {
                // With both filters given, everything is fetched and FilteredNamedConnectionsList
                // filters by category and type in memory.
                connList = FilteredNamedConnectionsList.create(conn_.getNamedConnections(
                                                                                         (Map<String, String>) null),
                                                               sCategories, sType);
            }
        }
        else {
            // With no filter, the null map cast selects the map overload and fetches every
            // connection.
            connList = conn_.getNamedConnections((Map<String, String>) null);
        }

        // The encoded flag and conn_ are passed on so the container can render property values
        // either encoded or plain.
        NamedConnectionsPaginationContainer namedConnList = NamedConnectionsPaginationContainer.create(connList,
                                                                                                       conn_, encoded);
        return Response.ok(namedConnList).build();
    }

    @ApiOperation(
                  value = "Create a new named connection",
                  notes = "Creates a new named connection. "
                          + "Please use GET /namedconnections/types method to retrieve the types of "
                          + "named connections and valid properties for each type.",
                  response = INamedConnection.class,
                  exampleGenerator = NamedConnectionsExampler.class)
    @ApiResponses(value = {
            @ApiResponse(
                         code = 422,
                         message = "Some or all of the input parameters are invalid.",
                         response = ValidationResponseNode.class),
            @ApiResponse(
                         code = 409,
                         message = "The named connection already exists.",
                         response = ResourceCentricResponseNode.class),
            @ApiResponse(
                         code = 201,
                         message = "Success.  The named connection was created.  A URI and information "
                                 + "about the named connection is rendered in the response.") })
    @POST
    @Path("/connections")
    public Response create(
                           @ApiParam(value = "Definition of the new named connection.", required = true) INamedConnection sInputNamedConnection,
                           @ApiParam("Whether property values are encoded.") @QueryParam("encoded") @DefaultValue("true") boolean encoded,
                           @Context Validators vdtor,
                           @Context URIBuilder uriib) throws FMEServerException {

        // The bean is validated before any backend call, so an invalid body fails as 422 without
        // touching the server.
        vdtor.bean(sInputNamedConnection).assertValid();

        // Perform a 409 pre-check for an existing connection with the same name.
        boolean exists = false;
        // The existence probe is wrapped so that a lookup failure does not abort creation
        // outright.
        try {
            // A non-null result means the name is already in use.
            if (conn_.getNamedConnection(sInputNamedConnection.getName()) != null) {
                exists = true;
            }
        }
        catch (FMEServerException e) {
            // An authorization failure also means the name is already taken.
            if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION) {
                // An AUTHORIZATION failure also counts as a conflict. Any other FMEServerException
                // is swallowed, and creation goes on as if the name were free.
                exists = true;
            }
        }
        // Both a found name and a denied lookup end here as 409 with reason exists.
        if (exists) {
            throw new ConflictException(MessageFormat.format("Named connection {0} already exists",
                                                             sInputNamedConnection.getName()),
                                        sInputNamedConnection.getName(), ResourceCentricResponseNode.Reason.exists);
        }

        // Parameters of a database named connection that must not be encoded again.
        Set<String> encodedParams = null;
        // Encoded parameter names are looked up only for DATABASE connections sent with
        // encoded=false. In every other case encodedParams stays null and is passed as null below.
        if (!encoded
            && sInputNamedConnection.getCategory() == NamedConnectionConstants.NamedConnectionType.DATABASE) {

            // Uses the input's type to find which parameters of that database type are encoded.
            encodedParams = NamedConnectionFactory.getEncodedDBConnParameters(conn_,
                                                                              sInputNamedConnection.getType());
        }

        // Turns the REST bean into the backend connection object, applying encodedParams.
        IFMENamedConnection namedConnection = NamedConnectionFactory.createCoreNamedConnection(conn_,
                                                                                               sInputNamedConnection,
                                                                                               encodedParams);

        // Failures from the backend add are not caught and propagate to the caller.
        conn_.addNamedConnection(namedConnection);

        // The connection is read back by name, so the response shows what the backend stored
        // rather than echoing the request body.
        INamedConnection newNamedConn = NamedConnectionFactory.createRestNamedConnection(
                                                                                         conn_.getNamedConnection(sInputNamedConnection.getName()),
                                                                                         encodedParams);

        // The Location is the request URI plus the path-encoded name, with the encoded query
        // parameter removed. For example, POST .../connections?encoded=false with name db1 gives
        // .../connections/db1.
        return Response.created(uriib.created().suffix(PathObj.of(namedConnection.getName()).toString()).stripQueryParams("encoded").build()).entity(newNamedConn).build();
    }

    @ApiOperation(
                  value = "Named Connection",
                  response = NamedConnectionsResource.class,
                  exampleGenerator = NamedConnectionsExampler.class)
    @ApiResponses(value = { @ApiResponse(
                                         code = 404,
                                         message = "The requested named connection does not exist.",
                                         response = ResourceCentricResponseNode.class) })
    @Path("/connections/{connection}")
    public NamedConnectionsResource get(@ApiParam("Name of a named connection.") @PathParam("connection") String sName) throws FMEServerException {
        // Existence is checked before the sub-resource is built, so an unknown name fails with 404
        // here.
        if (!conn_.namedConnectionExists(sName)) {
            throw new NotFoundException(MessageFormat.format("The named connection \"{0}\" does not exist", sName),
                                        sName);
        }

        // The instance comes from context_ so its injections happen. namedConnectionName_ is set
        // only afterwards, so the resource cannot rely on it during construction or injection.
        NamedConnectionsResource resource = context_.getResource(NamedConnectionsResource.class);
        resource.namedConnectionName_ = sName;
        return resource;
    }
}
