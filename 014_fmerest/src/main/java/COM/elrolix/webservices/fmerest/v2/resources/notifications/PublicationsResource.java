/*
 * Serves the publications part of the notification REST API: it lists, creates, replaces, reads,
 * removes and tests publications, and it hands the properties and topic sub-paths to separate
 * sub-resource objects. Every handler works through the injected relayer connection, and every
 * publication it returns is first wrapped by Publication.cloaked together with the temp store
 * manager. The create and replace handlers check the name against the server before validating the
 * body, so a 409 or 404 is reported ahead of any 422. Server failures on add or update are passed
 * to the base class's UDP port check. acquirePublication is the shared lookup that turns a missing
 * publication into a 404 for reads, for the test call and for each sub-resource.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.PublicationsList;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.TestStatus;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.business.RelayerAdapter;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.business.RelayerValidators;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.examples.PublicationExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Publications")
@Produces({"application/json", "application/xml"}) // MIME Types
@Consumes({"application/json", "application/xml"}) // MIME Types
public class PublicationsResource extends BusinessLogic
{
	// The container fills these fields through @Context, so they are set only when the instance is
	// obtained from the container, as RootNotificationsResource does through ResourceContext, and
	// not when it is built with the plain constructor.
	@Context private RelayerConnection		conn;
	// The same temp store manager is passed to every Publication.cloaked call and to each
	// RelayerAdapter built for the sub-resources.
	@Context private TTLTempStoreManager	storeman;
	// Only post uses this field, to build the Location header of the 201 response.
	@Context private URIBuilder				uribuilder;
	
	public PublicationsResource()
	{
		super();
	}

	@ApiOperation(value = "Retrieve all publications", notes = "Retrieves a list of all publications configured on the FME Server instance.",
		response = Publication.class, responseContainer = "List")
	@GET
	public Response list() throws FMEServerException
	{
		// Reads all configurations from the relayer connection, passing the null argument through
		// unchanged, and wraps the whole set in one PublicationsList.
		return Response.ok(PublicationsList.cloaked(conn, conn.getConfigurations(null), storeman)).build();
	}

	@ApiOperation(value = "Create publication", notes = "Creates a new publication on the FME Server instance.",
		response = Publication.class, exampleGenerator = PublicationExampler.class)
	@ApiResponses(value = 
		{
			@ApiResponse(code = 409, 
				message = "A publication with the same name already exists or you attempted to create a UDP publication and a publication using the same UDP port already exists.",
				response = ResourceCentricResponseNode.class),
			@ApiResponse(code = 422, 
				message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.",
				response = ValidationResponseNode.class),
			@ApiResponse(code = 201,
				message = "Success.  The publication was created.  A URI and information about the publication is rendered in the response.")
		})
	@POST
	@Consumes({"application/json", "application/xml"})
	public Response post(@ApiParam(value = "Definition of the new publication.", required = true)
		Publication publication, @Context RelayerValidators vdtor) throws FMEServerException
	{
		// The duplicate-name check runs before validation, so posting an existing name with
		// invalid fields still yields 409 rather than 422.
		if (conn.configurationExists(publication.getName()))
		{
			throw new ConflictException(MessageFormat.format("Publication \"{0}\" already exists", publication.getName()),
				publication.getName(), ResourceCentricResponseNode.Reason.exists);
		}
		// Property and topic checks are chained on one validator, and assertValid is called last
		// and before addConfiguration, so an invalid definition is rejected before anything is
		// written to the server.
		vdtor
			.propset(publication)
			.topicset(publication)
			.assertValid();
		// A failure from addConfiguration is passed, with the publication, to the base class's
		// assertNotDuplicateUDPPort. If that call returns without throwing, the method goes on to
		// build the 201 response below.
		try {
			conn.addConfiguration(publication);
		} catch (FMEServerException ex) {
			assertNotDuplicateUDPPort(publication, ex);
		}
		// The body is re-read with getConfiguration after the add, so the client sees what the
		// server stored rather than an echo of the request.
		return Response
			.created(uribuilder.created(publication.getName()).build())
			.entity(Publication.cloaked(storeman, conn, conn.getConfiguration(publication.getName())))
			.build();
	}

	@ApiOperation(value = "Replace publication", notes = "Replaces a publication on the FME Server instance with a new publication of the same name.",
		response = Publication.class, exampleGenerator = PublicationExampler.class)
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, message = "The publication does not exist.", response = BaseResponseNode.class),
			@ApiResponse(code = 422,
				message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.",
				response = ValidationResponseNode.class),
			@ApiResponse(code = 409, 
				message = "You attempted to update a UDP publication and a publication using the same UDP port already exists.", 
				response = ResourceCentricResponseNode.class),			
			@ApiResponse(code = 200, message = "Success.  The publication was replaced and is rendered in the response body.")
		})
	@PUT
	@Path("/{publication}")
	@Consumes({"application/json", "application/xml"})
	public Response put(
		@ApiParam("Name of the publication to replace") @PathParam("publication") String sPublicationName,
		@ApiParam(value = "Definition of new publication.", required = true) Publication publication, 
			@Context RelayerValidators vdtor) throws FMEServerException
	{
		// Existence is checked on the path name before the body is validated, so an unknown name
		// gives 404 even when the body is also invalid.
		if (!conn.configurationExists(sPublicationName))
		{
			throw new NotFoundException(
				MessageFormat.format("The publication \"{0}\" does not exist", sPublicationName), sPublicationName);
		}
		// Besides the property and topic checks, the body's name must be present and must equal
		// the path name. For example, PUT /publications/A with a body named B fails validation, so
		// a replace can never target a different publication than the one in the path.
		vdtor
			.propset(publication)
			.topicset(publication)
			.same("name", sPublicationName, publication.getName())
			.required("name", publication.getName())
			.assertValid();
		// If the base class check returns a Response, that Response is sent as it is, and the
		// re-read below is skipped.
		try {
			conn.updateConfiguration(publication);	
		} catch (FMEServerException ex) {
			return assertNotDuplicateUDPPort(publication, ex);
		}
		// The publication is re-read after the update, so the response shows the stored state.
		return Response.ok(Publication.cloaked(storeman, conn, conn.getConfiguration(publication.getName()))).build();
	}

	@ApiOperation(value = "Retrieve publication", notes = "Retrieves the metadata of a publication.",
		response = Publication.class)
	@ApiResponses(value =
		{
			@ApiResponse(code = 404, message = "The publication does not exist.", response = BaseResponseNode.class),		
			@ApiResponse(code = 200, message = "Success.  The publication is rendered in the response body.")
		})
	@GET
	@Path("/{publication}")
	public Response get(
		@ApiParam(value = "Name of the publication.", defaultValue = "My Sample Publication")
			@PathParam("publication") String sPublicationName) throws FMEServerException
	{
		// acquirePublication supplies both the lookup and the 404 for a missing name.
		return Response.ok(acquirePublication(sPublicationName)).build();
	}

	@ApiOperation(value = "Remove publication", notes = "Removes a publication from the FME Server instance.")
	@ApiResponses(value = 
		{
			@ApiResponse(code = 404, message = "The publication does not exist.", response = BaseResponseNode.class),		
			@ApiResponse(code = 204,
				message = "Success.  The publication was removed.  The response body is empty.")
		})
	@DELETE
	@Path("/{publication}")
	public Response remove(
		@ApiParam(value = "Name of the publication to remove", defaultValue = "My Sample Publication")
			@PathParam("publication") String sPublicationName) throws FMEServerException
	{
		// The boolean from removeConfiguration serves as the existence check: false maps to 404,
		// so no separate lookup is made before deleting.
		if (!conn.removeConfiguration(sPublicationName))
		{
			throw new NotFoundException(
				MessageFormat.format("The publication \"{0}\" does not exist", sPublicationName), sPublicationName);
		}
		return Response.noContent().build();
	}

	@ApiOperation(value = "Properties", response = PropertiesResource.class)
	@Path("/{publication}/properties")
	public PropertiesResource properties(
		@ApiParam(value = "Name of the publication.", defaultValue = "My Sample Publication")
		@PathParam("publication") String sPublicationName) throws FMEServerException
	{
		// The publication is looked up first, so a missing name yields 404 before the sub-resource
		// is created. The sub-resource gets the wrapped publication and a RelayerAdapter over the
		// same connection and temp store manager.
		return new PropertiesResource(acquirePublication(sPublicationName), new RelayerAdapter(conn, storeman));
	}

	@ApiOperation(value = "Assigned Topics", response = AssignedTopicsResource.class)
	@Path("/{publication}/topics")
	public AssignedTopicsResource topics(
		@ApiParam(value = "Name of the publication.", defaultValue = "My Sample Publication")
			@PathParam("publication") String sPublicationName, @Context NotifierConnection notconn) throws FMEServerException
	{
		// Works like properties, and also hands on the NotifierConnection injected as a parameter
		// of this method.
		return new AssignedTopicsResource(acquirePublication(sPublicationName), new RelayerAdapter(conn, storeman), notconn);
	}

	@ApiOperation(value = "Test Publication", notes = "Performs a test upon the publication to see if it works",
		response = TestStatus.class)
	@ApiResponses(value = 
		{
			@ApiResponse(code = 404, message = "The publication does not exist.", response = BaseResponseNode.class),		
			@ApiResponse(code = 200,
				message = "The publication test result is rendered in the response body.")	
		})
	@POST
	@Path("/{publication}/test")
	public Response test(@PathParam("publication") String sPublicationName) throws FMEServerException
	{
		// A missing name raises 404 before any test runs. Otherwise the value getOriginal()
		// returns from the wrapped publication is tested, and the result is wrapped in TestStatus.
		return Response.ok(TestStatus.create(
			conn.testPublication(
				acquirePublication(sPublicationName).getOriginal()))).build();
	}

	@ApiOperation(value = "Topics to Notify Upon Success", response = SuccessTopicsResource.class)
	@Path("/{publication}/successtopics")
	public SuccessTopicsResource stopics(
		@ApiParam(value = "Name of the publication.", defaultValue = "My Sample Publication")
			@PathParam("publication") String sPublicationName, @Context NotifierConnection notconn) throws FMEServerException
	{
		// Same lookup-then-construct pattern as topics, applied to the topics notified on success.
		return new SuccessTopicsResource(acquirePublication(sPublicationName), new RelayerAdapter(conn, storeman), notconn);
	}

	@ApiOperation(value = "Topics to Notify Upon Failure", response = FailureTopicsResource.class)
	@Path("/{publication}/failuretopics")
	public FailureTopicsResource ftopics(
		@ApiParam(value = "Name of the publication.", defaultValue = "My Sample Publication")
			@PathParam("publication") String sPublicationName, @Context NotifierConnection notconn) throws FMEServerException
	{
		// Same pattern again, applied to the topics notified on failure.
		return new FailureTopicsResource(acquirePublication(sPublicationName), new RelayerAdapter(conn, storeman), notconn);
	}

	private Publication acquirePublication(String sPublicationName) throws FMEServerException
	{
		// The server's configuration is wrapped first, and a null result from Publication.cloaked
		// is turned into a NotFoundException that carries the same message used by put and remove.
		Publication pub = Publication.cloaked(storeman, conn, conn.getConfiguration(sPublicationName));
		if (pub != null) return pub;
		else throw new NotFoundException(
			MessageFormat.format(
				"The publication \"{0}\" does not exist", sPublicationName), sPublicationName);
	}
}
