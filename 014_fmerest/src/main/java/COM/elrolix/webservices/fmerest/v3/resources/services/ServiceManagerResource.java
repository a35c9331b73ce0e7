/*
 * Exposes the server's service definitions over HTTP under /services: list, create, read, full
 * replace, single-property update, delete, and a hand-off of dynamic properties to a sub-resource.
 * Every handler talks to the server through the injected CoreConnection and works on Service
 * beans. After editing a bean, a handler passes its wrapped original object back to addService or
 * updateService. Handlers that act on one existing service call acquireService first, so an
 * unknown name becomes a NotFoundException before anything is changed; delete relies on the
 * boolean returned by removeService instead.
 */
package COM.elrolix.webservices.fmerest.v3.resources.services;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.util.BooleanEnum;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.PropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v3.resources.services.beans.Service;
import COM.elrolix.webservices.fmerest.v3.resources.services.beans.ServicesList;
import COM.elrolix.webservices.fmerest.v3.resources.services.examples.ServicesExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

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

/**
 * The class-level media types make every handler default to JSON in and out; create, update and
 * updateProperty override the input type with form encoding.
 */
@Path("/services")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "/services", description = "Manage FME Server services", position=99)

/**
 * RESTful mapping of resources to the FME Server Services API.
 * <p>
 *   The following elements are mapped directly to their configurations :
 *   <ul>
 *       <li>{@link ServicesList}</li>
 *       <li>{@link Service}</li>
 *   </ul>
 * <p>
 *     The following operations are currently supported :
 *     <ul>
 *         <li>List All Services</li>
 *         <li>Create a Service</li>
 *         <li>Alter a Single Service</li>
 *         <li>Delete a Service</li>
 *         <li>Retrieve a Service</li>
 *     </ul>
 *
 */
public class ServiceManagerResource {

    /**
     * Per-request connection through which every read and write to the server goes.
     */
    @Context private CoreConnection conn;
    /**
     * Builds the location URI that create returns.
     */
    @Context private URIBuilder uribuilder;

