/*
 * Serves web service definitions as a JSON REST resource: it lists, reads, creates, replaces and
 * deletes them, and runs the OAuth V1 request-token and access-token steps. Each method that takes
 * a name maps "Basic" (any case) to the empty-string key, checks that the key exists through the
 * injected NamedConnectionConnection, and only then acts. Writes go from the REST bean through
 * WebServiceFactory to a core IFMEWebService, which the connection saves. The saved service is
 * then read back and converted into a REST bean for the response. A client calls requesttoken
 * first, then passes that token, its secret and a verifier to accesstoken.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.namedconnection.FMEWebServiceType;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Token;
import COM.elrolix.fmeserver.api.namedconnection.IFMEWebService;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.NamedConnectionConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.IWebService;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.OAuthV1Token;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.WebServicePaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans.WebServicePaginationTypeContainer;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.business.WebServiceFactory;
import COM.elrolix.webservices.fmerest.v3.resources.namedconnections.examples.NamedConnectionsExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * JSON is the default media type in both directions for every method; getAccessToken overrides the
 * input side with form-encoded data.
 */
@Api(
    value = "",
    description = "Web Service Definitions")
@Produces (MediaType.APPLICATION_JSON)
@Consumes (MediaType.APPLICATION_JSON)
public class WebServiceTypesResource
{
    // Injected per request by the framework; every existence check, read, save and delete in this
    // class goes through this connection.
    @Context
    private NamedConnectionConnection conn_;
    @Context
    private ResourceContext context_;

