/*
 * Exposes the notifier's subscriptions as a JSON REST resource: listing, creating, replacing,
 * reading and removing them, plus locators for the nested property and topic resources. Every
 * operation goes through the injected NotifierConnection. Read results are wrapped in beans built
 * from that connection, the core connection and the temp-store manager. Writes are validated
 * through a NotifierValidators chain before they reach the connection. The sub-resource locators
 * load the named subscription on each request with acquireSubscription and hand it, with a new
 * NotifierAdapter, to the nested resource.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.ConstSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.SubscriptionsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.NotifierAdapter;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.NotifierValidators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.examples.SubscriptionExampler;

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
 * The JSON media types here apply to every method of the class, so request bodies are read as JSON
 * and responses written as JSON.
 */
@Api(value = "", description = "Subscriptions")
@Produces({"application/json"})
@Consumes({"application/json"})
public class SubscriptionsResource {
  
  // Connection used for every subscription read, write, count and removal in this class; it is
  // also passed into the beans and adapters built from the results.
  @Context private NotifierConnection conn;
  // Temp-store manager that is only passed along to the bean factories (pagination container,
  // ConstSubscription, Subscription); this class never calls it directly.
  @Context private TTLTempStoreManager storeman;
  // Builds the Location URI that post returns for a newly created subscription.
  @Context private URIBuilder uribuilder;
  // Core connection, like storeman, only forwarded to the bean factories and to NotifierAdapter.
  @Context private CoreConnection coreConn;
  
  // When a caller omits offset and limit, both arrive as -1 and are passed unchanged to the
  // directives and to the pagination container, along with the total count.
  @ApiOperation(
    value = "Retrieve all subscriptions",
    notes = "Retrieves a list of all subscriptions configured on the FME Server instance.",
    response = SubscriptionsPaginationContainer.class
  )
  @GET
  public Response list(
    @ApiParam(value="Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified." )
    @QueryParam("offset") @DefaultValue("-1") int nOffset,
    @ApiParam(value="Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified." )
    @QueryParam("limit") @DefaultValue("-1") int nLimit,
    @ApiParam(value="If specified, only subscription owned by the specified user will be returned." ,required=false)
    @QueryParam("owner") String owner    )
  throws FMEServerException {
    // The paging directives go only to the fetch call; the count calls below pass null instead, so
    // the count request carries no offset or limit.
    Map<String,String> directives = DirectivesBuilder.start().subscriptionsLimit(nOffset, nLimit).build();
    // An empty owner string is handled like a missing one, so "?owner=" lists every subscription
    // rather than those of a blank owner.
    if(owner != null && !owner.isEmpty())
      return Response.ok(SubscriptionsPaginationContainer.create(coreConn,storeman, conn, conn.getConfigurationsOwned(owner, directives), conn.getNumConfigurationsOwned(owner, null), nLimit, nOffset)).build();
    else
      return Response.ok(SubscriptionsPaginationContainer.create(coreConn,storeman, conn, conn.getConfigurations(directives), conn.getNumConfigurations(null), nLimit, nOffset)).build();
  }

  // A new subscription's URI is derived from its name, so the name in the body decides where the
  // created resource lives.
  @ApiOperation(value = "Create subscription", notes = "Creates a new subscription on the FME Server instance.",exampleGenerator=SubscriptionExampler.class)
  @ApiResponses({
    @ApiResponse(code = 409, message = "A subscription with the same name already exists.", response = ResourceCentricResponseNode.class),
    @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.", response = ValidationResponseNode.class),
    @ApiResponse(code = 201, message = "Success.  The subscription was created.  A URI is rendered in the response.")
  })
  @POST
  public Response post(
    @ApiParam(value = "The definition of the new subscription.", required = true) Subscription subscription,
    @Context NotifierValidators vdtor)
  throws FMEServerException {
    // The property and topic checks are chained and then asserted together; addConfiguration is
    // only reached once assertValid returns.
    vdtor.propset(subscription).topicset(subscription)
      .assertValid();
    conn.addConfiguration(subscription);
    // Example: a body named "alerts" yields a 201 whose Location is whatever
    // uribuilder.created("alerts") builds.
    return Response.created(uribuilder.created(subscription.getName()).build()).build();
  }

