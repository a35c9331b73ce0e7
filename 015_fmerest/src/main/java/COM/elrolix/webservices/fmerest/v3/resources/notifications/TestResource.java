/*
 * Runs notifier subscription and relayer publication definitions through the server's test calls
 * and reports each outcome as a TestStatus. Two endpoints take a complete definition: they
 * validate it and pass it straight to testSubscription or testPublication. The other two start
 * from an existing configuration loaded by name. They choose replace or merge for its properties,
 * overlay every non-null field from the partial input, then validate and test the combined bean.
 * Subscriptions go through the notifier connection and publications through the relayer
 * connection. Neither path calls the add or update operations.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.IProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.OptionalPublication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.OptionalSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.TestStatus;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.NotifierValidators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.RelayerValidators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.examples.PublicationExampler;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.examples.SubscriptionExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Tests subscription and publication definitions, either supplied in full or
 * as overrides of an existing configuration.
 */

@Api(value = "", description = "Test")
@Produces({ "application/json" })
@Consumes({ "application/json" })
public class TestResource {

    // Notifier connection, used to load and test subscriptions.
    @Context
    private NotifierConnection notifConn_;
    // Relayer connection, used to load and test publications.
    @Context
    private RelayerConnection relayConn_;
    // Temp-store manager, only passed to the Subscription and Publication factories.
    @Context
    private TTLTempStoreManager storeman_;
    // Core connection, needed only by Subscription.create; Publication.create is called without
    // it.
    @Context
    private CoreConnection coreConn_;

    // Validation runs on the supplied definition before it is tested, as in
    // SubscriptionsResource.post.
    @ApiOperation(value = "Test subscription definition", notes = "Performs a test on a subscription definition to see if it works", response = TestStatus.class, exampleGenerator = SubscriptionExampler.class)
    @ApiResponses({ @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid or some of the topics specified do not exist.", response = ValidationResponseNode.class),
            @ApiResponse(code = 200, message = "The subscription test result is rendered in the response body.") })
    @POST
    @Path("/subscriptions")
    public Response testSubscriptionDefinition(
            @ApiParam(value = "The definition of the subscription.", required = true) Subscription subscription,
            @Context NotifierValidators vdtor)
            throws FMEServerException {
        // Property and topic checks must all pass before testSubscription is called.
        vdtor.propset(subscription).topicset(subscription)
                .assertValid();

        // The connection's result is wrapped by TestStatus.create to form the response body.
        return Response.ok(TestStatus.create(notifConn_.testSubscription(subscription))).build();
    }

