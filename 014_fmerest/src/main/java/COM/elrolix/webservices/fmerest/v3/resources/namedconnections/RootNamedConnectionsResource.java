/*
 * Root REST resource for /namedconnections. It lists connection types and schemas, lists and
 * creates connections, and hands the /webservices and /connections/{connection} subpaths to
 * separate resource classes. Every handler talks to the server through the injected
 * NamedConnectionConnection. Creation follows a fixed order: validate the body, check for a clash,
 * build and add the core connection, then read it back for the response. The single-connection
 * locator checks that the name exists before it creates NamedConnectionsResource and gives it that
 * name.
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
import java.util.Collections;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

@Api(value = "/namedconnections", description = "Named Connections Manager", position = 99)
@Path("/namedconnections")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class RootNamedConnectionsResource {

   @Context
   private NamedConnectionConnection conn_;

   @Context
   private ResourceContext context_;

   @ApiOperation(value = "Retrieve properties for all database types", notes = "Retrieves properties for all database types. This information is useful when creating or modifying database named connections.", response = NamedConnectionSchemaPaginationContainer.class)
   @ApiResponses(value = {
         @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
         @ApiResponse(code = 200, message = "Success.  Properties of all database types are rendered in the response body.") })
   @Path("/types")
   @GET
   public Response types(
      @ApiParam(value = "Database type.")
      @QueryParam("type") String sType,
      @ApiParam(value = "Fields to include in the response body. Only \"type\" field is currently supported.")
      @QueryParam("fields") String fields)
         throws FMEServerException {

      // The only accepted value of fields is "type", in any letter case; any other non-null value
      // is rejected as an illegal parameter.
      if (fields != null && !fields.equalsIgnoreCase("type")) {
         throw new IllegalParameterException("Unsupported value.", "fields", fields);
      }

      if (fields != null && fields.equalsIgnoreCase("type")) {
         List<String> schemaNames = this.conn_.getNamedConnectionFamilyNames(null);
         if (StringUtils.isNotBlank(sType)) {
            // retainAll keeps only entries equal to sType, so the list holds only that name, or is
            // empty if the server has no such family. An unknown type therefore gives an empty
            // result rather than an error.
            schemaNames.retainAll(Collections.singletonList(sType));
         }
         return Response.ok(NamedConnectionSchemaTypePaginationContainer.create(schemaNames)).build();
      }
      else {
         List<IFMENamedConnectionSchema> schemas;
         // A blank or missing type returns every schema. Otherwise one schema is looked up, and a
         // null lookup result leaves the list empty.
         if (StringUtils.isBlank(sType)) {
            schemas = conn_.getNamedConnectionSchemas(null);
         }
         else {
            schemas = new ArrayList<IFMENamedConnectionSchema>();
            IFMENamedConnectionSchema schema = conn_.getNamedConnectionSchema(sType);
            if (schema != null) {
               schemas.add(schema);
            }
         }
         return Response.ok(NamedConnectionSchemaPaginationContainer.create(schemas)).build();
      }
   }

   @Path("/webservices")
   public WebServiceTypesResource webServiceTypes() {
      return context_.getResource(WebServiceTypesResource.class);
   }

   @ApiOperation(value = "Retrieve all named connections", notes = "Retrieves all named connections configured on the FME Server instance.", response = NamedConnectionsPaginationContainer.class)
   @ApiResponses(value = {
         @ApiResponse(code = 200, message = "Success.  The list of named connections is rendered in the response body.") })
   @Path("/connections")
   @GET
   public Response list(
      @ApiParam("Named connection category.")
      @QueryParam("category") List<NamedConnectionConstants.NamedConnectionType> sCategories,
      @ApiParam("Named connection type.")
      @QueryParam("type") String sType,
      @ApiParam(value = "Whether property values are encoded.")
      @QueryParam("encoded") @DefaultValue("true") boolean encoded)
         throws FMEServerException {

      Collection<IFMENamedConnection> connList;

      // Picks one of four lookups from two filters: neither given returns all connections, type
      // only asks the server by type, categories only asks the server by category, and both fetch
      // everything and filter in FilteredNamedConnectionsList.
      if (sCategories == null || sCategories.isEmpty()) {
         if (sType == null) {
            connList = conn_.getNamedConnections((Map<String, String>) null);
         }
         else {
            connList = conn_.getNamedConnections(sType);
         }
      } 
      else {
         if (sType == null) {
            List<FMENamedConnectionType> connTypes = new ArrayList<FMENamedConnectionType>();
            for (NamedConnectionConstants.NamedConnectionType category : sCategories) {
               // Each REST category is mapped to the server enum by its constant name, so that
               // enum needs a constant of the same name, such as OAUTHV1. Otherwise valueOf throws
               // IllegalArgumentException.
               connTypes.add(FMENamedConnectionType.valueOf(category.toString()));
            }
            connList = conn_.getNamedConnections(connTypes);
         }
         else {
            // With both filters given, the whole list is fetched and then narrowed here, not by
            // the server.
            connList = FilteredNamedConnectionsList.create(conn_.getNamedConnections((Map<String, String>) null), sCategories, sType);
         }
      }

      // The encoded flag is passed on so that every listed connection renders its property values
      // the same way.
      NamedConnectionsPaginationContainer namedConnList = NamedConnectionsPaginationContainer.create(connList, conn_, encoded);
      return Response.ok(namedConnList).build();
   }

   @ApiOperation(value = "Create a new named connection", notes = "Creates a new named connection. Please use GET /namedconnections/types method to retrieve the types of named connections and valid properties for each type.", response = INamedConnection.class, exampleGenerator = NamedConnectionsExampler.class)
   @ApiResponses(value = {
         @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
         @ApiResponse(code = 409, message = "The named connection already exists.", response = ResourceCentricResponseNode.class),
         @ApiResponse(code = 201, message = "Success.  The named connection was created.  A URI and information about the named connection is rendered in the response.") })
   @POST
   @Path("/connections")
   public Response create(
      @ApiParam(value = "Definition of the new named connection.", required = true)
      INamedConnection sInputNamedConnection,
      @ApiParam("Whether property values are encoded.")
      @QueryParam("encoded") @DefaultValue("true") boolean encoded,
      @Context Validators vdtor,
      @Context URIBuilder uriib
      )
         throws FMEServerException {

      // The bean is validated before any server call, so an invalid body never reaches the
      // existence check.
      vdtor.bean(sInputNamedConnection).assertValid();

      boolean exists = false;
      // A connection counts as existing if the lookup returns it or the lookup is refused for
      // authorization. Any other FMEServerException is swallowed here and leaves exists false.
      try {
         if (conn_.getNamedConnection(sInputNamedConnection.getName()) != null) {
            exists = true;
         }
      } 
      catch (FMEServerException e) {
         // an authorization failure means the connection may exist without being visible to the caller
         if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION) {
            exists = true;
         }
      }

      // A clash is reported as a conflict with the exists reason, before anything is written.
      if (exists) {
         throw new ConflictException(MessageFormat.format("Named connection {0} already exists", sInputNamedConnection.getName()), sInputNamedConnection.getName(), ResourceCentricResponseNode.Reason.exists);
      }

      Set<String> encodedParams = null;
      // For a database connection sent with encoded=false, the parameter names that the type keeps
      // encoded are fetched. They are used both to build the stored connection and to render the
      // response.
      if (!encoded && sInputNamedConnection.getCategory() == NamedConnectionConstants.NamedConnectionType.DATABASE) {
         encodedParams = NamedConnectionFactory.getEncodedDBConnParameters(conn_, sInputNamedConnection.getType());
      }

      IFMENamedConnection namedConnection = NamedConnectionFactory.createCoreNamedConnection(conn_, sInputNamedConnection, encodedParams);
      conn_.addNamedConnection(namedConnection);
      // The connection is read back by name after the add, so the response body shows what the
      // server stored.
      INamedConnection newNamedConn = NamedConnectionFactory.createRestNamedConnection(conn_.getNamedConnection(sInputNamedConnection.getName()), encodedParams);

      // The Location URI is the created base with the connection name appended as a path element.
      // The encoded query parameter is dropped so the link does not carry it.
      return Response.created(uriib.created().suffix(PathObj.of(namedConnection.getName()).toString()).stripQueryParams("encoded").build()).entity(newNamedConn).build();
   }

   @ApiOperation(value = "Named Connection", response = NamedConnectionsResource.class, exampleGenerator = NamedConnectionsExampler.class)
   @ApiResponses(value = {
         @ApiResponse(code = 404, message = "The requested named connection does not exist.", response = ResourceCentricResponseNode.class) })
   @Path("/connections/{connection}")
   public NamedConnectionsResource get(
      @ApiParam("Name of a named connection.")
      @PathParam("connection") String sName)
         throws FMEServerException {

      // Existence is checked before the sub-resource is created, so an unknown name is reported as
      // not found for every HTTP method under this path.
      if (!conn_.namedConnectionExists(sName)) {
         throw new NotFoundException(MessageFormat.format("The named connection \"{0}\" does not exist", sName), sName);
      }

      NamedConnectionsResource resource = context_.getResource(NamedConnectionsResource.class);
      // The name must be set before the instance is returned, because Jersey then dispatches the
      // request to a handler that reads this field.
      resource.namedConnectionName_ = sName;

      return resource;
   }
}
