/*
 * Runs trial executions of subscription and publication settings and returns each outcome as JSON,
 * wrapped in a TestStatus. Two endpoints test a full definition taken from the request body. The
 * other two load an existing definition by name, overlay only the fields the caller supplied, and
 * test the combined result. Subscriptions go through the notifier connection and
 * NotifierValidators, publications through the relayer connection and RelayerValidators. In every
 * path validation runs before the test call, and no method here saves the overlaid copy back.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api( value = "", description = "Test" )
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
public class TestResource
{
    /**
     * Loads stored subscription configurations by name and runs subscription tests.
     */
    @Context
    private NotifierConnection notifConn_;

    /**
     * Publication counterpart of the notifier connection: loads stored publication configurations
     * and runs publication tests.
     */
    @Context
    private RelayerConnection relayConn_;

    /**
     * Passed to Subscription.create and Publication.create together with the loaded configuration.
     */
    @Context
    private TempStoreManager storeman_;

    /**
     * Used only when rebuilding a Subscription from stored configuration; Publication.create takes
     * no core connection.
     */
    @Context
    private CoreConnection coreConn_;

    @ApiOperation( value = "Test subscription definition",
                   notes = "Performs a test on a subscription definition to see if it works",
                   response = TestStatus.class, exampleGenerator = SubscriptionExampler.class )
    @ApiResponses(
        {
          @ApiResponse( code = 422,
                        message = "Some or all of the input parameters are invalid or some of the topics specified do not exist.",
                        response = ValidationResponseNode.class ),
          @ApiResponse( code = 200, message = "The subscription test result is rendered in the response body." )
        } )
    @POST
    @Path( "/subscriptions" )
    public Response testSubscriptionDefinition(
        @ApiParam( required = true,
                   value = "The definition of the subscription." )
        Subscription subscription,
        @Context NotifierValidators vdtor )
        throws FMEServerException
    {
        // Checks the body's properties and topics in one chain; assertValid is where an invalid
        // definition ends the request, before the notifier is contacted.
        vdtor.propset( subscription ).topicset( subscription ).assertValid();
        // The raw result of the notifier test is converted by TestStatus.create and returned with
        // status 200.
        return Response.ok( TestStatus.create( notifConn_.testSubscription( subscription ) ) ).build();
    }

    @ApiOperation( value = "Test subscription",
                   notes = "Performs a test on an existing subscription to see if it works.  The settings provided in the request body will override the settings in the existing subscription. "
                       + "Not all fields in the request body subscription definition are required; only supply the fields to override.  If the subscriberName changed, then the properties of the existing subscription "
                       + "will be replaced with the properties in the request body subscription definition.  If the subscriberName remains the same, then the properties of the existing subscription "
                       + "will be merged and overridden with the properties in the request body subscription definition.",
                   response = TestStatus.class, exampleGenerator = SubscriptionExampler.class )
    @ApiResponses(
        {
          @ApiResponse( code = 422,
                        message = "Some or all of the input parameters are invalid or some of the topics specified do not exist.",
                        response = ValidationResponseNode.class ),
          @ApiResponse( code = 404, message = "The subscription does not exist.",
                        response = BaseResponseNode.class ),
          @ApiResponse( code = 200, message = "The subscription test result is rendered in the response body." )
        } )
    @POST
    @Path( "/subscriptions/{subscription}" )
    public Response testSubscription( @PathParam( "subscription" ) String sSubscriptionName,
        @ApiParam( required = true,
                   value = "Definition of fields to override in the existing subscription. Not all fields are required; only supply the fields to override." )
        OptionalSubscription inputSubscription, @Context NotifierValidators vdtor )
        throws FMEServerException
    {
        // The stored configuration is turned into a full Subscription bean, which then receives
        // the caller's overrides; the null check below turns a missing result into a 404.
        Subscription origSubscription = Subscription.create( coreConn_,
            notifConn_.getConfiguration( sSubscriptionName ), storeman_ );
        if( origSubscription == null )
        {
            throw new NotFoundException( MessageFormat.format( "The subscription \"{0}\" does not exist", sSubscriptionName ),
                sSubscriptionName );
        }

        // replace the properties if the new subscriber name differs from the original.
        if( inputSubscription.subscriberName != null && !inputSubscription.subscriberName.equalsIgnoreCase(
            origSubscription.getSubscriberName() ) )
        {
            // The comparison ignores case: with a stored subscriber "email", an input of "Email"
            // falls to merge, while "sns" selects replace; a null subscriberName also merges. The
            // mode is set before any field is copied, so it is already in place when setProperties
            // runs further down.
            origSubscription.configurePropertyUpdateMode( AbstractPublicationSubscription.UpdateMode.replace );
        }
        else
        {
            // Otherwise, merge the input properties with the original
            origSubscription.configurePropertyUpdateMode( AbstractPublicationSubscription.UpdateMode.merge );
        }
        // copy over input fields
        if( inputSubscription.subscriberName != null )
        {
            // Copied only after the mode decision, because the comparison above needs the stored
            // name; setting it first would make the names always match and force merge.
            origSubscription.setSubscriberName( inputSubscription.subscriberName );
        }

        Collection<String> topics = inputSubscription.topics;
        if( topics != null )
        {
            // A null list leaves the stored topics alone, but an empty list is non-null and
            // replaces them with nothing; the same holds for the success and failure topics below.
            origSubscription.setTopics( topics );
        }

        Collection<String> successTopics = inputSubscription.successTopics;
        if( successTopics != null )
        {
            origSubscription.setSuccessTopics( successTopics );
        }

        Collection<String> failureTopics = inputSubscription.failureTopics;
        if( failureTopics != null )
        {
            origSubscription.setFailureTopics( failureTopics );
        }

        Collection<IProperty> properties = inputSubscription.properties;
        // Unlike the topic lists, an empty properties collection is treated like a missing one, so
        // a caller cannot clear properties by sending an empty list.
        if( properties != null && !properties.isEmpty() )
        {
            origSubscription.setProperties( properties );
        }

        // Validation runs on the merged bean rather than the raw input, so stored values count
        // toward validity; it also compares the path name with the bean's name under the "name"
        // field and requires that name to be present.
        vdtor.propset( origSubscription ).topicset( origSubscription ).same( "name", sSubscriptionName,
            origSubscription.getName() ).required( "name", origSubscription.getName() ).assertValid();
        // Only the in-memory merged copy is tested; this method does not update the stored
        // subscription.
        return Response.ok( TestStatus.create( notifConn_.testSubscription( origSubscription ) ) ).build();
    }

    @ApiOperation( value = "Test publication definition",
                   notes = "Performs a test on a publication definition to see if it works",
                   response = TestStatus.class, exampleGenerator = PublicationExampler.class )
    @ApiResponses(
        {
          @ApiResponse( code = 422,
                        message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.",
                        response = ValidationResponseNode.class ),
          @ApiResponse( code = 200, message = "The publication test result is rendered in the response body." )
        } )
    @POST
    @Path( "/publications" )
    public Response testPublicationDefinition(
        @ApiParam( required = true, value = "Definition of the publication." )
        Publication publication,
        @Context RelayerValidators vdtor )
        throws FMEServerException
    {
        // Same check as for subscriptions, but through RelayerValidators, before the relayer is
        // asked to test.
        vdtor.propset( publication ).topicset( publication ).assertValid();
        // The relayer's test result is wrapped in TestStatus and returned with 200.
        return Response.ok( TestStatus.create( relayConn_.testPublication( publication ) ) ).build();
    }

    @ApiOperation( value = "Test publication",
                   notes = "Performs a test on an existing publication to see if it works.  The settings provided in the request body override the settings in the existing publication. "
                       + "Not all fields in the request body publication definition are required; only supply the fields to override.  If the publisherName changed, then the properties of the existing publication "
                       + "will be replaced with the properties in the request body publication definition.  If the publisherName remains the same, then the properties of the existing publication "
                       + "will be merged and overridden with the properties in the request body publication definition.",
                   response = TestStatus.class, exampleGenerator = PublicationExampler.class )
    @ApiResponses(
        {
          @ApiResponse( code = 422,
                        message = "Some or all of the input parameters are invalid, or some of the topics specified do not exist.",
                        response = ValidationResponseNode.class ),
          @ApiResponse( code = 404, message = "The publication does not exist.",
                        response = BaseResponseNode.class ),
          @ApiResponse( code = 200, message = "The publication test result is rendered in the response body." )
        } )
    @POST
    @Path( "/publications/{publication}" )
    public Response test( @PathParam( "publication" ) String sPublicationName,
        @ApiParam( required = true,
                   value = "Definition of fields to override in the existing publication. Not all fields are required; only supply the fields to override." )
        OptionalPublication inputPublication, @Context RelayerValidators vdtor )
        throws FMEServerException
    {
        // Built from the relayer's stored configuration and the temp store only, with no core
        // connection, unlike the subscription path.
        Publication origPublication = Publication.create( relayConn_.getConfiguration( sPublicationName ), storeman_ );

        // A null bean is reported as 404 with the requested publication name.
        if( origPublication == null )
        {
            throw new NotFoundException( MessageFormat.format( "The publication \"{0}\" does not exist", sPublicationName ),
                sPublicationName );
        }

        // replace the properties if the new publisher name differs from the original.
        if( inputPublication.publisherName != null && !inputPublication.publisherName.equalsIgnoreCase(
            origPublication.getPublisherName() ) )
        {
            // Same case-insensitive rule as for subscriptions: a stored publisher "alpha" with
            // input "Alpha" merges, "beta" replaces, and a null publisherName merges.
            origPublication.configurePropertyUpdateMode( AbstractPublicationSubscription.UpdateMode.replace );
        }
        else
        {
            // Otherwise, merge the input properties with the original
            origPublication.configurePropertyUpdateMode( AbstractPublicationSubscription.UpdateMode.merge );
        }
        // copy over input fields
        if( inputPublication.publisherName != null )
        {
            // Must follow the mode choice above, which reads the stored publisher name.
            origPublication.setPublisherName( inputPublication.publisherName );
        }

        Collection<String> topics = inputPublication.topics;
        if( topics != null )
        {
            // Null keeps the stored topics, while an empty list clears them; the success and
            // failure topics below follow the same rule.
            origPublication.setTopics( topics );
        }

        Collection<String> successTopics = inputPublication.successTopics;
        if( successTopics != null )
        {
            origPublication.setSuccessTopics( successTopics );
        }

        Collection<String> failureTopics = inputPublication.failureTopics;
        if( failureTopics != null )
        {
            origPublication.setFailureTopics( failureTopics );
        }

        Collection<IProperty> properties = inputPublication.properties;
        // Empty properties are ignored, as for subscriptions.
        if( properties != null && !properties.isEmpty() )
        {
            origPublication.setProperties( properties );
        }

        // Checks the merged publication before the relayer test, including that its name matches
        // the path name and is present.
        vdtor.propset( origPublication ).topicset( origPublication ).same( "name", sPublicationName,
            origPublication.getName() ).required( "name", origPublication.getName() ).assertValid();
        // Tests the overlaid copy only; nothing here writes it back to the relayer.
        return Response.ok( TestStatus.create( relayConn_.testPublication( origPublication ) ) ).build();
    }
}