    @ApiOperation(
        value = "Retrieve services",
        response = Service.class,
        responseContainer = "List",
        exampleGenerator = ServicesExampler.class,
        notes = "Lists all services currently registered on the FME Server instance.")

    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "No services are currently registered.",
                response = BaseResponseNode.class),
        @ApiResponse(
                code = 200,
                message = "Success.  The list of services is rendered in the response body.")
    })

    @GET
    public Response list() throws FMEServerException {
        // Whatever getServices returns for a null argument is wrapped in a ServicesList and sent
        // with status 200; this method itself never raises a not-found error.
        return Response.ok(ServicesList.create(conn.getServices(null))).build();
    }

    @ApiOperation(
        value = "Create a new service definition",
        exampleGenerator = ServicesExampler.class,
        notes = "Creates a new service definition on FME Server.  Service definitions are" +
            " typically used by other FME Server resources.  For example repository items " +
            "can be registered to them.")

    @ApiResponses(value = {
        @ApiResponse(
                code = 409,
                message = "The specified service already exists.",
                response = ResourceCentricResponseNode.class),
        @ApiResponse(
                code = 422,
                message = "Some or all of the input parameters are invalid.",
                response = ValidationResponseNode.class),
        @ApiResponse(
                code = 201,
                message = "Success.  The service definition was created.  A URI is rendered " +
                    "in the response.")
    })

    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response create(
        @ApiParam(
                value = "Unique name of the service.",
                required = true
        ) @FormParam("name") String name,
        @ApiParam(
                value = "Display name of the service.",
                required = true
        ) @FormParam("displayName") String displayName,
        @ApiParam(
                value = "Description of the service."
        ) @FormParam("description") String description,
        @ApiParam(
                value = "The URL pattern of the service.  When used, < repository >/< workspace or item > is appended.",
                required = true
        ) @FormParam("url") String url,
        @ApiParam(
                value = "Specifies whether the service is enabled or not."
        ) @DefaultValue("true") @FormParam("enabled") boolean enabled,
        @Context Validators vdtor)
        throws FMEServerException
    {
        // The bean wraps a newly created server object that is handed to the server only at
        // addService below.
        final Service service = Service.create(conn.createService());

        service.setName(name);
        service.setDisplayName(displayName);
        service.setDescription(description);
        service.setURLPattern(url);
        // enabled is true when the form omits it, through the DefaultValue annotation; the other
        // fields stay null if they are absent.
        service.setEnabled(enabled);

        // Validation runs on the fully populated bean, and it comes before the name-conflict check
        // and before addService.
        vdtor.bean(service).assertValid();
        // A second service with the same name is refused with a conflict that carries the name and
        // the exists reason, so addService is reached only for new names.
        if(conn.serviceExists(service.getName()))
            throw new ConflictException(
                MessageFormat.format("Service \"{0}\" already exists", service.getName()),
                service.getName(),
                ResourceCentricResponseNode.Reason.exists);

        // The connection stores the wrapped server object, not the bean.
        conn.addService(service.original);

        // Response.created yields status 201 with a Location header that points at the new
        // service's name under this resource.
        return Response.created(
            uribuilder.created(service.getName()).build()).build();
    }

    @ApiOperation(
        value = "Remove a service",
        exampleGenerator = ServicesExampler.class,
        notes = "Removes an existing service definition from the FME Server instance.")

    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "The service does not exist.",
                response = BaseResponseNode.class),
        @ApiResponse(
                code = 204,
                message = "Success.  The service definition was removed. The response body is empty.")
    })

    @DELETE
    @Path("/{service}")
    public Response ditch(
        @ApiParam(value = "The service to remove.")
        @PathParam("service") String sServiceName)
        throws FMEServerException
    {
        // removeService reports whether anything was removed, so no separate existence check is
        // needed; false becomes a not-found error naming the service.
        if(conn.removeService(sServiceName))
            return Response.noContent().build();

        throw new NotFoundException(
            MessageFormat.format("The service definition \"{0}\" does not exist", sServiceName),
            sServiceName);
    }


    @ApiOperation(
        value = "Retrieve a service",
        response = Service.class,
        exampleGenerator = ServicesExampler.class,
        notes = "Retrieves an existing service definition.")

    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "The service does not exist.",
                response = BaseResponseNode.class),
        @ApiResponse(
                code = 200,
                message = "Success.  The service definition is rendered in the response body.")
    })

    @GET
    @Path("/{service}")
    public Response detail(
        @ApiParam(value = "The service to retrieve.")
        @PathParam("service") String sServiceName)
        throws FMEServerException
    {
        // acquireService turns a missing name into a not-found error; otherwise the bean is
        // rendered as the response body.
        return Response.ok(acquireService(sServiceName)).build();
    }

    @ApiOperation(
        value = "Replace a service",
        exampleGenerator = ServicesExampler.class,
        notes = "Replaces an existing service with a new service definition.")

    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "The service does not exist.",
                response = BaseResponseNode.class),
        @ApiResponse(
                code = 422,
                message = "Some or all of the input parameters are invalid.",
                response = ValidationResponseNode.class),
        @ApiResponse(
            code = 204,
            message = "Success.  The service definition was replaced.")
    })

    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/{service}")
    public Response update(
        @ApiParam(
                value = "The service whose definition you want to replace."
        ) @PathParam("service") final String sServiceName,
        @ApiParam(
                value = "New display name for the service."
        ) @FormParam("displayName") final String displayName,
        @ApiParam(
                value = "New description for the service."
        ) @FormParam("description") final String description,
        @ApiParam(
                value = "New URL pattern for the service."
        ) @FormParam("url") final String url,
        @ApiParam(
                value = "New enabled/disabled state for the service."
        ) @FormParam("enabled") final Boolean enabled,
        @Context Validators vdtor)
        throws FMEServerException
    {
        // Loading first means a missing service fails with not-found before any field is touched;
        // the name itself cannot change here, because it comes only from the path.
        final Service service = acquireService(sServiceName);

        // A null form field keeps the current value, and an omitted enabled field does the same.
        if(displayName != null)
            service.setDisplayName(displayName);
        if(description != null)
            service.setDescription(description);
        if(url != null)
            service.setURLPattern(url);
        if(enabled != null)
            service.setEnabled(enabled);

        // The merged bean, old values plus the supplied ones, is validated before updateService
        // writes the wrapped object back.
        vdtor.bean(service).assertValid();
        conn.updateService(service.original);

        return Response.noContent().build();
    }

    /**
     * updateProperty matches path segment values against these constant names exactly, so the URL
     * property is addressed as URL.
     */
    public enum EntityField {
        displayName,
        description,
        URL,
        enabled
    }

    @ApiOperation(
        value = "Update a property",
        exampleGenerator = ServicesExampler.class,
        notes = "Updates the display name, description, URL, or enabled/disabled status for an existing FME Server service definition.  This method provides a way to alter a registered service definition at a finer granularity.")

    @ApiResponses(value = {
        @ApiResponse(
                code = 404,
                message = "The service does not exist, or the property name is invalid.",
                response = BaseResponseNode.class),
        @ApiResponse(
                code = 422,
                message = "Attempted to change the enabled/disabled state of the service, but the parameter was missing or empty.",
                response = ParameterResponseNode.class),
        @ApiResponse(
                code = 204,
                message = "Success.  The property was updated.")
    })

    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/{service}/{property}")
    public Response updateProperty(
        @ApiParam(value = "The service whose property to update.")
        @PathParam("service") final String sServiceName,
        @ApiParam(value = "The property to update.")
        @PathParam("property") final EntityField eField,
        @ApiParam(
                value = "New value of the property.",
                required = true)
        @FormParam("value") final String value,
        @Context final UriInfo uriinfo)
        throws FMEServerException
    {
        final Service service = acquireService(sServiceName);

        // Guards a null field. The message and parameter take the raw property segment from
        // uriinfo, since there is no constant to name.
        if(eField == null)
            throw new NotFoundException(
                MessageFormat.format(
                    "The property \"{0}\" is invalid for service definition \"{1}\"",
                    uriinfo.getPathParameters().getFirst("property"),
                    sServiceName),
                    uriinfo.getPathParameters().getFirst("property"));

        // The switch covers all four constants, so every non-null field reaches a setter.
        switch(eField) {
            // For the text fields, the value goes to the setter as received, null included.
            case displayName: service.setDisplayName(value); break;
            case description: service.setDescription(value); break;
            case URL: service.setURLPattern(value); break;
            case enabled: {
                // Only the enabled case rejects a missing value, and it reports the error against
                // the value parameter.
                if(value == null)
                    throw new IllegalParameterException("Specify a value for the 'enabled' property", "value");

                // BooleanEnum converts the text to a boolean before it reaches the bean.
                final boolean b = BooleanEnum.<BooleanEnum>enumOf(value).toBool();
                service.setEnabled(b);
                break;
            }
        }

        // Unlike update, no validators run on this path; the one changed field is written straight
        // back through the wrapped object.
        conn.updateService(service.original);
        return Response.noContent().build();
    }

    @ApiOperation(
        value = "Get service properties",
        response = PropertyAccessorResource.class,
        exampleGenerator = ServicesExampler.class,
        notes = "Retrieves the dynamic properties for an existing service definition, the " +
            "nature of these properties depends on the type of service")

    @ApiResponses(
        value = @ApiResponse(
                code = 404,
                message = "No services are currently registered.",
                response = BaseResponseNode.class))

    @Path("/{service}/properties")
    public PropertyAccessorResource properties(
            @ApiParam(value = "Name of the service from which to retrieve the properties.")
            @PathParam("service") final String sServiceName)
            throws FMEServerException {
        // With no HTTP method annotation, this is a sub-resource locator: JAX-RS hands the rest of
        // the path to the returned PropertyAccessorResource, which is built over the existing
        // service's properties. A missing service fails with not-found first.
        return new PropertyAccessorResource(acquireService(sServiceName).getProperties());
    }

    /**
     * Shared by detail, update, updateProperty and properties. It does an existence check and then
     * a fetch, so each call asks the server twice, and a missing name always ends in a
     * NotFoundException that carries the name.
     */
    private Service acquireService(final String sServiceName) throws FMEServerException {
        if(conn.serviceExists(sServiceName))
            return Service.create(conn.getService(sServiceName));

        throw new NotFoundException(
            MessageFormat.format("The service definition \"{0}\" does not exist", sServiceName),
            sServiceName);
    }
}