    // Returns either just the type names (fields=type) or the full definitions, both filtered by
    // the optional webServiceType values.
    @ApiOperation(
        value = "Retrieve properties for all web service types",
        notes = "Retrieves properties for all web service types. " +
            "This information is useful when creating or modifying web service named connections.",
        response = WebServicePaginationContainer.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  Properties of all web service types are rendered in the response body.")  
    })
    @GET
    public Response listTypes(
        @ApiParam(value = "Web service type [\"NORMAL\", \"SYSTEM\", or \"DERIVED\"].",
            required = false)
        @QueryParam("webServiceType")
        List<NamedConnectionConstants.WebServiceType> sTypes,
        @ApiParam(value = "Fields to include in the response body. Only \"type\" field is currently supported.",
            required = false)
        @QueryParam("fields")
        String fields)
        throws FMEServerException
    {
        // Only an absent fields value or "type" (any case) is accepted; for example fields=name
        // raises IllegalParameterException, documented as a 422.
        if (fields != null && !fields.equalsIgnoreCase("type")) {
            throw new IllegalParameterException("Unsupported value.", "fields", fields);
        }
        List<FMEWebServiceType> serviceTypes = null;
        // JAX-RS supplies an empty list when webServiceType is absent, so no filter means every
        // FMEWebServiceType constant.
        if (sTypes.isEmpty())
            serviceTypes = Arrays.asList(FMEWebServiceType.values());
        else {
            serviceTypes = new ArrayList<FMEWebServiceType>();
            for (NamedConnectionConstants.WebServiceType type : sTypes) {
                // The REST enum is converted by constant name, so each of its names must also
                // exist in FMEWebServiceType; otherwise valueOf throws IllegalArgumentException.
                serviceTypes.add(FMEWebServiceType.valueOf(type.toString()));
            }
        }

        List<String> typeNames = conn_.getWebServiceNames(serviceTypes);
        // After the earlier check, any non-null fields equals "type", so this branch returns names
        // only and skips loading full service objects.
        if (fields != null && fields.equalsIgnoreCase("type")) {
            return Response.ok(WebServicePaginationTypeContainer.create(typeNames)).build();
        }

        // Full definitions use the same type filter as the names list.
        List<IFMEWebService> webServices = conn_.getWebServices(serviceTypes);
        return Response.ok(WebServicePaginationContainer.create(webServices)).build();
    }

    @ApiOperation(
        value = "Retrieve web service details",
        notes = "Retrieves information about a web service.",
        response = IWebService.class,
        exampleGenerator = NamedConnectionsExampler.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success.  The web service is rendered in the response body."),
        @ApiResponse(code = 404, message = "The requested web service does not exist.", response = ResourceCentricResponseNode.class)
    })
    @GET
    @Path("/{webservice}")
    public Response get(
        @ApiParam(value = "Name of a web service.")
        @PathParam("webservice")
        String sName
        )
        throws FMEServerException
    {
        String actualType;
        // "Basic" in the URL stands for the service stored under the empty name; "basic" or
        // "BASIC" also map to "", while "MyService" passes through unchanged.
        if (sName.equalsIgnoreCase("Basic")) {
            actualType = "";
        }
        else {
            actualType = sName;
        }

        // Existence is checked with the mapped key, but the 404 message echoes the name as the
        // caller sent it.
        if (!conn_.webServiceExists(actualType))
            throw new NotFoundException(MessageFormat.format("The web service \"{0}\" does not exist", sName), sName);

        // The core service is converted to the REST bean before rendering, so the response never
        // exposes the core type.
        return Response.ok(WebServiceFactory.createRestWebService(conn_.getWebService(actualType))).build();
    }

    @ApiOperation(
        value = "Create a new web service",
        notes = "Creates a new web service.",
        response = IWebService.class,
        exampleGenerator = NamedConnectionsExampler.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 409, message = "The web service already exists.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 201, message = "Success.  The web service was created.  A URI and information about the web service is rendered in the response.")
    })
    @POST 
    public Response create(
        @ApiParam(value = "Definition of the new web service.", required = true)
        IWebService sInputWebService,
        @Context
        Validators vdtor,
        @Context
        URIBuilder uriib)
        throws FMEServerException
    {
        // Validation runs before getType is read, so a bean that fails its constraints is rejected
        // with a validation error before any lookup.
        vdtor.bean(sInputWebService).assertValid();
        String actualType;
        // The body's type gets the same "Basic" to empty-key mapping as path names, so the
        // duplicate check hits the stored key.
        if (sInputWebService.getType().equalsIgnoreCase("Basic")) {
            actualType = "";
        }
        else {
            actualType = sInputWebService.getType();
        }

        // An existing key gives a ConflictException (409), and nothing is saved.
        if (conn_.webServiceExists(actualType)) {
            throw new ConflictException(MessageFormat.format("Web service {0} already exists", sInputWebService.getType()),
                                        sInputWebService.getType(), ResourceCentricResponseNode.Reason.exists);
        }

        // The factory builds the core object from the REST bean. Passing null as the second save
        // argument here contrasts with replaceResource, which passes the existing key.
        IFMEWebService webService = WebServiceFactory.createCoreWebService(conn_, sInputWebService);
        conn_.saveWebService(webService, null);
        // The saved service is read back by the body's type as written, not by the mapped key.
        IWebService newWebService = WebServiceFactory.createRestWebService(conn_.getWebService(sInputWebService.getType()));
        // Gives a 201 whose Location is the created-resource URI with the type appended as a path
        // segment; the body carries the re-read bean.
        return Response.created(uriib.created().suffix(PathObj.of(newWebService.getType()).toString()).build()).entity(newWebService).build();
    }

    @ApiOperation(
        value = "Replace a web service",
        notes = "Replace an existing web service with a new web service definition.",
        response = IWebService.class)
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Success. The web service definition was replaced and is rendered in the response body.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
        @ApiResponse(code = 404, message = "The requested web service does not exist.", response = ResourceCentricResponseNode.class),  
    })
    @PUT
    @Path("/{webservice}")
    public Response replaceResource(
        @ApiParam(value = "Name of a web service.")
        @PathParam("webservice")
        String sName,
        @ApiParam(
            value = "Web service definition.",
            required = true)
        IWebService sInputWebService,
        @Context
        URIBuilder uriib,
        @Context
        Validators vdtor)
        throws FMEServerException
    {
        // Unlike create, this marks the type field as required before bean validation. The path
        // name and the body's type are separate values, and both are used below.
        vdtor.required("type", sInputWebService.getType()).bean(sInputWebService).assertValid();
        String actualType;
        if (sName.equalsIgnoreCase("Basic")) {
            actualType = "";
        }
        else {
            actualType = sName;
        }
        // The path name must already exist; a PUT cannot create a service.
        if (!conn_.webServiceExists(actualType))
            throw new NotFoundException(MessageFormat.format("The web service \"{0}\" does not exist", sName), sName);

        IFMEWebService webService = WebServiceFactory.createCoreWebService(conn_, sInputWebService);
        // The existing mapped key from the path goes with the new definition, so the save knows
        // which stored service the definition replaces.
        conn_.saveWebService(webService, actualType);
        // The response reads the service back under the body's type, which may differ from the
        // name in the path.
        IWebService newWebService = WebServiceFactory.createRestWebService(conn_.getWebService(sInputWebService.getType()));
        return Response.ok(newWebService).build();
    }

    @ApiOperation(
        value = "Delete a web service",
        notes = "Deletes an existing web service.")
    @ApiResponses(value = { 
        @ApiResponse(code = 204, message = "Success.  The web service was removed"),
        @ApiResponse(code = 404, message = "The requested web service does not exist.", response = ResourceCentricResponseNode.class) 
    })
    @DELETE
    @Path("/{webservice}")
    public Response delete(
        @ApiParam(
            value = "Name of a web service.")
        @PathParam("webservice")
        String sName
        )
        throws FMEServerException
    {
        String actualType;
        if (sName.equalsIgnoreCase("Basic")) {
            actualType = "";
        }
        else {
            actualType = sName;
        }

        // A missing service gives a 404 instead of a silent no-op, so a repeated DELETE of the
        // same name gets a 404 the second time.
        if (!conn_.webServiceExists(actualType))
            throw new NotFoundException(MessageFormat.format("The web service \"{0}\" does not exist", sName), sName);

        conn_.deleteWebService(actualType);
        // Success returns 204 with no body.
        return Response.noContent().build();
    }

    @ApiOperation(
            value = "[OAUTHV1] Retrieve the request token for the OAuth V1 web service.",
            notes = "Retrieves the request token for the web service. "+
                    "Only supported for OAuth V1 web services.",
            response = OAuthV1Token.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success.  The request token is rendered in the response body."),
            @ApiResponse(code = 404, message = "The requested web service does not exist.", response = ResourceCentricResponseNode.class)
    })
    @POST
    @Path("/{webservice}/requesttoken")
    public Response getRequestToken(
            @ApiParam(value = "Name of a web service.")
            @PathParam("webservice") String sName
    )
            throws FMEServerException {
        // Same "Basic" to empty-key mapping as the other name-based methods.
        String actualType;
        if (sName.equalsIgnoreCase("Basic")) {
            actualType = "";
        } else {
            actualType = sName;
        }

        if (!conn_.webServiceExists(actualType))
            throw new NotFoundException(MessageFormat.format("The web service \"{0}\" does not exist", sName), sName);

        // Callers must target an OAuth V1 service. For any other kind of service, the cast throws
        // ClassCastException after the existence check has passed.
        IFMEOAuthV1Service webService = (IFMEOAuthV1Service)conn_.getWebService(actualType);
        // This is the first step of the OAuth V1 exchange; the token and secret returned here are
        // what the client later sends to accesstoken along with the verifier.
        IFMEOAuthV1Token token = webService.getRequestToken();
        // The core token is wrapped in the OAuthV1Token bean for JSON output.
        return Response.ok(OAuthV1Token.create(token)).build();
    }

    @ApiOperation(
            value = "[OAUTHV1] Retrieve the access token for the OAuth V1 web service.",
            notes = "Retrieves the access token for the web service. "+
                    "Only supported for OAuth V1 web services.",
            response = OAuthV1Token.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success.  The access token is rendered in the response body."),
            @ApiResponse(code = 404, message = "The requested web service does not exist.", response = ResourceCentricResponseNode.class)
    })
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Path("/{webservice}/accesstoken")
    public Response getAccessToken(
            @ApiParam(value = "Name of a web service.")
            @PathParam("webservice") String sName,
            @ApiParam(value = "Request token")
            @FormParam("requestToken") String requestToken,
            @ApiParam(value = "Request token secret")
            @FormParam("requestTokenSecret") String requestTokenSecret,
            @ApiParam(value = "Verifier")
            @FormParam("verifier") String verifier
    )
            throws FMEServerException {
        // Same "Basic" to empty-key mapping as the other name-based methods.
        String actualType;
        if (sName.equalsIgnoreCase("Basic")) {
            actualType = "";
        } else {
            actualType = sName;
        }

        if (!conn_.webServiceExists(actualType))
            throw new NotFoundException(MessageFormat.format("The web service \"{0}\" does not exist", sName), sName);

        // The same cast requirement as getRequestToken applies: only an OAuth V1 service can
        // complete this step.
        IFMEOAuthV1Service webService = (IFMEOAuthV1Service)conn_.getWebService(actualType);
        // The three form values go to the service unchecked; a missing form field arrives as null,
        // because JAX-RS supplies null for an absent FormParam.
        IFMEOAuthV1Token token = webService.getAccessToken(requestToken, requestTokenSecret, verifier);
        // The returned access token is wrapped the same way as the request token, so both
        // endpoints render the same JSON shape.
        return Response.ok(OAuthV1Token.create(token)).build();
    }

}
