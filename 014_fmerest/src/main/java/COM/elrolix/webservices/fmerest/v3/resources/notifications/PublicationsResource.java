/*
 * Serves the publications of the notification system as JSON under the path that
 * RootNotificationsResource maps to this class. Each handler works through the injected
 * RelayerConnection. Publications read from it are wrapped by a cloaked factory, which also
 * receives the TempStoreManager and the connection, before they are returned. Create and replace
 * run the body through a request-scoped RelayerValidators chain, and the connection is only called
 * once assertValid returns. The sub-path locators load the named publication with
 * acquirePublication and pass it, with a RelayerAdapter over the same connection, to a nested
 * resource that handles the rest of the path.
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
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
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
import javax.ws.rs.core.Response;

/**
 * Service resource that handles all publications on the FME Server instance.
 *
 */
@Api(value="", description="Publications")
@Produces({"application/json"})
@Consumes({"application/json"})
public class PublicationsResource {

    // Injected by JAX-RS. It is the only source of publication data here, and it is also passed to
    // every cloaked factory and RelayerAdapter, so all nested objects share the same connection.
    @Context
    private RelayerConnection conn;

    // Used here only as an argument to the cloaked factories of Publication, ConstPublication and
    // PublicationsPaginationContainer.
    @Context
    private TempStoreManager storeman;

    // Used only by post, to build the Location URI of a newly created publication.
    @Context
    private URIBuilder uribuilder;

    // When offset or limit is absent it defaults to -1. The same values set the paging directives
    // for the query and the paging fields of the returned container.
    @ApiOperation(value = "Retrieve all publications", notes = "Retrieves a list of all publications configured on the FME Server instance.", response = PublicationsPaginationContainer.class)
    @GET
    public Response list(
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
            @QueryParam("offset") @DefaultValue("-1") int nOffset,
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @QueryParam("limit") @DefaultValue("-1") int nLimit,
            @ApiParam(value = "If specified, only publications owned by the specified user will be returned.")
        	@QueryParam("owner") String owner)
            throws FMEServerException
    {
        // These directives apply only to the page query. The count calls below pass null instead,
        // so the paging limits are not applied to the total.
        Map<String,String> directives = DirectivesBuilder.start().publicationsLimit(nOffset, nLimit).build();
        // A null or empty owner means no filter, so "?owner=" lists every publication. Note that
        // the container takes limit before offset, which is the reverse of this method's parameter
        // order.
        if(owner != null && !owner.isEmpty())
        	return Response.ok(PublicationsPaginationContainer.cloaked(storeman, conn, conn.getConfigurationsOwned(owner, directives), conn.getNumConfigurationsOwned(owner, null), nLimit, nOffset)).build();
        else
        	return Response.ok(PublicationsPaginationContainer.cloaked(storeman, conn, conn.getConfigurations(directives), conn.getNumConfigurations(null), nLimit, nOffset)).build();
    }
    