  // The subscription to replace is named twice, in the path and in the body, and the validators
  // require the two to agree.
  @ApiOperation(
    value = "Replace subscription",
    notes = "Replaces a subscription on the FME Server instance with a new subscription of the same name.  The settings provided in the request body will override the settings in the existing subscription. Not all fields in the request body subscription definition are required; only supply the fields to override.  If the subscriberName changed, then the properties of the existing subscription will be replaced with the properties in the request body subscription definition.  If the subscriberName remains the same, then the properties of the existing subscription will be merged and overridden with the properties in the request body subscription definition.",
    exampleGenerator=SubscriptionExampler.class
  )
  @ApiResponses({
    @ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class),
    @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.", response = ValidationResponseNode.class),
    @ApiResponse(code = 204, message = "Success.  The subscription was replaced.")
  })
  @PUT
  @Path("/{subscription}")
  public Response put(
    @ApiParam("Name of the subscription to replace")
    @PathParam("subscription") String sSubscriptionName,
    @ApiParam(value = "Subscription definition of fields to override in the existing subscription. Not all fields are required; only supply the fields to override.", required = true)
    Subscription subscription,
    @Context NotifierValidators vdtor
  ) throws FMEServerException {
    
    // Besides the property and topic checks, "same" ties the body name to the path name and
    // "required" rejects a body without a name. For example, PUT /foo with a body named "bar"
    // fails the same check before updateConfiguration runs.
    vdtor.propset(subscription).topicset(subscription)
      .same("name", sSubscriptionName, subscription.getName())
      .required("name", subscription.getName())
      .assertValid();
    
    // The full body bean is handed to the connection; any merging with the stored subscription
    // happens there, not in this method.
    conn.updateConfiguration(subscription);
    return Response.noContent().build();
  }


  @ApiOperation(
    value = "Retrieve subscription",
    notes = "Retrieves the metadata of a subscription.",
    response = ConstSubscription.class,
    exampleGenerator = SubscriptionExampler.class
  )
  @ApiResponses({
    @ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class),
    @ApiResponse(code = 200, message = "Success.  The subscription is rendered in the response body.")
  })
  @GET
  @Path("/{subscription}")
  public Response get(
    @ApiParam("Name of the subscription to retrieve")
    @PathParam("subscription") String sSubscriptionName
  ) throws FMEServerException {
    // Declared outside the try so the value fetched inside it can be wrapped after the catch.
    IFMESubscription subscription;
    try {
      subscription = conn.getConfiguration(sSubscriptionName);
    } catch (FMEServerException e) {
      // An authorization failure is reported as a missing subscription
      if( e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION ){
        // The not-found message is used for an authorization failure too, so a caller without
        // permission gets the same response as for a name that does not exist.
        throw new NotFoundException(MessageFormat.format("The subscription \"{0}\" does not exist", sSubscriptionName), sSubscriptionName);
      }
      // Exceptions of any other type propagate unchanged.
      throw e;
    }
    // The subscription is returned through ConstSubscription.cloaked, built from the same
    // connections and store as the list beans.
    ConstSubscription sub = ConstSubscription.cloaked(coreConn,storeman, conn, subscription);      
    return Response.ok(sub).build();
  }


  @ApiOperation(
    value = "Remove subscription",
    notes = "Removes a subscription from the FME Server instance.",
    exampleGenerator = SubscriptionExampler.class
  )
  @ApiResponses({
    @ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class),
    @ApiResponse(code = 204, message = "Success.  The subscription was removed.  The response body is empty.")
  })
  @DELETE
  @Path("/{subscription}")
  public Response remove(
    @ApiParam("Name of the subscription to remove")
    @PathParam("subscription") String sSubscriptionName
  ) throws FMEServerException {
    // The connection signals a missing subscription with a false return rather than an exception,
    // and that is turned into a NotFoundException here.
    if (!conn.removeConfiguration(sSubscriptionName)) {
      throw new NotFoundException(MessageFormat.format("The subscription \"{0}\" does not exist", sSubscriptionName), sSubscriptionName);
    }
    return Response.noContent().build();
  }

  // Sub-resource locator: it has no HTTP method annotation, so JAX-RS routes the rest of the path
  // and the method to the returned object.
  @ApiOperation(value = "Properties",response=SubscriptionPropertiesResource.class, exampleGenerator = SubscriptionExampler.class)
  @Path("/{subscription}/properties")
  public SubscriptionPropertiesResource properties(
    @ApiParam("Name of the subscription.")
    @PathParam("subscription") String sSubscriptionName)
    throws FMEServerException 
  {
    // Each request loads a fresh copy of the subscription, so the nested resource works on its
    // current state.
    return new SubscriptionPropertiesResource( acquireSubscription(sSubscriptionName), new NotifierAdapter(conn, coreConn));
  }


  @ApiOperation(value = "Assigned Topics",response=AssignedTopicsResource.class, exampleGenerator = SubscriptionExampler.class)
  @Path("/{subscription}/topics")
  public AssignedTopicsResource topics(
    @ApiParam("Name of the subscription")
    @PathParam("subscription") String sSubscriptionName,
    @Context NotifierConnection notconn)
    throws FMEServerException 
  {
    // The topics resource is built from the conn field, the same as the other locators.
    return new AssignedTopicsResource( acquireSubscription(sSubscriptionName), new NotifierAdapter(conn, coreConn));
  }

  @ApiOperation(value = "Topics to Notify Upon Success",response=SuccessTopicsResource.class, exampleGenerator = SubscriptionExampler.class)
  @Path("/{subscription}/successtopics")
  public SuccessTopicsResource stopics(
    @ApiParam("Name of the subscription.")
    @PathParam("subscription") String sSubscriptionName,
    @Context NotifierConnection notconn)
    throws FMEServerException 
  {
    // Same pattern as topics, but for the topics notified on success.
    return new SuccessTopicsResource( acquireSubscription(sSubscriptionName), new NotifierAdapter(conn, coreConn));
  }

  @ApiOperation(value = "Topics to Notify Upon Failure",response=FailureTopicsResource.class, exampleGenerator = SubscriptionExampler.class)
  @Path("/{subscription}/failuretopics")
  public FailureTopicsResource ftopics(
    @ApiParam("Name of the subscription.")
    @PathParam("subscription") String sSubscriptionName,
    @Context NotifierConnection notconn)
    throws FMEServerException 
  {
    // Same pattern again, for the topics notified on failure.
    return new FailureTopicsResource( acquireSubscription(sSubscriptionName), new NotifierAdapter(conn, coreConn));
  }
  
  
  // Unlike get, this does not translate authorization failures, so any FMEServerException from
  // getConfiguration propagates to the nested resource's request.
  private Subscription acquireSubscription(String sSubscriptionName)
  throws FMEServerException 
  {
    return Subscription.cloaked(coreConn,storeman, conn,conn.getConfiguration(sSubscriptionName));
  }
}
