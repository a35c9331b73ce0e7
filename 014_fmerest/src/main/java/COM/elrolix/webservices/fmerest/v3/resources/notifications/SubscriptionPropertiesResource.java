/*
 * Serves one subscription's properties over REST, letting callers list them, read one, remove or
 * reset one, and set one. The subscription bean and a NotifierAdapter are passed in at
 * construction; SubscriptionsResource.properties builds a new instance for each request that
 * reaches this path. Each change is made to the in-memory bean first. The bean is then checked
 * against the notifier connection, and only if that check passes is the whole subscription written
 * back through the adapter. For workspace subscriptions, PUT first turns raw published-parameter
 * values into typed instances, using the workspace's parameter definitions read through the core
 * connection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.IProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.PublishedParameterProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.StringProperty;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.NotifierAdapter;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.WorkspaceSubscriberUtils;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.examples.SubscriptionExampler;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.RawInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.RawVectorInstance;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This class is a jax-rs resource for a set of subscription properties
 */

@Api(
        value = "",
        description = "Subscription properties"
)

@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
public class SubscriptionPropertiesResource {

    //
    //--------------------------------------------------------------------------
    // constructor(s)
    public SubscriptionPropertiesResource(Subscription subscription, NotifierAdapter adapter) {
        // The parent locator has already resolved this subscription, so no method here checks that
        // the subscription exists. Every change goes to this same object until m_adapter.update
        // sends it to the server.
        m_subscription = subscription;
        m_adapter = adapter;
    }//end constructor

    //--------------------------------------------------------------------------
    // public methods

