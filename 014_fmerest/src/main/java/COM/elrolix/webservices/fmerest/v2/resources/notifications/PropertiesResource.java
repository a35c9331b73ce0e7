/*
 * Exposes the named properties of one subscription or publication over REST: list them all, read
 * one, remove one, or set one value from a form field. Each single-property method first checks
 * hasProperty and answers 404 for unknown names, so only properties the object already carries can
 * be read, removed or set. Changes are made on the shared object and committed through the
 * adapter's update. put returns the property from the object that update gives back, and it turns
 * a commit failure caused by a reused UDP port into a 409 through the inherited BusinessLogic
 * check.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.business.INotifRelayAdapter;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * <p>Properties of a Publication or Subscription.</p>
 *
 * <p>Properties have String names and values represented as Strings.</p>
 *
 * <p>Pertaining to supported {@link MediaType} representations:</p>
 *
 * <p>The {@link GET} methods
 * produce {@link MediaType#APPLICATION_JSON} representations
 * by default.</p>
 *
 * <p>The {@link PUT} methods
 * consume {@link MediaType#APPLICATION_FORM_URLENCODED} representations
 * by default.</p>
 */
@Api(value = "", description = "Properties")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class PropertiesResource extends BusinessLogic
{

    /**
     * <p>The subscription/publication whose properties this resource
     * operates on.</p>
     */
    private final AbstractPublicationSubscription object;
    // Commits changes; remove and put call update after changing object.
    private final INotifRelayAdapter adapter;

    /**
     * <p>Create a new properties resource.</p>
     *
     * @param object  The subscription/publication whose properties
     *                are accessed.
     * @param adapter Used to commit changes to the subscription/publication.
     */
    public PropertiesResource(AbstractPublicationSubscription object, INotifRelayAdapter adapter)
    {
        // Only stores the arguments; nothing is checked until a request arrives.
        this.object = object;
        this.adapter = adapter;
    }

    // List all properties
    @ApiOperation(value = "Retrieve all properties",
                    notes = "Retrieves a list of all properties of a subscription/publication.",
                    response = SimpleProperty.class, responseContainer = "List")
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=200,
            message="Success.  The properties is rendered in the response body.")
    })
    @GET
    public Response list ()
    {
        // Lists every property of the object unfiltered; nothing here checks that the object
        // exists.
        return Response.ok(this.object.getProperties()).build();
    }

    // Get a particular property
    @ApiOperation(value = "Retrieve particular property",
                    notes = "Retrieves a property of a subscription/publication.",
                    response = SimpleProperty.class)
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication or property does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=200,
            message="Success.  The property is rendered in the response body.")
    })
    @GET
    @Path("/{property}")
    public Response get (@ApiParam(value = "Name of the property to retrieve.",
                defaultValue = "JMS_URL")
            @PathParam("property") String sPropertyName)
    {

        // Throw NotFound if the subscription/publication does not have the property.
        if (!this.object.hasProperty(sPropertyName))
        {
            // Checked first, so getProperty below is called only for a name that hasProperty
            // accepts.
            throw new NotFoundException(
                MessageFormat.format("The property \"{0}\" is not valid for \"{1}\"",
                    sPropertyName, this.object.getName()),
                sPropertyName
            );
        }


        // Renders the single property bean, with its name and value, rather than a bare value
        // string.
        return Response.ok(this.object.getProperty(sPropertyName)).build();

    }

    // Remove property from a subscription/publication.
    @ApiOperation(value = "Remove property",
                    notes = "Removes a property from a subscription/publication.")
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication or property does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=204,
            message="Success.  The property was removed. " +
            "The response body is empty.")
    })
    @DELETE
    @Path("/{property}")
    public Response remove (@ApiParam(value = "Name of the property to remove (may be reset to a default value).",
                                defaultValue = "JMS_URL")
                            @PathParam("property") String sPropertyName)
    throws FMEServerException
    {

        // Throw NotFound if the subscription/publication does not have the property.
        if (!this.object.hasProperty(sPropertyName))
        {
            // Thrown before removeProperty, so an unknown name changes nothing.
            throw new NotFoundException(
                MessageFormat.format("The property \"{0}\" is not valid for \"{1}\"",
                    sPropertyName, this.object.getName()),
                sPropertyName
            );
        }

        // Remove the property from the subscription/publication.
        this.object.removeProperty(sPropertyName);
        // Commits right away; if update throws, the property has already been removed from the
        // in-memory object.
        this.adapter.update(this.object);

        // 204 with an empty body; any default the property falls back to is not shown here.
        return Response.noContent().build();

    }

    @ApiOperation(value = "Set property value",
                    notes = "Sets the value of a property of a subscription/publication.",
                    response = SimpleProperty.class)
    @ApiResponses(value = {
        @ApiResponse(code=404,
            message="The subscription/publication or property does not exist.",
            response=BaseResponseNode.class),
        @ApiResponse(code=422,
            message="Some or all of the input parameters are invalid.",
            response=ValidationResponseNode.class),
        @ApiResponse(code=409,
            message="You attempted to change the UDP port of a UDP publication " +
            "and a publication using the same UDP port already exists.",
            response=ResourceCentricResponseNode.class),
        @ApiResponse(code=200,
            message="Success.  The property value was set and " +
            "is rendered in the response body.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT
    @Path("/{property}")
    public Response put(
            @ApiParam(value = "Name of the property to set..",
                defaultValue = "JMS_URL")
                @PathParam("property") String sPropertyName,
            @FormParam("value") @ApiParam(
                value = "New property value.",
                required = true,
                defaultValue = "udp:\\\\jms_udp_host:9939")
                String sValue,
            @Context Validators vdtor
        )
        throws FMEServerException
    {

        // Throw NotFound if the subscription/publication does not have the property.
        if (!this.object.hasProperty(sPropertyName))
        {
            // Same 404 guard as get and remove, so a PUT cannot create a property the object
            // lacks.
            throw new NotFoundException(
                MessageFormat.format("The property \"{0}\" is not valid for \"{1}\"",
                    sPropertyName, this.object.getName()),
                sPropertyName
            );
        }

        // A missing value gives 422. An empty value is still set.
        vdtor.required("value", sValue).assertValid();

        // Set the property value and commit.
        this.object.setProperty(sPropertyName, sValue);
        // setProperty has already changed object, so after a failed commit the in-memory object
        // still holds the new value.
        try
        {
            // Reads the property back from the object that update returns rather than from the
            // local one.
            AbstractPublicationSubscription updated = this.adapter.update(this.object);
            // Success returns 200 with the committed property as the body.
            return Response.ok(updated.getProperty(sPropertyName)).build();
        }

        catch (FMEServerException e)
        {
            // Always throws: a conflict for a duplicate UDP port, otherwise the original exception.
            this.assertNotDuplicateUDPPort(this.object, e);
            // assertNotDuplicateUDPPort is declared to return Response, so the compiler cannot
            // tell that it always throws; this throw lets the catch block end without a return
            // value and is never reached at run time.
            throw new IllegalStateException();
        }

    }
}
