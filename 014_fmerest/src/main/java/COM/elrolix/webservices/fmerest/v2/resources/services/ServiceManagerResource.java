/*
 * JAX-RS resource at /services that lists, creates, reads, replaces and deletes server service
 * definitions, and can change single properties of one. Every handler goes through the injected
 * CoreConnection. Handlers that work on one existing service resolve it through acquireService,
 * which throws NotFoundException for unknown names. Writes send the wrapped server object in
 * Service.original back to the connection. Create and replace build a fresh bean from form fields
 * and validate it with the injected Validators before checking existence or writing.
 */
package COM.elrolix.webservices.fmerest.v2.resources.services;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.util.BooleanEnum;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.PropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v2.resources.services.beans.Service;
import COM.elrolix.webservices.fmerest.v2.resources.services.beans.ServicesList;
import COM.elrolix.webservices.fmerest.v2.resources.services.examples.ServicesExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.net.HttpURLConnection;
import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/services")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Api(value="/services", description="Manage FME Server services")
public class ServiceManagerResource
{
    // conn serves every handler. uribuilder is used only to form the Location of a newly created
    // service.
    @Context private CoreConnection conn;
    @Context private URIBuilder uribuilder;

    @ApiOperation(
        value="Retrieve services",
        response = Service.class,
        responseContainer = "List",
        exampleGenerator = ServicesExampler.class,
        notes="Lists all services currently registered on the FME Server instance.")
    @ApiResponses(value = {
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "No services are currently registered.",
            response = BaseResponseNode.class),
        @ApiResponse(
            code = HttpURLConnection.HTTP_OK,
            message = "Success.  The list of services is rendered in the response body.")})
    @GET
    public Response list() throws FMEServerException
    {
        // Wraps whatever the connection returns for a null argument in ServicesList and answers
        // 200 with it.
        return Response.ok(ServicesList.create(this.conn.getServices(null))).build();
    }

    @ApiOperation(
        value="Create a new service definition",
        response = Service.class,
        exampleGenerator = ServicesExampler.class,
        notes="Creates a new service definition on FME Server.  Service definitions are typically used by other FME Server resources.  For example repository items can be registered to them.")
    @ApiResponses(value = {
        @ApiResponse(
            code = HttpURLConnection.HTTP_CONFLICT,
            message = "The specified service already exists.",
            response = ResourceCentricResponseNode.class),
        @ApiResponse(
            code = 422,
            message = "Some or all of the input parameters are invalid.",
            response = ValidationResponseNode.class),
        @ApiResponse(
            code = HttpURLConnection.HTTP_CREATED,
            message = "Success.  The service definition was created.  A URI and information about the service is rendered in the response.")})
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @POST
    public Response create(@ApiParam(value="Unique name of the service.", required = true) @FormParam("name") String name,
                           @ApiParam(value="Display name of the service.", required = true) @FormParam("displayName") String displayName,
                           @ApiParam(value="Description of the service.", required = false) @FormParam("description") String description,
                           @ApiParam(value="The URL pattern of the service.  When used, < repository >/< workspace or item > is appended.", required = true) @FormParam("url") String url,
                           @ApiParam(value="Specifies whether the service is enabled or not.", required = false) @FormParam("enabled") @DefaultValue("true") boolean enabled,
                           @Context Validators vdtor) throws FMEServerException
    {
        // The bean wraps a new server object, so each setter writes into what addService will
        // later store. All fields are set before validation so assertValid sees the complete
        // definition.
        Service service = Service.create(this.conn.createService());
        service.setName(name);
        service.setDisplayName(displayName);
        service.setDescription(description);
        service.setURLPattern(url);
        service.setEnabled(enabled);
        // Validation runs before the existence check, so a request that is both invalid and a
        // duplicate gets the validation error, not the conflict.
        vdtor.bean(service).assertValid();
        if (this.conn.serviceExists(service.getName())) {
            throw new ConflictException(MessageFormat.format("Service \"{0}\" already exists", service.getName()), service.getName(), ResourceCentricResponseNode.Reason.exists);
        }
        // The wrapped server object is what gets stored, not the bean.
        this.conn.addService(service.original);
        // Answers 201 with a Location built from the service name and the bean as the body.
        return Response.created(this.uribuilder.created(service.getName()).build()).entity(service).build();
    }

    @ApiOperation(
        value="Remove a service",
        exampleGenerator = ServicesExampler.class,
        notes="Removes an existing service definition from the FME Server instance.")
    @ApiResponses(value = {
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "The service does not exist.",
            response = BaseResponseNode.class),
        @ApiResponse(
            code = HttpURLConnection.HTTP_NO_CONTENT,
            message = "Success.  The service definition was removed. The response body is empty.")})
    @DELETE @Path("/{service}")
    public Response ditch(@ApiParam("The service to remove.") @PathParam("service") String sServiceName) throws FMEServerException
    {
        // The boolean from removeService alone decides between 204 and NotFoundException; there is
        // no separate existence check.
        if (this.conn.removeService(sServiceName)) {
            return Response.noContent().build();
        }
        else {
            throw new NotFoundException(MessageFormat.format("The service definition \"{0}\" does not exist", sServiceName), sServiceName);
        }
    }

    @ApiOperation(
        value="Retrieve a service",
        response = Service.class,
        exampleGenerator = ServicesExampler.class,
        notes="Retrieves an existing service definition.")
    @ApiResponses(value = {
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "The service does not exist.",
            response = BaseResponseNode.class),
        @ApiResponse(
            code = HttpURLConnection.HTTP_OK,
            message = "Success.  The service definition is rendered in the response body.")})
    @GET @Path("/{service}")
    public Response detail(@ApiParam("The service to retrieve.") @PathParam("service") String sServiceName) throws FMEServerException
    {
        // An unknown name raises NotFoundException inside acquireService, so only existing
        // services reach Response.ok.
        return Response.ok(this.acquireService(sServiceName)).build();
    }

    @ApiOperation(
        value="Replace a service",
        response = Service.class,
        exampleGenerator = ServicesExampler.class,
        notes="Replaces an existing service with a new service definition.")
    @ApiResponses(value = {
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "The service does not exist.",
            response = BaseResponseNode.class),
        @ApiResponse(
            code = 422,
            message = "Some or all of the input parameters are invalid.",
            response = ValidationResponseNode.class),
        @ApiResponse(
            code = HttpURLConnection.HTTP_OK,
            message = "Success.  The service definition was replaced and is rendered in the response body.")})
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT @Path("/{service}")
    public Response update(@ApiParam("The service whose definition you want to replace.") @PathParam("service") String sServiceName,
                           @ApiParam("New display name for the service.") @FormParam("displayName") String displayName,
                           @ApiParam("New description for the service.") @FormParam("description") String description,
                           @ApiParam("New URL pattern for the service.") @FormParam("url") String url,
                           @ApiParam("New enabled/disabled state for the service.") @FormParam("enabled") @DefaultValue("true") boolean enabled,
                           @Context Validators vdtor) throws FMEServerException
    {
        // Replaces the whole definition. The bean starts empty rather than from getService, so a
        // field missing from the form arrives as null instead of keeping its old value, and a
        // missing enabled becomes true. For example, a PUT carrying only displayName sends null
        // description and url to validation.
        Service service = Service.create(this.conn.createService());
        // The name is taken from the path, so a replacement cannot rename the service.
        service.setName(sServiceName);
        service.setDisplayName(displayName);
        service.setDescription(description);
        service.setURLPattern(url);
        service.setEnabled(enabled);
        vdtor.bean(service).assertValid();
        // Existence is checked only after validation, so invalid input for an unknown service
        // still reports the validation problems first.
        if (this.conn.serviceExists(sServiceName)) {
            this.conn.updateService(service.original);
        }
        else {
            throw new NotFoundException(MessageFormat.format("The service definition \"{0}\" does not exist", sServiceName), sServiceName);
        }
        return Response.ok(service).build();
    }

    // The constant names are the accepted {property} path segments. JAX-RS converts the segment
    // through the enum's valueOf, so matching is case-sensitive: URL matches, url does not.
    public static enum EntityField {
        displayName,
        description,
        URL,
        enabled}

    @ApiOperation(
        value = "Update a property",
        response = FieldContainer.class,
        exampleGenerator = ServicesExampler.class,
        notes="Updates the display name, description, URL, or enabled/disabled status for an existing FME Server service definition.  This method provides a way to alter a registered service definition at a finer granularity.")
    @ApiResponses(value = {
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "The service does not exist, or the property name is invalid.",
            response = BaseResponseNode.class),
        @ApiResponse(
            code = 422,
            message = "Attempted to change the enabled/disabled state of the service, but the parameter was missing or empty.",
            response = ParameterResponseNode.class),
        @ApiResponse(
            code = HttpURLConnection.HTTP_OK,
            message = "Success.  The property was updated and is rendered in the response body.")})
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @PUT @Path("/{service}/{property}")
    public Response updateProperty(@ApiParam("The service whose property to update.") @PathParam("service") String sServiceName,
                                   @ApiParam("The property to update.") @PathParam("property") EntityField eField,
                                   @ApiParam(value = "New value of the property.", required = true) @FormParam("value") String value,
                                   @Context UriInfo uriinfo) throws FMEServerException
    {
        // The service is fetched before the property is examined, so an unknown service is
        // reported ahead of a bad property name.
        Service service = this.acquireService(sServiceName);
        boolean b;
        // A null field is rejected here, and the message quotes the raw path text because no enum
        // constant exists to name it.
        if (null == eField) {
            throw new NotFoundException(MessageFormat.format("The property \"{0}\" is invalid for service definition \"{1}\"", uriinfo.getPathParameters().getFirst("property"), sServiceName), uriinfo.getPathParameters().getFirst("property"));
        }
        switch (eField) {
            // Text properties are stored as given, including null, and echoed back unchanged.
            case displayName:
                service.setDisplayName(value);
                break;
            case description:
                service.setDescription(value);
                break;
            case URL:
                service.setURLPattern(value);
                break;
            case enabled:
                // Only the enabled property refuses a missing value, since it must be converted to
                // a boolean.
                if (null == value) {
                    throw new IllegalParameterException("Specify a value for the 'enabled' property", "value");
                }
                else {
                    b = BooleanEnum.enumOf(value).toBool();
                }
                service.setEnabled(b);
                // The response echoes the converted "true" or "false", not the raw input text.
                value = Boolean.toString(b);
                break;
        }
        // Every branch writes the whole server object back, not just the changed field.
        this.conn.updateService(service.original);
        return Response.ok(new FieldContainer(value)).build();
    }

    @ApiOperation(
        value = "Get service properties",
        response = PropertyAccessorResource.class,
        exampleGenerator = ServicesExampler.class,
        notes="Retrieves the dynamic properties for an existing service definition, the nature of these properties depends on the type of service")
    @ApiResponses(value = {
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "No services are currently registered.",
            response = BaseResponseNode.class)})
    @Path("/{service}/properties")
    public PropertyAccessorResource properties(@ApiParam("Name of the service from which to retrieve the properties.") @PathParam("service") String sServiceName) throws FMEServerException
    {
        // Has no HTTP method annotation, so it acts as a sub-resource locator. Jersey hands the
        // rest of the path to a PropertyAccessorResource built from the service's properties.
        return new PropertyAccessorResource(this.acquireService(sServiceName).getProperties());
    }

    // Checks existence and then fetches, two separate connection calls. An unknown name throws
    // NotFoundException, which every caller relies on instead of handling null.
    private Service acquireService(String sServiceName) throws FMEServerException
    {
        if (this.conn.serviceExists(sServiceName)) {
            return Service.create(this.conn.getService(sServiceName));
        }
        else {
            throw new NotFoundException(MessageFormat.format("The service definition \"{0}\" does not exist", sServiceName), sServiceName);
        }
    }
}
