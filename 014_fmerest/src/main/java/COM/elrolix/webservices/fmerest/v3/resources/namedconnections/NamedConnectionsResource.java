/*
 * Serves a single named connection: read, partial update, delete, authorization refresh and nonce
 * generation. RootNamedConnectionsResource creates the instance through Jersey's ResourceContext
 * and sets namedConnectionName_ before any handler here runs, so every method acts on that one
 * name. Each handler reads or writes through the injected NamedConnectionConnection.
 * NamedConnectionFactory converts between the server-side IFMENamedConnection and the REST
 * INamedConnection bean.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Connection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NamedConnectionConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.DatabaseNamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.INamedConnection;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.business.NamedConnectionFactory;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Named Connections")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class NamedConnectionsResource {

   @Context
   private NamedConnectionConnection conn_;

   @Context
   private ResourceContext context_;

   /**
    * Package-private so the parent locator can assign it; it stays null until that assignment.
    */
   String namedConnectionName_;

   @ApiOperation(value = "Retrieve named connection details", notes = "Retrieves information about a named connection.", response = INamedConnection.class)
   @ApiResponses(value = {
         @ApiResponse(code = 200, message = "Success.  The named connection is rendered in the response body."),
         @ApiResponse(code = 404, message = "The requested named connection does not exist.", response = ResourceCentricResponseNode.class)})
   @GET
   public Response get(
      @ApiParam(value = "Whether property values are encoded.")
      @QueryParam("encoded") @DefaultValue("true") boolean encoded
      )
         throws FMEServerException {

      // The encoded flag is passed to the factory together with the connection, so the caller
      // picks how property values are rendered.
      INamedConnection namedConn = NamedConnectionFactory.createRestNamedConnection(conn_.getNamedConnection(namedConnectionName_), conn_, encoded);
      return Response.ok(namedConn).build();
   }

   @ApiOperation(value = "Update a named connection", notes = "Update an existing named connection. " +
         "Please use GET /namedconnections/types method to retrieve the types of named conenctions and valid properties for each type. " +
         " The settings provided in the request body will override the settings in the existing named connection. " +
         "Note that not all fields in the request body named connection definition are required, only supply the fields to override. " +
         " If the named connection type changed, then properties of existing named connection will be replaced with the properties in the request body named connection definition. " +
         " Otherwise if the named connection type remains the same, then properties of existing named connection will be merged and overridden with the properties in the request body named connection definition.", response = INamedConnection.class)
   @ApiResponses(value = {
         @ApiResponse(code = 200, message = "Success. The named connection definition was replaced and is rendered in the response body.", response = ResourceCentricResponseNode.class),
         @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
         @ApiResponse(code = 404, message = "The requested named connection does not exist.", response = ResourceCentricResponseNode.class) })
   @PUT
   public Response replaceResource(
      @ApiParam(value = "Named connection definition of fields to override in the existing named connection. Not all fields are required, only supply the fields to override. Modifying \"name\" and \"category\" is not allowed.", required = true)
      INamedConnection sInputNamedConnection,
      @ApiParam("Whether property values are encoded.")
      @QueryParam("encoded") @DefaultValue("true") boolean encoded,
      @Context URIBuilder uriib,
      @Context Validators vdtor
      )
         throws FMEServerException {

      // The stored connection is read through the two-argument factory overload with no
      // encoded-parameter set. It is the reference for the checks below and the base for the
      // merge.
      INamedConnection namedConn = NamedConnectionFactory.createRestNamedConnection(conn_.getNamedConnection(namedConnectionName_), null);

      // The body must agree with the path name and with the stored id and category, so a PUT
      // cannot rename a connection, change its id or move it to another category.
      vdtor.same("name", namedConnectionName_, sInputNamedConnection.getName())
            .same("id", namedConn.getID(), sInputNamedConnection.getID())
            .same("category", namedConn.getCategory(), sInputNamedConnection.getCategory())
            .assertValid();

      // Stays null unless the caller sent plain values (encoded=false) for a database connection.
      // It is then reused when rendering the response.
      Set<String> encodedParams = null;
      if (!encoded && sInputNamedConnection.getCategory() == NamedConnectionConstants.NamedConnectionType.DATABASE) {
         // The cast depends on a DATABASE category body having been bound as a
         // DatabaseNamedConnection.
         DatabaseNamedConnection databaseConnection = (DatabaseNamedConnection) sInputNamedConnection;
         String type = databaseConnection.getType(); 
         // A partial body may leave out type. For example, a body holding only parameters is
         // encoded using the database type of the stored connection.
         if (type == null) {
        	 type = namedConn.getType(); // if "type" is not provided then look up the existing "type"
         }

         encodedParams = NamedConnectionFactory.getEncodedDBConnParameters(conn_, type);
         // Each incoming parameter value is replaced by its encoded form, using the set of
         // parameter names that this database type keeps encoded.
         for (SimpleProperty param : databaseConnection.getParameters()) {
            param.setValue(NamedConnectionFactory.encodePropValue(param, encodedParams));
         }
      }

      // Fields left unset in the body are filled from the stored connection. This must run before
      // the core object is built, so that values the body did not supply are kept.
      sInputNamedConnection.mergeSettingsFrom(namedConn);
      // A null encoded set is passed here because any encoding needed has already been applied to
      // the parameter values above.
      IFMENamedConnection namedConnection = NamedConnectionFactory.createCoreNamedConnection(conn_, sInputNamedConnection, null);
      // The stored id is copied onto the new core object so that the update below targets the
      // existing record.
      namedConnection.setID(namedConn.getID());

      conn_.updateNamedConnection(namedConnection);
      // The response is built from a fresh read after the update, using the same encoded-parameter
      // set, so it shows what the server now holds.
      INamedConnection newNamedConn = NamedConnectionFactory.createRestNamedConnection(conn_.getNamedConnection(sInputNamedConnection.getName()), encodedParams);

      return Response.ok(newNamedConn).build();
   }

   @ApiOperation(value = "Delete a named connection", notes = "Deletes an existing named connection.")
   @ApiResponses(value = {
         @ApiResponse(code = 204, message = "Success.  The named connection was removed"),
         @ApiResponse(code = 404, message = "The requested named connection does not exist.", response = ResourceCentricResponseNode.class)
   })
   @DELETE
   public Response delete()
         throws FMEServerException {

      // A false result from the removal is reported as not found, naming the connection.
      if (!conn_.removeNamedConnection(namedConnectionName_)) {
         throw new NotFoundException(MessageFormat.format("The named connection \"{0}\" could not be deleted", namedConnectionName_), namedConnectionName_);
      }

      return Response.noContent().build();
   }

   @ApiOperation(value = "[TOKEN, OAUTH] Refresh the named connection authorization info", notes = "Refreshes the named connection authorization info. Only supported for Token and OAuth connections.", response = SimpleProperty.class, responseContainer = "List")
   @ApiResponses(value = {
         @ApiResponse(code = 200, message = "Success.  The updated authorization information is rendered in the response body."),
         @ApiResponse(code = 404, message = "The requested named connection does not exist.", response = ResourceCentricResponseNode.class) })
   @Path("/refreshauthorizationinfo")
   @POST
   public Response getAuthHeader()
         throws FMEServerException {

      // Every key/value pair of the returned map becomes one SimpleProperty. The list order
      // follows the map's key iteration.
      Map<String, String> authInfo = conn_.refreshAuthorizationInfo(namedConnectionName_);
      List<SimpleProperty> properties = new ArrayList<SimpleProperty>();
      for (String key : authInfo.keySet()) {
         properties.add(new SimpleProperty(key, authInfo.get(key)));
      }
      return Response.ok(properties).build();
   }

   @ApiOperation(value = "[OAUTH] The nonce for the named connection.", notes = "Refreshes the nonce for the named connection. Only supported for OAuth connections.", response = SimpleProperty.class)
   @ApiResponses(value = {
         @ApiResponse(code = 200, message = "Success.  The updated nonce information is rendered in the response body."),
         @ApiResponse(code = 404, message = "The requested named connection does not exist.", response = ResourceCentricResponseNode.class) })
   @Path("/nonce")
   @POST
   public Response getNonce()
         throws FMEServerException {

      // A new random UUID string is made on every call, so repeated POSTs give different nonces.
      String nonce = UUID.randomUUID().toString();
      // The stored connection is treated as an OAuth v2 connection so that its nonce can be set.
      IFMEOAuthV2Connection oauthV2Connection = (IFMEOAuthV2Connection) conn_.getNamedConnection(namedConnectionName_);
      oauthV2Connection.setNonce(nonce);
      /* Update the FMEOAuthV2Connection with the new nonce. */
      conn_.updateNamedConnection(oauthV2Connection);

      // The nonce returned is the same value just stored on the connection.
      return Response.ok(new SimpleProperty("nonce", nonce)).build();
   }
}
