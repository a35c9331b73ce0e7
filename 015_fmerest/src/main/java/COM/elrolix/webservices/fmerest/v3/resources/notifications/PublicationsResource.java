/*
 * Serves the publication endpoints: list, create, replace, read and remove, plus locators that
 * hand a single publication's properties and topic lists to sub-resource objects. Every handler
 * works through the injected relayer connection. Read paths wrap what the connection returns,
 * together with the temp store manager, using the cloaked factories. Write paths first run the
 * incoming Publication through an injected RelayerValidators chain, and reach the connection only
 * after assertValid passes. Each sub-resource locator fetches the current publication through
 * acquirePublication and pairs it with a new RelayerAdapter over the same connection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.ConstPublication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.PublicationsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.RelayerAdapter;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.RelayerValidators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.examples.PublicationExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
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
 * @title Jamo Publications resource class.
 *
 * @description Jamo Publications resource handler.
 *
 *
 *
 */
@Api(value = "", description = "Publications")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class PublicationsResource
{
    // Relayer connection used by every endpoint; it is also passed into the cloaked wrappers and
    // into each RelayerAdapter built for a sub-resource.
    @Context private RelayerConnection conn;
    // Passed to every cloaked wrapper this class builds for a response or a sub-resource; no
    // handler here uses it directly.
    @Context private TTLTempStoreManager storeman;
    // Used only by post, to build the URI of the newly created publication from its name.
    @Context private URIBuilder uribuilder;

    // Both offset and limit default to -1 when the query omits them. The pair drives the page
    // directives and is passed on to the container with the total count. An owner that is null or
    // an empty string means no filter, so "?owner=" lists every publication.
    @ApiOperation(
        value = "Retrieve all publications",
        notes = "Retrieves a list of all publications configured on the FME Server instance.",
        response = PublicationsPaginationContainer.class
    )
    @GET
    public Response list(@ApiParam("Specifies the offset to start the result, which is useful for iterative results paging. " +
                                   " If specified, 'limit' must also be specified.")
                             @QueryParam("offset") @DefaultValue("-1") int nOffset,
                         @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results " +
                                   "paging.  If specified, 'offset' must also be specified.")
                             @QueryParam("limit") @DefaultValue("-1") int nLimit,
                         @ApiParam(value = "If specified, only publications owned by the specified user will be returned.",
                                   required = false) @QueryParam("owner") String owner)
                                    throws FMEServerException
    {
        // translate the paging parameters into request directives
        Map<String,String> directives = DirectivesBuilder.start().publicationsLimit(nOffset, nLimit).build();

        // return result
        if (owner != null && !owner.isEmpty())
            { return Response.ok(PublicationsPaginationContainer.cloaked(
                    storeman, conn, conn.getConfigurationsOwned(owner, directives), conn.getNumConfigurationsOwned(owner, null), nLimit, nOffset)).build(); }
        // Unfiltered branch. The total is requested with null directives, so it counts every
        // configuration rather than just the returned page, which the container needs for paging.
        return Response.ok(PublicationsPaginationContainer.cloaked(
                storeman, conn, conn.getConfigurations(directives), conn.getNumConfigurations(null), nLimit, nOffset)).build();
    }

    // Validation runs before anything is sent to the server, so a rejected body leaves the server
    // unchanged.
    @ApiOperation(
        value = "Create publication",
        notes = "Creates a new publication on the FME Server instance.",
        exampleGenerator = PublicationExampler.class
    )
    @ApiResponses({
        // These response entries only document the possible outcomes for the API description; the
        // status codes themselves come from the validators and the connection.
        @ApiResponse(
            code = HttpURLConnection.HTTP_CONFLICT,
            message = "A publication with the same name already exists or you attempted to create a UDP publication and a " +
                "publication using the same UDP port already exists.",
            response = ResourceCentricResponseNode.class
        ),
        @ApiResponse(
            code = 422,
            message = "Some or all of the input parameters are invalid, or " +
                "some of the topics specified do not exist.",
            response = ValidationResponseNode.class
        ),
        @ApiResponse(
            code = HttpURLConnection.HTTP_CREATED,
            message = "Success.  The publication was created.  A URI is rendered in the response."
        )
    })
    @POST
    public Response post(@ApiParam(value = "Definition of the new publication.", required = true) Publication publication,
                         @Context RelayerValidators vdtor) throws FMEServerException
    {
        // propset and topicset each check one part of the body and collect their findings;
        // assertValid then throws if any check failed, which keeps addConfiguration from running.
        vdtor.propset(publication).topicset(publication).
            assertValid();

        // The publication is created under the name in its body, and the Location header below is
        // built from that same name.
        conn.addConfiguration(publication);

        // return the new URI
        return Response.created(uribuilder.created(publication.getName()).build()).build();
    }

    // Unlike post, the name is required, and it must equal the path segment, so a body cannot
    // redirect the update to a different publication.
    @ApiOperation(
        value = "Replace publication",
        notes = "Replaces a publication on the FME Server instance with a new publication " +
                "of the same name.  The settings provided in the request body will override " +
                "the settings in the existing publication. Note that not all fields in the " +
                "request body publication definition are required; only supply the fields to override.  " +
                "If the publisherName changed, then the properties of the existing publication " +
                "will be replaced with the properties in the request body publication definition.  " +
                "If the publisherName remains the same, then the properties of the existing " +
                "publication will be merged and overridden with the properties in the request " +
                "body publication definition.",
        exampleGenerator = PublicationExampler.class
    )
    @ApiResponses({
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "The publication does not exist.",
            response = BaseResponseNode.class
        ),
        @ApiResponse(
            code = 422,
            message = "Some or all of the input parameters are invalid, or " +
                "some of the topics specified do not exist.",
            response = ValidationResponseNode.class
        ),
        @ApiResponse(
            code = HttpURLConnection.HTTP_CONFLICT,
            message = "You attempted to update a UDP publication and a publication using " +
                "the same UDP port already exists.",
            response = ResourceCentricResponseNode.class
        ),
        @ApiResponse(
            code = HttpURLConnection.HTTP_NO_CONTENT,
            message = "Success.  The publication was replaced."
        )
    })
    @PUT
    @Path("/{publication}")
    public Response put(@ApiParam("Name of the publication to replace")                          @PathParam("publication") String sPublicationName,
                        @ApiParam(
                                  value = "Publication definition of fields to override in the existing publication. Not all fields are required, only supply the fields to override.",
                                  required = true
                        )
                                                                                                 Publication publication,
                        @Context RelayerValidators vdtor) throws FMEServerException
    {
        // the name in the body must be given and match the name in the path
        vdtor.propset(publication).topicset(publication).
            same("name", sPublicationName, publication.getName()).
            required("name", publication.getName()).
            assertValid();

        // The update is keyed by the body's name, which the checks above have tied to the path
        // name.
        conn.updateConfiguration(publication);
        // Success returns 204 with no body, matching the documented response.
        return Response.noContent().build();
    }

    // Read-only view: the configuration is wrapped as a ConstPublication, whereas the sub-resource
    // locators build a Publication.
    @ApiOperation(
        value = "Retrieve publication",
        notes = "Retrieves the metadata of a publication.",
        response = ConstPublication.class,
        exampleGenerator = PublicationExampler.class
    )
    @ApiResponses({
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "The publication does not exist.",
            response = BaseResponseNode.class
        ),
        @ApiResponse(
            code = HttpURLConnection.HTTP_OK,
            message = "Success.  The publication is rendered in the response body."
        )
    })
    @GET
    @Path("/{publication}")
    public Response get(@ApiParam("Name of the publication.") @PathParam("publication") String sPublicationName) throws FMEServerException
    {
        // The configuration is fetched by name and wrapped together with the temp store manager
        // and the connection before it is rendered.
        ConstPublication pub = ConstPublication.cloaked(storeman, conn, conn.getConfiguration(sPublicationName));
        return Response.ok(pub).build();
    }

    // Removal reports absence through the connection's return value instead of a lookup
    // beforehand.
    @ApiOperation(
        value = "Remove publication",
        notes = "Removes a publication from the FME Server instance.",
        exampleGenerator = PublicationExampler.class
    )
    @ApiResponses({
        @ApiResponse(
            code = HttpURLConnection.HTTP_NOT_FOUND,
            message = "The publication does not exist.",
            response = BaseResponseNode.class
        ),
        @ApiResponse(
            code = HttpURLConnection.HTTP_NO_CONTENT,
            message = "Success.  The publication was removed.  The response body is empty."
        )
    })
    @DELETE
    @Path("/{publication}")
    public Response remove(@ApiParam("Name of the publication to remove") @PathParam("publication") String sPublicationName)
        throws FMEServerException
    {
        // A false return from removeConfiguration is turned into a NotFoundException carrying the
        // name, which is documented above as the 404 case; otherwise 204 follows.
        if (!conn.removeConfiguration(sPublicationName))
            { throw new NotFoundException(MessageFormat.format("The publication \"{0}\" does not exist", sPublicationName),
                sPublicationName); }
        return Response.noContent().build();
    }

    // Sub-resource locator with no HTTP method, so Jersey forwards the rest of the path under
    // /properties to the returned object.
    @ApiOperation(
        value = "Properties",
        response = PublicationsPropertiesResource.class,
        exampleGenerator = PublicationExampler.class
    )
    @Path("/{publication}/properties")
    public PublicationsPropertiesResource properties(@ApiParam("Name of the publication.") @PathParam("publication") String sPublicationName) throws FMEServerException
    {
        // The publication is fetched when the locator runs, so the sub-resource works on its state
        // at the time of the request.
        return new PublicationsPropertiesResource(acquirePublication(sPublicationName),
            new RelayerAdapter(conn));
    }
    
    @ApiOperation(
        value = "Assigned Topics",
        response = AssignedTopicsResource.class,
        exampleGenerator = PublicationExampler.class
    )
    @Path("/{publication}/topics")
    public AssignedTopicsResource topics(@ApiParam("Name of the publication.") @PathParam("publication") String sPublicationName,
                                         @Context NotifierConnection notconn) throws FMEServerException
    {
        // Builds the topics sub-resource from the same publication lookup and a new adapter over
        // the relayer connection.
        return new AssignedTopicsResource(acquirePublication(sPublicationName),
            new RelayerAdapter(conn));
    }

    @ApiOperation(
        value = "Topics to Notify Upon Success",
        response = SuccessTopicsResource.class,
        exampleGenerator = PublicationExampler.class
    )
    @Path("/{publication}/successtopics")
    public SuccessTopicsResource stopics(@ApiParam("Name of the publication.") @PathParam("publication") String sPublicationName,
                                         @Context NotifierConnection notconn) throws FMEServerException
    {
        // Same construction as the topics locator, for the list of topics notified on success.
        return new SuccessTopicsResource(acquirePublication(sPublicationName),
            new RelayerAdapter(conn));
    }

    @ApiOperation(
        value = "Topics to Notify Upon Failure",
        response = FailureTopicsResource.class,
        exampleGenerator = PublicationExampler.class
    )
    @Path("/{publication}/failuretopics")
    public FailureTopicsResource ftopics(@ApiParam("Name of the publication.") @PathParam("publication") String sPublicationName,
                                         @Context NotifierConnection notconn) throws FMEServerException
    {
        // Same construction again, for the list of topics notified on failure.
        return new FailureTopicsResource(acquirePublication(sPublicationName),
            new RelayerAdapter(conn));
    }

    // Shared lookup for the locators: it does the same fetch as get, but wraps the result as a
    // Publication rather than a ConstPublication.
    private Publication acquirePublication(String sPublicationName) throws FMEServerException
    {
        return Publication.cloaked(storeman, conn, conn.getConfiguration(sPublicationName));
    }
}
