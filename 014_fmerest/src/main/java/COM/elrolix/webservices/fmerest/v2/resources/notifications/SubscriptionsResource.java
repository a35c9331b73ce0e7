/*
 * Exposes subscriptions under /subscriptions. Its handlers list, create, replace, read, delete and
 * test them, and it resolves the subscription for the properties, assigned-topics, success-topics
 * and failure-topics sub-resources. JAX-RS injects the URI builder, notifier connection and temp
 * store manager per request as fields, and every handler reads or writes configurations through
 * that one connection. Rendered bodies pass the stored configuration, together with the store
 * manager and connection, through Subscription.cloaked or SubscriptionsList.cloaked. Writes run
 * the NotifierValidators chain up to assertValid before touching the connection, then read the
 * stored configuration back for the response. Sub-resource locators obtain the subscription
 * through acquireSubscription and hand it, with a NotifierAdapter built over the same connection
 * and store manager, to the child resource.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Subscription;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.SubscriptionsList;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.TestStatus;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.business.NotifierAdapter;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.business.NotifierValidators;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.examples.SubscriptionExampler;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/** Handles "/subscriptions" requests. */
@Api(value = "", description = "Subscriptions")
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public class SubscriptionsResource
{
	/** The URI builder for the current request. */
	@Context private URIBuilder	uribuilder;
	
	/** The notifier connection to use for the current request. */
	@Context private NotifierConnection	conn;
	
	/** The temporary store manager. */
	@Context private TTLTempStoreManager	storeman;
	
	/** Handles "GET /subscriptions" */
	@GET
	@ApiOperation(
		value = "Retrieve all subscriptions",
		notes = "Retrieves a list of all subscriptions configured on the FME Server instance.",
		response = Subscription.class,
		responseContainer = "List"
	)
	public Response list() throws FMEServerException
	{
		// The null argument is passed straight to getConfigurations, and the resulting
		// configurations are wrapped as one list body together with the connection and store
		// manager.
		return Response.ok(SubscriptionsList.cloaked(this.conn, this.conn.getConfigurations(null), this.storeman)).build();
	}
	
	/** Handles "POST /subscriptions" */
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(
		value = "Create subscription",
		notes = "Creates a new subscription on the FME Server instance.",
		response = Subscription.class,
		exampleGenerator = SubscriptionExampler.class
	)
	@ApiResponses({
		@ApiResponse(code = 201, message = "Success.  The subscription was created.  A URI and information about the subscription is rendered in the response."),
		@ApiResponse(code = 409, message = "A subscription with the same name already exists.", response = ResourceCentricResponseNode.class),
		@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid or some of the topics specified do not exist.", response = ValidationResponseNode.class)
	})
	public Response post(
		@ApiParam(value = "The definition of the new subscription.", required = true) Subscription subscription,
		@Context NotifierValidators vdtor) throws FMEServerException
	{
		// Duplicate names are not allowed.
		if (this.conn.configurationExists(subscription.getName()))
			throw new ConflictException(
				MessageFormat.format("Subscription \"{0}\" already exists", subscription.getName()),
				subscription.getName(), ResourceCentricResponseNode.Reason.exists
			);
		
		// Validate and save the subscription.
		vdtor.propset(subscription).topicset(subscription).workspaceSubscriberNotAllowed(subscription).assertValid();
		// addConfiguration runs only after the duplicate-name check and the validator chain's
		// assertValid call, so a request rejected with 409 or 422 leaves the stored configurations
		// untouched. The response body is then read back by name rather than echoing the request,
		// so the client sees what the connection holds, and the Location header comes from the URI
		// builder for that name.
		this.conn.addConfiguration(subscription);
		
		// Return the newly added subscription.
		return
			Response
				.created(this.uribuilder.created(subscription.getName()).build())
				.entity(Subscription.cloaked(this.storeman, this.conn, this.conn.getConfiguration(subscription.getName())))
				.build()
		;
	}
	
	/** Handles "PUT /subscriptions/:subscription-name" */
	@PUT
	@Path("/{subscription}")
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@ApiOperation(
		value = "Replace subscription",
		notes = "Replaces a subscription on the FME Server instance with a new subscription of the same name.",
		response = Subscription.class,
		exampleGenerator = SubscriptionExampler.class
	)
	@ApiResponses({
		@ApiResponse(code = 200, message = "Success.  The subscription was replaced and is rendered in the response body."),
		@ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class),
		@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.", response = ValidationResponseNode.class)
	})
	public Response put(
		@PathParam("subscription") @ApiParam("Name of the subscription to replace") String sSubscriptionName,
		@ApiParam(value = "The definition of the new subscription.", required = true) Subscription subscription,
		@Context NotifierValidators vdtor
	) throws FMEServerException
	{
		// The subscription must already exist.
		if (!this.conn.configurationExists(sSubscriptionName))
			throw new NotFoundException(MessageFormat.format("The subscription \"{0}\" does not exist", sSubscriptionName), sSubscriptionName);
		
		// Validate and save the subscription; the name in the path must match the name in the representation.
		vdtor
			.propset(subscription).topicset(subscription).workspaceSubscriberNotAllowed(subscription)
			.same("name", sSubscriptionName, subscription.getName())
			.required("name", subscription.getName())
			.assertValid()
		;
		// The same() and required() checks tie the body's name to the path name that was just
		// confirmed to exist. As a result, the configuration read back below by the body's name is
		// the one this request addressed. For example, PUT /subscriptions/A with a body named B is
		// rejected before anything is saved.
		this.conn.updateConfiguration(subscription);
		
		// Return the replaced subscription.
		return 
			Response
				.ok(
					Subscription.cloaked(this.storeman, this.conn, this.conn.getConfiguration(subscription.getName()))
				)
				.build()
		;
	}
	
	/** Handles "GET /subscriptions/:subscription-name" */
	@GET
	@Path("/{subscription}")
	@ApiOperation(
		value = "Retrieve subscription",
		notes = "Retrieves the metadata of a subscription.",
		response = Subscription.class
	)
	@ApiResponses({
		@ApiResponse(code = 200, message = "Success.  The subscription is rendered in the response body."),
		@ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class),
	})
	public Response get(
		@PathParam("subscription") @ApiParam(value = "Name of the subscription to retrieve", defaultValue = "My Sample Subscription") String sSubscriptionName
	) throws FMEServerException
	{
		// The subscription must exist; an authorization failure is reported as not found.
		IFMESubscription subscription;
		// Only the lookup sits inside the try, so only exceptions from reading the configuration
		// are translated here.
		try
		{
			subscription = this.conn.getConfiguration(sSubscriptionName);
		}
		catch (FMEServerException e)
		{
			// Just the AUTHORIZATION type is remapped, so a caller lacking rights gets the same
			// 404 text as for an unknown name. For example, an unauthorized GET /subscriptions/X
			// answers with "The subscription "X" does not exist".
			if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION)
				throw new NotFoundException(
					MessageFormat.format("The subscription \"{0}\" does not exist", sSubscriptionName),
					sSubscriptionName
				);
			// Every other exception type propagates unchanged to the caller.
			throw e;
		}
		// The raw configuration goes through the same cloaked conversion that POST and PUT use, so
		// all single-subscription responses share one representation.
		final Subscription	sub = Subscription.cloaked(this.storeman, this.conn, subscription);
		
		return Response.ok(sub).build();
	}

	/** Handles "DELETE /subscriptions/:subscription-name" */
	@DELETE
	@Path("/{subscription}")
	@ApiOperation(
		value = "Remove subscription",
		notes = "Removes a subscription from the FME Server instance."
	)
	@ApiResponses({
		@ApiResponse(code = 204, message = "Success.  The subscription was removed.  The response body is empty."),
		@ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class),
	})
	public Response remove(
		@PathParam("subscription") @ApiParam(value= "Name of the subscription to remove", defaultValue = "My Sample Subscription") String sSubscriptionName
	) throws FMEServerException
	{
		// The subscription must already exist.
		if (!this.conn.removeConfiguration(sSubscriptionName))
			throw new NotFoundException(MessageFormat.format("The subscription \"{0}\" does not exist", sSubscriptionName), sSubscriptionName);
		
		// The boolean from removeConfiguration is the only existence check, so no separate lookup
		// happens before deleting. False becomes the 404 above, and true gives 204 with no body.
		return Response.noContent().build();
	}
	
	/** Handles "/subscriptions/:subscription-name/properties" */
	@Path("/{subscription}/properties")
	@ApiOperation(
		value = "Properties",
		response = PropertiesResource.class
	)
	public PropertiesResource properties(
		@PathParam("subscription") @ApiParam(value = "Name of the subscription.", defaultValue = "My Sample Subscription") String sSubscriptionName,
		@Context NotifierValidators vdtor
	) throws FMEServerException
	{
		// A method with @Path and no HTTP method annotation is a JAX-RS sub-resource locator: the
		// object it returns handles the rest of the path. The workspace-subscriber rule is checked
		// here, before that object exists, so a subscription failing the rule is rejected by
		// assertValid and no request under /properties reaches the properties resource.
		vdtor.workspaceSubscriberNotAllowed(this.acquireSubscription(sSubscriptionName)).assertValid();
		// The subscription is resolved again for the resource itself. The adapter wraps this
		// request's connection and store manager so the child resource can commit changes.
		return new PropertiesResource(this.acquireSubscription(sSubscriptionName), new NotifierAdapter(this.conn, this.storeman));
	}
	
	/** Handles "/subscriptions/:subscription-name/topics" */
	@Path("/{subscription}/topics")
	@ApiOperation(
		value = "Assigned Topics",
		response = AssignedTopicsResource.class
	)
	public AssignedTopicsResource topics(
		@PathParam("subscription") @ApiParam(value = "Name of the subscription whose assigned topics to work with", defaultValue = "My Sample Subscription") String sSubscriptionName,
		@Context NotifierConnection notconn
	) throws FMEServerException
	{
		// The injected NotifierConnection parameter is passed on separately from the adapter,
		// which is built over this.conn, so the child resource receives both.
		return new AssignedTopicsResource(this.acquireSubscription(sSubscriptionName), new NotifierAdapter(this.conn, this.storeman), notconn);
	}
	
	/** Handles "POST /subscriptions/:subscription/test" */
	@POST
	@Path("/{subscription}/test")
	@ApiOperation(
		value = "Test Subscription",
		notes = "Performs a test upon the subscription to see if it works",
		response = TestStatus.class
	)
	@ApiResponses({
		@ApiResponse(code = 200, message = "The subscription test result is rendered in the response body."),
		@ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class)
	})
	public Response test(
		@PathParam("subscription") String sSubscriptionName
	) throws FMEServerException
	{
		// acquireSubscription supplies the 404 for an unknown name. getOriginal provides the
		// object given to testSubscription, and the test outcome is wrapped by TestStatus.create
		// and sent with status 200.
		return Response.ok(TestStatus.create(this.conn.testSubscription(acquireSubscription(sSubscriptionName).getOriginal()))).build();
	}
	
	/** Handles "/subscriptions/:subscription-name/successtopics" */
	@Path("/{subscription}/successtopics")
	@ApiOperation(
		value = "Topics to Notify Upon Success",
		response = SuccessTopicsResource.class
	)
	public SuccessTopicsResource stopics(
		@PathParam("subscription") @ApiParam(value = "Name of the subscription.", defaultValue = "My Sample Subscription") String sSubscriptionName,
		@Context NotifierConnection notconn
	) throws FMEServerException
	{
		// This locator is wired like the assigned-topics one, with the success-topics resource
		// receiving the subscription, a fresh adapter and the injected connection.
		return new SuccessTopicsResource(this.acquireSubscription(sSubscriptionName), new NotifierAdapter(this.conn, this.storeman), notconn);
	}
	
	/** Handles "/subscriptions/:subscription-name/failuretopics" */
	@Path("/{subscription}/failuretopics")
	@ApiOperation(
		value = "Topics to Notify Upon Failure",
		response = FailureTopicsResource.class
	)
	public FailureTopicsResource ftopics(
		@PathParam("subscription") @ApiParam(value = "Name of the subscription.", defaultValue = "My Sample Subscription") String sSubscriptionName,
		@Context NotifierConnection notconn
	) throws FMEServerException
	{
		// This has the same wiring as the success-topics locator, with the failure-topics resource
		// as the target.
		return new FailureTopicsResource(this.acquireSubscription(sSubscriptionName), new NotifierAdapter(this.conn, this.storeman), notconn);
	}
	
	// Utility to acquire the subscription.
	private Subscription acquireSubscription(String sSubscriptionName) throws FMEServerException
	{
		// The stored configuration goes through the same cloaked conversion the handlers use, and
		// a null result is what marks the subscription as missing.
		Subscription sub = Subscription.cloaked(this.storeman, this.conn, this.conn.getConfiguration(sSubscriptionName)); 
		// A non-null result is returned directly, so every locator and the test handler receive a
		// ready-to-use Subscription bean.
		if (sub != null) return sub;
		// This is reached only when cloaked returned null. The message uses the same format as
		// put, get and remove, so every missing-name path reports identically.
		throw new NotFoundException(MessageFormat.format("The subscription \"{0}\" does not exist", sSubscriptionName), sSubscriptionName);
	}
}