    @ApiOperation(
            value = "Retrieve all properties",
            notes = "Retrieves a list of all properties of a subscription.",
            response = IProperty.class,
            responseContainer = "List"
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 404, message = "The subscription does not exist.", response = BaseResponseNode.class),
                    @ApiResponse(code = 200, message = "Success.  The properties is rendered in the response body."),
            }
    )

    @GET
    public Response list() {
        // No lookup or filtering happens here; the response body is whatever collection the
        // wrapped subscription returns.
        return Response.ok(m_subscription.getProperties()).build();
    }

    @ApiOperation(
            value = "Retrieve a property",
            notes = "Retrieves a property of a subscription/publication.",
            response = IProperty.class,
            exampleGenerator = SubscriptionExampler.class
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 404, message = "The subscription/publication or property does not exist.", response = BaseResponseNode.class),
                    @ApiResponse(code = 200, message = "Success.  The property is rendered in the response body."),
            }
    )

    @Path("/{property}")
    @GET
    public Response get(
            @ApiParam("Name of the property to retrieve.") @PathParam("property") String sPropertyName
    ) {
        // An unknown property name raises NotFoundException before anything is read, and the
        // message names both the property and the subscription.
        if (!m_subscription.hasProperty(sPropertyName)) {
            throw new NotFoundException(
                    MessageFormat.format("The property \"{0}\" is not valid for \"{1}\"", sPropertyName, m_subscription.getName()),
                    sPropertyName
            );
        }

        // This is reached only after hasProperty returned true, so getProperty is asked only for a
        // name the subscription reports it has.
        return Response.ok(m_subscription.getProperty(sPropertyName)).build();
    }

    @ApiOperation(
            value = "Remove property",
            notes = "Removes a property from a subscription. If the property is required, it is reset to the default value.",
            exampleGenerator = SubscriptionExampler.class
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 404, message = "The subscription or property does not exist.", response = BaseResponseNode.class),
                    @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
                    @ApiResponse(code = 204, message = "Success.  The property was removed. The response body is empty."),
            }
    )

    @Path("/{property}")
    @DELETE
    public Response remove(@ApiParam("Name of the property to remove (may be reset to a default value).") @PathParam("property") String sPropertyName)
            throws FMEServerException {

        // This check runs before the bean is changed, so an unknown name fails without touching
        // the subscription.
        if (!m_subscription.hasProperty(sPropertyName)) {
            throw new NotFoundException(
                    MessageFormat.format("The property \"{0}\" is not valid for \"{1}\"", sPropertyName, m_subscription.getName()),
                    sPropertyName
            );
        }

        // The removal changes only the in-memory bean. If the validation below throws, update is
        // never called and the stored subscription stays as it was.
        m_subscription.removeProperty(sPropertyName);

        // Now that the property has been removed, check to ensure that the
        // subscription is still valid.
        try {
            // Validation runs on the subscription as it is after the removal, so a property whose
            // absence breaks the subscriber's rules is caught here.
            m_subscription.validateSubscriptionSpecificProperties(m_adapter.getNotifierConnection());
        } catch (IllegalParameterException e) {
            // The message is taken from the original exception's response entity, which is cast to
            // BaseResponseNode, and is added to the new message as its reason.
            BaseResponseNode response = (BaseResponseNode)e.getResponse().getEntity();
            // The original exception is replaced by one that names the removed property, with the
            // tag "REPOSITORY" passed as the second argument.
            throw new IllegalParameterException(
                    MessageFormat.format("Removing the property \"{0}\" will cause the subscription to be invalid. Reason: {1}", sPropertyName, response.message),
                    "REPOSITORY"
            );
        }

        // At this point, we are clear to continue with the update
        m_adapter.update(m_subscription);

        // After a successful update the reply is 204 with an empty body.
        return Response.noContent().build();
    }

    @ApiOperation(
            value = "Set property value",
            notes = "Sets the value of a property of a subscription.",
            exampleGenerator = SubscriptionExampler.class
    )
    @ApiResponses(
            value = {
                    @ApiResponse(code = 404, message = "The subscription or property does not exist.", response = BaseResponseNode.class),
                    @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
                    @ApiResponse(code = 204, message = "Success.  The property value was set."),
            }
    )

    @Path("/{property}")
    @PUT
    public Response put(
            @ApiParam("Name of the property to set.") @PathParam("property") String sPropertyName,
            @ApiParam(value = "New property value.", required = true) IProperty sValue,
            @Context Validators vdtor
    ) throws FMEServerException {

        // This is the same existence check as in get and remove, and it comes before any use of
        // the request body.
        if (!m_subscription.hasProperty(sPropertyName)) {
            throw new NotFoundException(
                    MessageFormat.format("The property \"{0}\" is not valid for \"{1}\"", sPropertyName, m_subscription.getName()),
                    sPropertyName
            );
        }

        // The name in the body must match the URI name, ignoring case. For example, a URI name
        // "pub_params" with a body name "PUB_PARAMS" passes, while a body name "WORKSPACE" is
        // rejected.
        if (!sPropertyName.equalsIgnoreCase(sValue.getName())) {
            throw new IllegalParameterException(
                    MessageFormat.format("The property name \"{0}\" in request body does not match property name \"{1}\" in URI", sValue.getName(), sPropertyName),
                    sPropertyName
            );
        }

        // The subscriber name is compared to "workspace" ignoring case. For any other subscriber,
        // the body value is stored exactly as it was deserialized.
        if (m_subscription.getSubscriberName().equalsIgnoreCase("workspace")) {
            // The "PUB_PARAMS" property is a special case, because it is represented as a
            // separate bean class in the case of a workspace subscription
            transformPubParamProperties(sValue);
        }

        // The value stored here comes after any transformation, so for a workspace PUB_PARAMS it
        // is the list of typed instances. If the validation on the next line throws, the bean has
        // already changed but update is not reached.
        m_subscription.setProperty(sPropertyName, sValue.getValueObject());
        // OK. We've put this property in place. Let's assume it's good. Let's
        // see if it makes the subscription invalid.
        m_subscription.validateSubscriptionSpecificProperties(m_adapter.getNotifierConnection());

        // At this point, we are clear to continue with the update
        m_adapter.update(m_subscription);

        // A successful set replies with 204 and no body.
        return Response.noContent().build();
    }

    //--------------------------------------------------------------------------
    // private methods

    private void transformPubParamProperties(IProperty property) throws FMEServerException {
        // Only the PUB_PARAMS property is converted; every other property returns here unchanged.
        if (!property.getName().equalsIgnoreCase("PUB_PARAMS"))
            return;

        // A body named PUB_PARAMS is assumed to have been deserialized as a
        // PublishedParameterProperty, because the cast depends on it.
        Collection<IInstance> pubParamProps = ((PublishedParameterProperty)property).getValue();

        // An empty list is stored as it is, and no repository or workspace lookup is made.
        if (pubParamProps.isEmpty()) {
            return;
        }

        // The workspace and repository names come from the properties already stored on the
        // subscription, not from the request. Both must therefore be set as StringProperty values
        // before PUB_PARAMS can be converted.
        String workspaceName = ((StringProperty)m_subscription.getProperty("WORKSPACE")).getValue();
        String repositoryName = ((StringProperty)m_subscription.getProperty("REPOSITORY")).getValue();

        // This fetches the published parameter definitions of the workspace through the core
        // connection; each incoming value is matched against them by name.
        List<IFMEParameter> params = WorkspaceSubscriberUtils.getParameterList(
                m_adapter.getCoreConnection(),
                repositoryName,
                workspaceName
        );

        // A null result means the definitions could not be retrieved. The request then fails,
        // tagged "PUB_PARAMS", and the subscription is left unchanged.
        if (params == null) {
            throw new IllegalParameterException(
                    MessageFormat.format("Unable to look up published parameter information for workspace \"{0}\" in repository \"{1}\"", workspaceName, repositoryName),
                    "PUB_PARAMS"
            );
        }

        // Converted instances are collected in a separate list and only written back to the
        // property once the loop ends.
        Collection<IInstance> newInstances = new ArrayList<IInstance>();


        // The instances are converted in order. A parameter that cannot be found throws at once,
        // so none of the earlier conversions are applied.
        for (IInstance pubParamProp : pubParamProps) {
            String paramName = pubParamProp.getName();
            Object paramValue;

            // Only raw scalar and raw vector instances carry a value that can be converted. For
            // example, with [raw A, raw B, other C, raw D], A and B are converted and the loop
            // stops at C, so D is never reached.
            if (pubParamProp instanceof RawInstance) {
                paramValue = ((RawInstance)pubParamProp).getValue();
            } else if (pubParamProp instanceof RawVectorInstance) {
                paramValue = ((RawVectorInstance)pubParamProp).getValue();
            } else {
                // This is "unexpected", but just bail out of the loop and
                // keep what has been converted so far
                break;
            }

            // The parameter is looked up by the name carried in the incoming instance.
            IFMEParameter paramInfo = WorkspaceSubscriberUtils.lookupParameter(params, paramName);

            if (paramInfo == null) {
                throw new IllegalParameterException(
                        MessageFormat.format("Unable to look up published parameter information for parameter \"{0}\"", paramName),
                        "PUB_PARAMS"
                );
            }

            // The raw value and its definition are combined into a typed instance for this
            // parameter.
            IInstance newInstance = WorkspaceSubscriberUtils.createParameterInstance(paramName, paramValue, paramInfo);
            newInstances.add(newInstance);
        }

        // If nothing was converted, for example because the first instance had some other type,
        // the property keeps its original list.
        if (!newInstances.isEmpty()) {
            ((PublishedParameterProperty)property).setValue(newInstances);
        }
    }



    //--------------------------------------------------------------------------
    // data members
    private Subscription m_subscription;
    // Built by the parent locator over the same notifier and core connections as
    // SubscriptionsResource, and used here for validation, lookups and the final update.
    private NotifierAdapter m_adapter;
//end class SubscriptionPropertiesResource
}