    // Creates a publication from the request body and answers 201 with a URI built from its name.
    @ApiOperation(value = "Create publication", notes = "Creates a new publication on the FME Server instance.", exampleGenerator = PublicationExampler.class)
    @ApiResponses({
        @ApiResponse(code = 409, message = "A publication with the same name already exists or you attempted to create a UDP publication and a publication using the same UDP port already exists.", response =  ResourceCentricResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.", response = ValidationResponseNode.class),
        @ApiResponse(code = 201, message = "Success.  The publication was created.  A URI is rendered in the response.")
    })
    @POST
    public Response post(@ApiParam(value = "Definition of the new publication.",required = true) Publication publication,
                         @Context RelayerValidators vdtor) throws FMEServerException
    {
        // The name must be non-empty, and the property set, topic set and bean checks are added to
        // the same validator before assertValid. If assertValid throws, addConfiguration is never
        // reached and nothing is written.
        vdtor.isNotEmpty("name", publication.getName()).propset(publication).topicset(publication).bean(publication).assertValid();
        conn.addConfiguration(publication);
        // The URI comes from the body's name, so POSTing a publication named "a" yields a Location
        // that ends in the path segment for "a".
        return Response.created(uribuilder.created(publication.getName()).build()).build();
    }

    // Replaces the publication named in the path. The body must carry the same name; the merge or
    // replace of properties happens inside updateConfiguration.
    @ApiOperation(value = "Replace publication", notes = "Replaces a publication on the FME Server instance with a new publication of the same name.  The settings provided in the request body will override the settings in the existing publication. Note that not all fields in the request body publication definition are required; only supply the fields to override.  If the publisherName changed, then the properties of the existing publication will be replaced with the properties in the request body publication definition.  If the publisherName remains the same, then the properties of the existing publication will be merged and overridden with the properties in the request body publication definition.", exampleGenerator = PublicationExampler.class)
    @ApiResponses({
        @ApiResponse(code = 404, message = "The publication does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.", response = ValidationResponseNode.class),
        @ApiResponse(code = 409, message = "You attempted to update a UDP publication and a publication using the same UDP port already exists.", response =  ResourceCentricResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The publication was replaced.")
    })
    @PUT
    @Path("/{publication}")
    public Response put(@ApiParam(value = "Name of the publication to replace") @PathParam("publication") String sPublicationName,
                        @ApiParam(value = "Publication definition of fields to override in the existing publication. Not all fields are required, only supply the fields to override.", required = true) Publication publication,
                        @Context RelayerValidators vdtor) throws FMEServerException
    {
        // same() links the path segment to the body's name. For example, PUT on ".../b" with a
        // body named "a" fails validation. required() also rejects a body that has no name.
        // Nothing here checks that the publication exists.
        vdtor.propset(publication).topicset(publication).same("name", sPublicationName, publication.getName()).required("name", publication.getName()).bean(publication).assertValid();
        // Only the body is passed, so the target is picked by the body's name, which the check
        // above has already tied to the path.
        conn.updateConfiguration(publication);
        return Response.noContent().build();
    }
    
    // Returns the named publication, wrapped as a ConstPublication rather than the Publication
    // bean that the locators use.
    @ApiOperation(value = "Retrieve publication", notes = "Retrieves the metadata of a publication.", response = ConstPublication.class, exampleGenerator = PublicationExampler.class)
    @ApiResponses({
        @ApiResponse(code = 404, message = "The publication does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The publication is rendered in the response body.")
    })
    @GET @Path("/{publication}")
    public Response get(@ApiParam(value = "Name of the publication.") @PathParam("publication") String sPublicationName) throws FMEServerException
    {
    	// getConfiguration is called directly with the path name; any not-found handling happens
    	// inside the connection.
    	final ConstPublication pub = ConstPublication.cloaked(storeman, conn, conn.getConfiguration(sPublicationName));
    	return Response.ok(pub).build();
    }

    @ApiOperation(value = "Remove publication", notes = "Removes a publication from the FME Server instance.", exampleGenerator = PublicationExampler.class)
    @ApiResponses({
        @ApiResponse(code = 404, message = "The publication does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The publication was removed.  The response body is empty.")
    })
    @DELETE @Path("/{publication}")
    public Response remove(@ApiParam(value = "Name of the publication to remove") @PathParam("publication") String sPublicationName) throws FMEServerException
    {
        // removeConfiguration reports a missing publication by returning false, and this method
        // turns that into a NotFoundException carrying the name.
        if (!conn.removeConfiguration(sPublicationName))
            throw new NotFoundException(MessageFormat.format("The publication \"{0}\" does not exist", sPublicationName), sPublicationName);
        return Response.noContent().build();
    }

    // A locator, not a handler. JAX-RS matches the rest of the path against the returned
    // PublicationsPropertiesResource. The publication is loaded before that resource runs, so a
    // bad name fails at this point.
    @ApiOperation(value = "Properties", response = PublicationsPropertiesResource.class, exampleGenerator = PublicationExampler.class)
    @Path("/{publication}/properties")
    public PublicationsPropertiesResource properties(@ApiParam(value = "Name of the publication.") @PathParam("publication") String sPublicationName) throws FMEServerException
    {
       	return new PublicationsPropertiesResource(acquirePublication(sPublicationName), new RelayerAdapter(conn));
    }
    
    // This locator and the two after it have the same shape and differ only in the nested topic
    // resource they build. Each gets the freshly loaded publication and a new RelayerAdapter.
    @ApiOperation(value = "Assigned Topics", response = AssignedTopicsResource.class, exampleGenerator = PublicationExampler.class)
    @Path("/{publication}/topics")
    public AssignedTopicsResource topics(@ApiParam(value = "Name of the publication.") @PathParam("publication") String sPublicationName, @Context NotifierConnection notconn) throws FMEServerException
    {
       	return new AssignedTopicsResource(acquirePublication(sPublicationName), new RelayerAdapter(conn));
    }
    
    @ApiOperation(value = "Topics to Notify Upon Success", response = SuccessTopicsResource.class, exampleGenerator = PublicationExampler.class)
    @Path("/{publication}/successtopics")
    public SuccessTopicsResource stopics(@ApiParam(value = "Name of the publication.") @PathParam("publication") String sPublicationName, @Context NotifierConnection notconn) throws FMEServerException
    {
       	return new SuccessTopicsResource(acquirePublication(sPublicationName), new RelayerAdapter(conn));
    }
    
    @ApiOperation(value = "Topics to Notify Upon Failure", response = FailureTopicsResource.class, exampleGenerator = PublicationExampler.class)
    @Path("/{publication}/failuretopics")
    public FailureTopicsResource ftopics(@ApiParam(value = "Name of the publication.") @PathParam("publication") String sPublicationName, @Context NotifierConnection notconn) throws FMEServerException
    {
       	return new FailureTopicsResource(acquirePublication(sPublicationName), new RelayerAdapter(conn));
    }
    
    // Shared by all four locators. It fetches the configuration by name and wraps it as a
    // Publication bean through the same cloaked path that get uses for ConstPublication.
    private Publication acquirePublication(String sPublicationName) throws FMEServerException {
    	return Publication.cloaked(storeman, conn, conn.getConfiguration(sPublicationName));
    }
}