    @ApiOperation(value = "Test subscription", notes = "Performs a test on an existing subscription to see if it works.  The settings provided in the request body will override the settings in the existing subscription. Not all fields in the request body subscription definition are required; only supply the fields to override.  If the subscriberName changed, then the properties of the existing subscription will be replaced with the properties in the request body subscription definition.  If the subscriberName remains the same, then the properties of the existing subscription will be merged and overridden with the properties in the request body subscription definition.", response = TestStatus.class, exampleGenerator = SubscriptionExampler.class)
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid or some of the topics specified do not exist.", response = ValidationResponseNode.class),
            @ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "The subscription test result is rendered in the response body.") })
    @POST
    @Path("/subscriptions/{subscription}")
    public Response testSubscription(
            @PathParam("subscription") String sSubscriptionName,
            @ApiParam(value = "Definition of fields to override in the existing subscription. Not all fields are required; only supply the fields to override.", required = true) OptionalSubscription inputSubscription,
            @Context NotifierValidators vdtor)
            throws FMEServerException {

        // Note the argument order, core connection then configuration then store, which differs
        // from Subscription.cloaked.
        Subscription origSubscription = Subscription.create(coreConn_, notifConn_.getConfiguration(sSubscriptionName),
                storeman_);

        // A null bean from the factory is reported as a 404 naming the requested subscription.
        if (origSubscription == null) {
            throw new NotFoundException(MessageFormat.format(
                    "The subscription \"{0}\" does not exist",
                    sSubscriptionName), sSubscriptionName);
        }
        // The mode is chosen before any override is applied. Replace applies only when a new
        // subscriberName is given and differs ignoring case. With an existing "email", input
        // "Email" gives merge, input "sftp" gives replace, and a missing subscriberName gives
        // merge.
        if ((inputSubscription.subscriberName != null)
                && (!inputSubscription.subscriberName.equalsIgnoreCase(origSubscription.getSubscriberName()))) {
            // replace
            origSubscription
                    .configurePropertyUpdateMode(AbstractPublicationSubscription.UpdateMode.replace);
        } else {
            origSubscription
                    .configurePropertyUpdateMode(AbstractPublicationSubscription.UpdateMode.merge);
        }

        // Override the existing values with the supplied input
        if (inputSubscription.subscriberName != null) {
            // The name is overwritten only after the comparison above has used the original value.
            origSubscription.setSubscriberName(inputSubscription.subscriberName);
        }
        // Only null leaves a collection untouched. An empty list is applied, so "topics": []
        // clears the topics, and the same holds for the success and failure topics below.
        Collection<String> topics = inputSubscription.topics;
        if (topics != null) {
            origSubscription.setTopics(topics);
        }
        Collection<String> successTopics = inputSubscription.successTopics;
        if (successTopics != null) {
            origSubscription.setSuccessTopics(successTopics);
        }
        Collection<String> failureTopics = inputSubscription.failureTopics;
        if (failureTopics != null) {
            origSubscription.setFailureTopics(failureTopics);
        }
        Collection<IProperty> properties = inputSubscription.properties;
        // Properties differ from the topic lists: both null and an empty collection keep the
        // existing properties.
        if (properties != null) {
            if (!properties.isEmpty()) {
                origSubscription.setProperties(properties);
            }
        }

        // Validation runs on the combined bean, so the checks see existing values plus overrides.
        // "same" compares the path name with the loaded bean's name, and the input never sets that
        // name.
        vdtor.propset(origSubscription).topicset(origSubscription)
                .same("name", sSubscriptionName, origSubscription.getName())
                .required("name", origSubscription.getName()).assertValid();

        // The combined definition is tested, not the partial input.
        return Response.ok(TestStatus.create(notifConn_.testSubscription(origSubscription))).build();
    }

    // The publication counterpart of testSubscriptionDefinition, using the relayer validators and
    // connection.
    @ApiOperation(value = "Test publication definition", notes = "Performs a test on a publication definition to see if it works", response = TestStatus.class, exampleGenerator = PublicationExampler.class)
    @ApiResponses({ @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.", response = ValidationResponseNode.class),
            @ApiResponse(code = 200, message = "The publication test result is rendered in the response body.") })
    @POST
    @Path("/publications")
    public Response testPublicationDefinition(
            @ApiParam(value = "Definition of the publication.", required = true) Publication publication,
            @Context RelayerValidators vdtor)
            throws FMEServerException {
        // Property and topic checks on the full publication must pass before it is tested.
        vdtor.propset(publication).topicset(publication)
                .assertValid();

        // The relayer's test result becomes the response body through TestStatus.create.
        return Response.ok(TestStatus.create(relayConn_.testPublication(publication))).build();
    }

    @ApiOperation(value = "Test publication", notes = "Performs a test on an existing publication to see if it works.  The settings provided in the request body override the settings in the existing publication. Not all fields in the request body publication definition are required; only supply the fields to override.  If the publisherName changed, then the properties of the existing publication will be replaced with the properties in the request body publication definition.  If the publisherName remains the same, then the properties of the existing publication will be merged and overridden with the properties in the request body publication definition.", response = TestStatus.class, exampleGenerator = PublicationExampler.class)
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.", response = ValidationResponseNode.class),
            @ApiResponse(code = 404, message = "The publication does not exist.", response = BaseResponseNode.class),
            @ApiResponse(code = 200, message = "The publication test result is rendered in the response body.") })
    @POST
    @Path("/publications/{publication}")
    public Response test(
            @PathParam("publication") String sPublicationName,
            @ApiParam(value = "Definition of fields to override in the existing publication. Not all fields are required; only supply the fields to override.", required = true) OptionalPublication inputPublication,
            @Context RelayerValidators vdtor)
            throws FMEServerException {

        // Unlike the subscription path, the Publication factory takes no core connection.
        Publication origPublication = Publication.create(relayConn_.getConfiguration(sPublicationName), storeman_);

        // A null bean from the factory becomes a 404 naming the requested publication.
        if (origPublication == null) {
            throw new NotFoundException(MessageFormat.format(
                    "The publication \"{0}\" does not exist",
                    sPublicationName), sPublicationName);
        }
        // The same rule as for subscriptions, keyed on publisherName. A different name compared
        // ignoring case selects replace; an equal or missing name selects merge.
        if ((inputPublication.publisherName != null)
                && (!inputPublication.publisherName.equalsIgnoreCase(origPublication.getPublisherName()))) {
            // replace
            origPublication
                    .configurePropertyUpdateMode(AbstractPublicationSubscription.UpdateMode.replace);
        } else {
            origPublication
                    .configurePropertyUpdateMode(AbstractPublicationSubscription.UpdateMode.merge);
        }

        // The publisher name is set only after the mode decision has compared it with the
        // original.
        if (inputPublication.publisherName != null) {
            origPublication.setPublisherName(inputPublication.publisherName);
        }
        // A null collection keeps the existing value, while an empty one is applied and clears it;
        // the success and failure topics below follow the same rule.
        Collection<String> topics = inputPublication.topics;
        if (topics != null) {
            origPublication.setTopics(topics);
        }
        Collection<String> successTopics = inputPublication.successTopics;
        if (successTopics != null) {
            origPublication.setSuccessTopics(successTopics);
        }
        Collection<String> failureTopics = inputPublication.failureTopics;
        if (failureTopics != null) {
            origPublication.setFailureTopics(failureTopics);
        }
        Collection<IProperty> properties = inputPublication.properties;
        // An empty properties collection is ignored, so the existing properties stay as loaded.
        if (properties != null) {
            if (!properties.isEmpty()) {
                origPublication.setProperties(properties);
            }
        }

        // Validation of the combined publication includes the check that its name equals the path
        // name.
        vdtor.propset(origPublication).topicset(origPublication)
                .same("name", sPublicationName, origPublication.getName())
                .required("name", origPublication.getName()).assertValid();

        // The combined publication is what goes to testPublication.
        return Response.ok(TestStatus.create(relayConn_.testPublication(origPublication))).build();
    }
}
