/*
 * Exposes the properties of one publication: list returns all of them, get reads one, remove
 * deletes one and put sets the value of one. The publication and a relayer adapter are fixed at
 * construction, and each changing method alters the publication in memory and then calls
 * adapter.update. Every single-property method checks hasProperty first and answers 404 for an
 * unknown name, so the later getProperty, removeProperty or setProperty calls only see names the
 * publication accepts. put also requires the name inside the body to match the name in the path.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.IProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.RelayerAdapter;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.examples.PublicationExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value="", description="Publication properties")
@Produces(MediaType.APPLICATION_JSON)@Consumes(MediaType.APPLICATION_JSON)
public class PublicationsPropertiesResource {
    
    /**
     * Publication whose properties every method reads or changes.
     */
    private final Publication publication;
    /**
     * Publication-specific adapter that persists each change.
     */
    private final RelayerAdapter adapter;
    
    public PublicationsPropertiesResource(final Publication pub, final RelayerAdapter adapt)
    {
        publication = pub;
        adapter = adapt;
    }
    
    @ApiOperation(value="Retrieve all properties",
                  notes="Retrieves a list of all properties of a publication.",
                  response=IProperty.class,
                  responseContainer="List")
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The publication does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=200,
                                      message="Success.  The properties are rendered in the response body.")})
    
    @GET
    public Response list()
    {
        // Returns the complete property list as the JSON body with 200, without any lookup.
        return Response.ok(publication.getProperties()).build();
    }
    
    
    @ApiOperation(value="Retrieve a property",
                  notes="Retrieves a property of a publication.",
                  response=IProperty.class,
                  exampleGenerator=PublicationExampler.class)
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The publication, or property does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=200,
                                      message="Success.  The property is rendered in the response body.")})
    
    @GET@Path("/{property}")
    public Response get(@ApiParam(value="Name of the property to retrieve.")
                        @PathParam("property")
                        final String sPropertyName)
    {
        // Existence check before getProperty, so an unknown name becomes a 404 naming both
        // property and publication rather than reaching getProperty.
        if (publication.hasProperty(sPropertyName) == false) {
            throw new NotFoundException(MessageFormat.format("The property \"{0}\" is not valid for \"{1}\"",
                                                             sPropertyName,
                                                             publication.getName()),
                                        sPropertyName);
        }
        // The single property object is rendered as the JSON body.
        return Response.ok(publication.getProperty(sPropertyName)).build();
    }
    
    
    @ApiOperation(value="Remove a property",
                  notes="Removes a property from a publication. If the property is required, it is set to its default value.",
                  exampleGenerator=PublicationExampler.class)
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The publication or property does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=204,
                                      message="Success.  The property was removed. The response body is empty.")})
    
    @DELETE@Path("/{property}")
    public Response remove(@ApiParam(value="Name of the property to remove (may be reset to a default value).")
                           @PathParam("property")
                           final String sPropertyName)
        throws FMEServerException
    {
        // Same existence check as get, so removing an unknown property leaves the publication
        // unchanged and skips update.
        if (publication.hasProperty(sPropertyName) == false) {
            throw new NotFoundException(MessageFormat.format("The property \"{0}\" is not valid for \"{1}\"",
                                                             sPropertyName,
                                                             publication.getName()),
                                        sPropertyName);
        }
        // Removal rules live in removeProperty; the resource persists whatever state it leaves,
        // with no return value to check.
        publication.removeProperty(sPropertyName);
        // Persists through the relayer adapter; an FMEServerException from it propagates to the
        // caller.
        adapter.update(publication);
        return Response.noContent().build();
    }
    
    @ApiOperation(value="Set property value",
                  notes="Sets the value of a property of a publication.",
                  exampleGenerator=PublicationExampler.class)
    @ApiResponses(value={@ApiResponse(code=404,
                                      message="The publication, or property does not exist.",
                                      response=BaseResponseNode.class),
                         @ApiResponse(code=422,
                                      message="Some or all of the input parameters are invalid.",
                                      response=ValidationResponseNode.class),
                         @ApiResponse(code=409,
                                      message="You attempted to change the UDP port of a UDP publication and "
                                      +"a publication using the same UDP port already exists.",
                                      response=ResourceCentricResponseNode.class),
                         @ApiResponse(code=204,
                                      message="Success.  The property value was set.")})
    
    @PUT@Path("/{property}")
    public Response put(@ApiParam(value="Name of the property to set.")
                        @PathParam("property")
                        final String sPropertyName,
                        @ApiParam(value="New property value.",
                                  required=true)
                        final IProperty sValue,
                        @Context Validators vdtor) throws FMEServerException
    {
        // Unknown property names are rejected before the body is examined, so a bad path always
        // gives 404 even if the body name also mismatches.
        if (publication.hasProperty(sPropertyName) == false) {
            throw new NotFoundException(MessageFormat.format("The property \"{0}\" is not valid for \"{1}\"",
                                                             sPropertyName,
                                                             publication.getName()),
                                        sPropertyName);
        }
        // Names are compared ignoring case: PUT on /FOO with a body named "foo" passes, while a
        // body named "BAR" yields IllegalParameterException naming both.
        if (sPropertyName.equalsIgnoreCase(sValue.getName()) == false) {
            throw new IllegalParameterException(MessageFormat.format("The property name \"{0}\" in request body "
                                                                   + "does not match property name \"{1}\" in URI",
                                                                     sValue.getName(),
                                                                     sPropertyName),
                                                sPropertyName);
        }
        // Only the body's value object is stored, keyed by the path name; any other fields of the
        // submitted IProperty are not applied.
        publication.setProperty(sPropertyName, sValue.getValueObject());
        // Persists the new value; the response is 204 with no body once update returns.
        adapter.update(publication);
        return Response.noContent().build();
    }
}
