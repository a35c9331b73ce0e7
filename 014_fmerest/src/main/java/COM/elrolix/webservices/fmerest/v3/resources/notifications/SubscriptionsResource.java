/*
 * Serves the subscriptions collection of the notifier over REST: paged and filtered listing,
 * create, replace, read, delete, and locators for per-subscription subresources. Connections, the
 * temp store manager and the URI builder are injected into @Context fields, and most work goes
 * straight to the NotifierConnection. Create and replace check the request body with a
 * NotifierValidators chain before writing anything. The locators look up the named subscription,
 * wrap it as a Subscription bean, and pass it together with a new NotifierAdapter to the child
 * resource, which then makes its own changes and updates.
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
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides a jax-rs resource for a set of subscriptions.
 */
@Api(
    value = "",
    description = "Subscriptions"
)

@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class SubscriptionsResource
{
    //--------------------------------------------------------------------------
    // public methods

    @ApiOperation(
        value = "Retrieve all subscriptions",
        notes = "Retrieves a list of all subscriptions configured on the FME Server " +
            "instance.",
        response = SubscriptionsPaginationContainer.class
    )
    @GET
    public Response list(
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
            @DefaultValue("-1")
            @QueryParam("offset")
            int nOffset,

            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @DefaultValue("-1")
            @QueryParam("limit")
            int nLimit,

            @ApiParam(value = "If specified, only subscription owned by the specified user will be returned.")
            @QueryParam("owner")
            String owner,

            @Deprecated
            @ApiParam(value = "If specified, only subscriptions for the specified subscriber will be returned.")
            @QueryParam("subscriber")
            String subscriber

    ) throws FMEServerException
    {
        // If offset or limit is absent, it arrives as -1, and both values go into the directives
        // used by the owner query and the unfiltered query.
        Map<String, String> directives = DirectivesBuilder.start().subscriptionsLimit(nOffset, nLimit).build();

        // The subscriber filter is checked first, so if both subscriber and owner are given, owner
        // is ignored. The subscriber query gets no directives; only the container receives nLimit
        // and nOffset.
        if(StringUtils.isNotEmpty(subscriber)){
            return Response.ok(SubscriptionsPaginationContainer.create(
                    m_coreConn,
                    m_storeman,
                    m_conn,
                    m_conn.getConfigurationsSubscriber(subscriber),
                    m_conn.getNumConfigurationsSubscriber(subscriber),
                    nLimit,
                    nOffset
            )).build();
        }
        else if(StringUtils.isNotEmpty(owner)){
            // The page of configurations uses the paging directives, but the count is requested
            // with null directives, so the total covers every subscription of this owner and not
            // just the page.
            return Response.ok(SubscriptionsPaginationContainer.create(
                    m_coreConn,
                    m_storeman,
                    m_conn,
                    m_conn.getConfigurationsOwned(owner,directives),
                    m_conn.getNumConfigurationsOwned(owner,null),
                    nLimit,
                    nOffset
            )).build();
        }
        else{
            // With no filter, the page is fetched with the directives and the count is requested
            // with null, so the container gets both the page and the overall total.
            return Response.ok(SubscriptionsPaginationContainer.create(
                    m_coreConn,
                    m_storeman,
                    m_conn,
                    m_conn.getConfigurations(directives),
                    m_conn.getNumConfigurations(null),
                    nLimit,
                    nOffset
            )).build();
        }
    }

    // Creates a subscription only once all validation has passed: a non-empty name, valid
    // properties, valid topics and bean constraints. assertValid throws before addConfiguration is
    // reached if any of these checks failed.
    @ApiOperation(
        value = "Create subscription",
        notes = "Creates a new subscription on the FME Server instance.",
        exampleGenerator = SubscriptionExampler.class
    )
    @ApiResponses(
        value =
        {
            @ApiResponse(
                code = 409,
                message = "A subscription with the same name already exists.",
                response = ResourceCentricResponseNode.class
            ),
            @ApiResponse(
                code = 422,
                message = "Some or all of the input parameters are invalid, or some of the " +
                    "topics specified do not exist.",
                response = ValidationResponseNode.class
            ),
            @ApiResponse(
                code = 201,
                message = "Success.  The subscription was created.  A URI is rendered in " +
                    "the response."
            )
        }
    )
    @POST
    public Response post(
        @ApiParam(value = "The definition of the new subscription.", required = true) Subscription subscription,
        @Context NotifierValidators vdtor) throws FMEServerException
    {
        // Validate everything we can in one go before adding the subscription.
        vdtor
            .isNotEmpty("name", subscription.getName())
            .propset(subscription)
            .topicset(subscription)
            .bean(subscription)
            .assertValid();

        // Only a body that passed every validator reaches the notifier. Any error from
        // addConfiguration comes back as FMEServerException from this method.
        m_conn.addConfiguration(subscription);

        // The Location URI is built from the subscription's name by the injected URIBuilder and
        // returned with a 201 status.
        return Response.created(m_uribuilder.created(subscription.getName()).build()).build();
    }

    // Replaces a subscription named in the URI. Besides the property and topic checks, the
    // validators require the body name to be present and equal to the URI name. The whole body
    // bean then goes to updateConfiguration, so any merging of fields happens in that call, not in
    // this method.
    @ApiOperation(
            value = "Replace subscription",
            notes =
                    "Replaces a subscription on the FME Server instance with a new " +
                            "subscription of the same name.  The settings provided in the request " +
                            "body will override the settings in the existing subscription. Not " +
                            "all fields in the request body subscription definition are " +
                            "required; only supply the fields to override.  If the " +
                            "subscriberName changed, then the properties of the existing " +
                            "subscription will be replaced with the properties in the request " +
                            "body subscription definition.  If the subscriberName remains the " +
                            "same, then the properties of the existing subscription will be " +
                            "merged and overridden with the properties in the request body " +
                            "subscription definition.",
            exampleGenerator = SubscriptionExampler.class
    )
    @ApiResponses(
            value =
                    {
                            @ApiResponse(
                                    code = 404,
                                    message = "The subscription does not exist.",
                                    response = BaseResponseNode.class
                            ),
                            @ApiResponse(
                                    code = 422,
                                    message = "Some or all of the input parameters are invalid, or " +
                                            "some of the topics specified do not exist.",
                                    response = ValidationResponseNode.class
                            ),
                            @ApiResponse(
                                    code = 204,
                                    message = "Success.  The subscription was replaced."
                            )
                    }
    )
    @Path("/{subscription}")
    @PUT
    public Response put(
            @ApiParam("Name of the subscription to replace")
            @PathParam("subscription")
            String sSubscriptionName,

            @ApiParam(value = "Subscription definition of fields to override in the existing subscription. Not all fields are required; only supply the fields to override.", required = true) Subscription subscription,
            @Context NotifierValidators vdtor) throws FMEServerException
    {

        // Ensure that the entity name in the URI and the name in the body match.
        vdtor
            .propset(subscription)
            .topicset(subscription)
            .same("name", sSubscriptionName, subscription.getName())
            .required("name", subscription.getName())
            .bean(subscription)
            .assertValid();

        // The validation is passed.
        m_conn.updateConfiguration(subscription);

        // A successful replace replies with 204 and no body.
        return Response.noContent().build();
    }

    // Reads one subscription and returns it as a ConstSubscription built over the core connection,
    // temp store and notifier connection.
    @ApiOperation(
            value = "Retrieve subscription",
            notes = "Retrieves the metadata of a subscription.",
            response = ConstSubscription.class,
            exampleGenerator = SubscriptionExampler.class
    )
    @ApiResponses(
            value =
                    {
                            @ApiResponse(
                                    code = 404,
                                    message = "The subscription does not exist.",
                                    response = BaseResponseNode.class
                            ),
                            @ApiResponse(
                                    code = 200,
                                    message = "Success.  The subscription is rendered in the response body."
                            )
                    }
    )
    @Path("/{subscription}")
    @GET
    public Response get(
            @ApiParam("Name of the subscription to retrieve")
            @PathParam("subscription")
            String sSubscriptionName) throws FMEServerException
    {

        // Declared outside the try block so the value fetched inside it can be used after the
        // catch.
        IFMESubscription subscription;

        try
        {
            subscription = m_conn.getConfiguration(sSubscriptionName);
        }
        catch (FMEServerException e)
        {
            // An AUTHORIZATION error is reported as not found, so a caller without access gets the
            // same 404 as one asking for a name that does not exist. Every other exception type is
            // rethrown unchanged.
            if(e.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION)
            {
                throw new NotFoundException(
                        MessageFormat.format("The subscription \"{0}\" does not exist", sSubscriptionName),
                        sSubscriptionName
                );

            }

            // If another exception happened - throw it again
            throw e;
        }

        // The raw notifier subscription is wrapped together with the connections and temp store it
        // needs to render, and the wrapper becomes the response body.
        ConstSubscription sub = ConstSubscription.cloaked(
                m_coreConn,
                m_storeman,
                m_conn,
                subscription
        );
        return Response.ok(sub).build();
    }

    // Deletes a subscription by name and relies on the boolean returned by the notifier to decide
    // whether it existed.
    @ApiOperation(
            value = "Remove subscription",
            notes = "Removes a subscription from the FME Server instance.",
            exampleGenerator = SubscriptionExampler.class
    )
    @ApiResponses(
            value =
                    {
                            @ApiResponse(
                                    code = 404,
                                    message = "The subscription does not exist.",
                                    response = BaseResponseNode.class
                            ),
                            @ApiResponse(
                                    code = 204,
                                    message = "Success.  The subscription was removed.  The response body is empty."
                            )
                    }
    )
    @Path("/{subscription}")
    @DELETE
    public Response remove(
            @ApiParam("Name of the subscription to remove")
            @PathParam("subscription")
            String sSubscriptionName) throws FMEServerException
    {

        // A false result from removeConfiguration becomes a NotFoundException naming the
        // subscription; a true result leads to 204.
        if (!m_conn.removeConfiguration(sSubscriptionName))
        {
            throw new NotFoundException(
                    MessageFormat.format("The subscription \"{0}\" does not exist", sSubscriptionName),
                    sSubscriptionName
            );
        }

        return Response.noContent().build();
    }

    // This method has no HTTP method annotation, so JAX-RS treats it as a locator and hands the
    // rest of the path under /properties to the object it returns.
    @ApiOperation(value = "Properties",
            response = SubscriptionPropertiesResource.class,
            exampleGenerator = SubscriptionExampler.class)
    @Path("/{subscription}/properties")
    public SubscriptionPropertiesResource properties(
            @ApiParam("Name of the subscription.") @PathParam("subscription") String sSubscriptionName
    ) throws FMEServerException
    {

        // Unlike get, this lookup does not catch authorization errors, so any FMEServerException
        // from getConfiguration leaves the method as it is. Each call creates a fresh
        // NotifierAdapter over the injected notifier and core connections.
        return new SubscriptionPropertiesResource(
                acquireSubscription(sSubscriptionName),
                new NotifierAdapter(m_conn, m_coreConn)
        );
    }

    // Locator for the topics assigned to a subscription. The resource it returns is built the same
    // way as the properties resource.
    @ApiOperation(value = "Assigned Topics",
            response = AssignedTopicsResource.class,
            exampleGenerator = SubscriptionExampler.class)
    @Path("/{subscription}/topics")
    public AssignedTopicsResource topics(
            @ApiParam("Name of the subscription") @PathParam("subscription") String sSubscriptionName,
            @Context NotifierConnection notconn
    ) throws FMEServerException
    {

        // The injected notconn parameter is not passed on; the adapter is built from the m_conn
        // field instead.
        return new AssignedTopicsResource(
                acquireSubscription(sSubscriptionName),
                new NotifierAdapter(m_conn, m_coreConn)
        );
    }

    // Locator for the topics notified when a job succeeds, reached under /successtopics.
    @ApiOperation(value = "Topics to Notify Upon Success",
            response = SuccessTopicsResource.class,
            exampleGenerator = SubscriptionExampler.class)
    @Path("/{subscription}/successtopics")
    public SuccessTopicsResource stopics(
            @ApiParam("Name of the subscription.") @PathParam("subscription") String sSubscriptionName,
            @Context NotifierConnection notconn
    ) throws FMEServerException
    {

        // The subscription is looked up again for each request that passes through this path, so
        // the child resource always starts from the state stored on the server.
        return new SuccessTopicsResource(
                acquireSubscription(sSubscriptionName),
                new NotifierAdapter(m_conn, m_coreConn)
        );
    }

    // Locator for the topics notified when a job fails, reached under /failuretopics.
    @ApiOperation(value = "Topics to Notify Upon Failure",
            response = FailureTopicsResource.class,
            exampleGenerator = SubscriptionExampler.class)
    @Path("/{subscription}/failuretopics")
    public FailureTopicsResource ftopics(
            @ApiParam("Name of the subscription.") @PathParam("subscription") String sSubscriptionName,
            @Context NotifierConnection notconn
    ) throws FMEServerException
    {

        // This is built the same way as the success-topics resource, with a freshly acquired
        // subscription and a new adapter.
        return new FailureTopicsResource(
                acquireSubscription(sSubscriptionName),
                new NotifierAdapter(m_conn, m_coreConn)
        );
    }

    // Shared by all four locators. It gets the named configuration from the notifier and wraps it
    // with Subscription.cloaked so the child resources can edit it and later update it.
    private Subscription acquireSubscription(String sSubscriptionName) throws FMEServerException
    {
        // Looks up the subscription through the notifier connection and wraps it.
        return Subscription.cloaked(m_coreConn, m_storeman, m_conn, m_conn.getConfiguration(sSubscriptionName));
    }

    //--------------------------------------------------------------------------
    // data members

    @Context
    private NotifierConnection m_conn;

    // Given to the Subscription and ConstSubscription wrappers and to the pagination container
    // whenever they are built.
    @Context
    private TempStoreManager m_storeman;

    // Used only by post to build the Location URI of a new subscription from its name.
    @Context
    private URIBuilder m_uribuilder;

    // Passed to every wrapper and to each NotifierAdapter, which uses it to look up workspace
    // parameters.
    @Context
    private CoreConnection m_coreConn;

    //end class SubscriptionsResource
}
