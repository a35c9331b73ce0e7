package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.fmeserver.api.notification.IFMESubscriptionStatus;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.WorkspaceSubscriberUtils;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.AbstractTMDirectives;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Represents an object model that describes generic subscriptions to subscribe communications
 * sources with FME topics.
 */
@Marshal(name = "subscription")
public class Subscription extends AbstractPublicationSubscription
{

    //=========== Instance data ===================================================================

    /** An object wrapper for an externally defined FME subscription on/from the FME server core. */
    protected IFMESubscription original;


    //======== Constructor ========================================================================

    /**
     * Constructs an empty subscription object model.
     */
    public Subscription(TTLTempStoreManager storeman)
    {
        // No core object is wrapped here. getOriginal throws until createIFMEConfiguration has
        // run.
        super(storeman);
    }


    /**
     * Constructs a subscription object model from its name, subscriber name, topics and properties.
     * 
     * @param storeman the temporary storage manager that caches and retrieves blobs
     * @param name the name of the subscription
     * @param subscrName the name of the subscriber used by the subscription
     * @param wtopics a list of topics that the subscription will subscribe to
     * @param stopics a list of topics that the subscription will publish to when a subscriber is successful
     * @param ftopics a list of topics that the subscription will publish to when a subscriber fails
     * @param valueMap a map that defines the subscriber properties as key values
     */
    private Subscription(TTLTempStoreManager storeman, String name,
        String subscrName, Collection<String> wtopics, Collection<String> stopics,
        Collection<String> ftopics, Map<String, Object> valueMap)
    {
        // The subscriber name is passed as the type. getSubscriberName and getType read the same
        // value.
        super(storeman, valueMap, subscrName);
        setName(name);
        // Each topic list is copied into a new ArrayList, so later changes to the passed
        // collections do not reach this object.
        setTopics(new ArrayList<String>(wtopics));
        setSuccessTopics(new ArrayList<String>(stopics));
        setFailureTopics(new ArrayList<String>(ftopics));
    }


    /**
     * Constructs a wrapper for an externally defined FME subscription on/from the FME server core.
     * 
     * @param coreConn the current connection to core,
     *            used to retrieve pub param information for a subscription
     * @param storeman the temporary storage manager that caches and retrieves blobs
     * @param config the externally defined FME subscription
     */
    protected Subscription(CoreConnection coreConn, TTLTempStoreManager storeman, IFMESubscription config)
    {
        // The delegated constructor runs first and fills the property map from FMESUBSCRIBERDATA.
        // The workspace extraction below then adds its entries to that map.
        this(storeman, config.getName(), config.getSubscriberName(),
            new FilteredCollection<String, String>(config.getAssignedTopics())
            {
                @Override
                protected String form(String object)
                {
                    // Creates a distinct String with the same characters as the topic from core.
                    return new String(object);
                }
            },
            new FilteredCollection<String, String>(config.getTopicsToNotifyOnSuccess())
            {
                @Override
                protected String form(String object)
                {
                    return new String(object);
                }
            },
            new FilteredCollection<String, String>(config.getTopicsToNotifyOnFailure())
            {
                @Override
                protected String form(String object)
                {
                    return new String(object);
                }
            },
            createMap(config.getSubscriberName(), config.getPropertyAccessor(), "FMESUBSCRIBERDATA"));
        // Only a subscriber named "workspace", in any letter case, gets the PUB_PARAMS and
        // TM_DIRECTIVES entries.
        if (config.getSubscriberName().equalsIgnoreCase("workspace"))
        {
            extractPubParamProperties(coreConn, config.getPropertyAccessor(), "FMEPUBPARAMDATA");
            extractTMDirectiveProperties(config.getPropertyAccessor(), "FMETMDIRECTIVES");
        }
        // Set last. getOriginal returns this config for every subscription built from core.
        original = config;
    }


    /**
     * Extracts the parameter properties from the raw properties of the subscription.
     * The raw properties will hold info about the parameters as strings and this method
     * will convert these to parameter/instances
     * 
     * @param coreConn the current core connection used to retrieve information for a workspace
     * @param propacc the raw properties of the subscription
     * @param propCategory the properties category holding the parameters
     */
    private void extractPubParamProperties(CoreConnection coreConn, IFMEPropertyAccessor propacc, String propCategory)
    {
        /* If there are no properties defined, there is nothing to extract */
        if (propacc == null)
        {
            return;
        }

        // Workspace and repository names always come from FMESUBSCRIBERDATA, whatever category is
        // passed in.
        String workspaceName = propacc.getProperty("FMESUBSCRIBERDATA", "WORKSPACE");
        String repositoryName = propacc.getProperty("FMESUBSCRIBERDATA", "REPOSITORY");

        List<IFMEParameter> pubParams =
            WorkspaceSubscriberUtils.getParameterList(coreConn, repositoryName, workspaceName);
        if (pubParams == null)
        {
            // Stores an empty list rather than leaving the key out. createIFMEConfiguration then
            // writes no pub params.
            props_.put("PUB_PARAMS", new ArrayList<IInstance>());
            return;
        }

        /* The new params collection */
        Collection<IInstance> params = new ArrayList<IInstance>();

        /* Determine appropriate params from the properties of the category */
        for (IFMEProperty prop : propacc.getAllPropertyObjects(propCategory))
        {
            /*
             * Find the parameter info from the passed in info for the workspace
             * which may not contain the param depending if the workspace has been deleted for example
             */
            IFMEParameter paramInfo = WorkspaceSubscriberUtils.lookupParameter(pubParams, prop.getName());
            // A property with no matching workspace parameter is dropped silently, not reported.
            if (paramInfo == null)
            {
                continue;
            }

            /* Create the instance and set it the value from the property */
            IInstance pubParamInstance = ParameterFactory.createInstance(paramInfo);
            // Keeps the stored string as the raw value. createIFMEConfiguration writes it back
            // with getRawValue.
            pubParamInstance.setRawValue(prop.getValue());

            params.add(pubParamInstance);
        }

        /* Store the param info into our property map under some new key */
        props_.put("PUB_PARAMS", params);
    }


    /**
     * Extracts the TMDirectives from the raw properties of the subscription.
     * The raw properties will hold info about the TMDirectives as strings and this method
     * will convert these to TMDirectives
     * 
     * @param propacc the raw properties of the subscription
     * @param propCategory the properties category holding the TMDirectives
     */
    private void extractTMDirectiveProperties(IFMEPropertyAccessor propacc, String propCategory)
    {
        /* If there are no properties defined, there is nothing to extract */
        if (propacc == null)
        {
            return;
        }

        // Created even when the category has no properties. With an accessor present,
        // TM_DIRECTIVES is therefore always set.
        TMDirectives tmDirectives = new TMDirectives();

        /* Determine appropriate TMDirectives from the properties of the category */
        for (IFMEProperty prop : propacc.getAllPropertyObjects(propCategory))
        {
            tmDirectives.set(prop.getName(), prop.getValue());
        }

        /* Store the TMDirectives into our property map under some new key */
        props_.put("TM_DIRECTIVES", tmDirectives);
    }


    /**
     * Returns unwrapped IFMESubscription object.
     * Used to pass through to core.
     *
     * @return the unwrapped IFMESubscription if this is a wrapped object.
     * @throws IllegalStateException if this is not a wrapped object.
     */
    @Hide
    public IFMESubscription getOriginal()
    {
        // Only set by the core-wrapping constructor or by createIFMEConfiguration.
        if (original == null)
        {
            throw new IllegalStateException("Object is not a wrapper of an original object");
        }

        return original;
    }


    /** {@inheritDoc} */
    @Override
    protected void cloakPasswords(NotifierConnection manager) throws FMEServerException
    {
        super.cloakPasswords(manager);
    }


    /**
     * Returns the name of the communication protocol, subscriber name used for the subscription.
     * 
     * @return the name of the communication protocol, subscriber name used for the subscription
     * @see #getType()
     */
    @ApiModelProperty(value = "The communication protocol used for the subscription", required = true)
    public String getSubscriberName()
    {
        // Subscriber name and type are one stored value under two names.
        return super.getType();
    }


    /**
     * Sets the name of the communication protocol, subscriber name used for the subscription.
     * 
     * @param type the name of the communication protocol, subscriber name, used for the subscription
     * @see #setType(String)
     */
    public void setSubscriberName(String type)
    {
        super.setType(type);
    }


    /**
     * Wraps an IFMESubscription object if it exists.
     * A null object returns an null object.
     * 
     * @param coreConn the current connection to core,
     *            used to retrieve pub param information for a subscription
     * @param config the object to wrap.
     * @param storeman the temporary storage manager that caches and retrieves blobs
     * @return the wrapped object or null
     */
    public static Subscription create(CoreConnection coreConn, IFMESubscription config, TTLTempStoreManager storeman)
    {
        return (config == null) ? null : new Subscription(coreConn, storeman, config);
    }


    /**
     * Creates an IFMESubscription configuration from the 'state' of this object.
     * This method takes the lightweight properties that define this object, and creates an
     * IFMESubscription with equivalent state.
     *
     * @param notifman an instance of the IFMENotificationManager, the core access point for notifications
     * @return the generated IFMESubscription
     * @throws FMEServerException if an error occurs creating the subscription
     */
    public IFMESubscription createIFMEConfiguration(IFMENotificationManager notifman) throws FMEServerException
    {
        /* Create an instance in core (this may fail if subscriberName is not valid from core) */
        IFMESubscription conf =
            notifman.createSubscription(getName(), getType(), new ArrayList<String>(getTopics()));

        /* Copy the topics and properties */
        conf.setTopicsToNotifyOnFailure(new ArrayList<String>(getFailureTopics()));
        conf.setTopicsToNotifyOnSuccess(new ArrayList<String>(getSuccessTopics()));
        // Looked up by type. If no subscriber exists, the core subscription keeps its topics but
        // no properties are copied.
        IFMESubscriber subscr = notifman.getSubscriber(getType());
        if (subscr != null)
        {
            IFMEPropertyAccessor paSrc = subscr.getPropertyAccessor();
            IFMEPropertyAccessor paDest = conf.getPropertyAccessor();

            /* Copy the Subscriber's schema properties over to the new Subscription's data properties */
            copyProperties(paSrc, "FMESUBSCRIBERSCHEMA", paDest, "FMESUBSCRIBERDATA");

            /* If the subscriber is Workspace, copy the PubParams/TMD as well */
            if (subscr.getName().equalsIgnoreCase("workspace"))
            {
                /* Remove existing */
                paDest.removeProperty("FMESUBSCRIBERDATA", "PUB_PARAMS");
                // Both keys are removed from FMESUBSCRIBERDATA. Their values are written below
                // under FMEPUBPARAMDATA and FMETMDIRECTIVES.
                paDest.removeProperty("FMESUBSCRIBERDATA", "TM_DIRECTIVES");

                /* Add new property if valid */
                @SuppressWarnings("unchecked")
                Collection<IInstance> pubParamProps = (Collection<IInstance>)props_.get("PUB_PARAMS");
                // Null when nothing was ever stored under PUB_PARAMS. An empty list writes
                // nothing.
                if (pubParamProps != null)
                {
                    for (IInstance param : pubParamProps)
                    {
                        String name = param.getName();
                        paDest.setProperty("FMEPUBPARAMDATA", name, param.getRawValue());
                    }
                }

                /* Add new properties if valid */
                TMDirectives tmDirectives = (TMDirectives)props_.get("TM_DIRECTIVES");
                if (tmDirectives != null)
                {
                    // Only names in AbstractTMDirectives.NAMES are written. Null values are
                    // skipped, and the rest are stored as their toString form.
                    for (String keyName : AbstractTMDirectives.NAMES)
                    {
                        Object value = tmDirectives.get(keyName);
                        if (value != null)
                        {
                            paDest.setProperty("FMETMDIRECTIVES", keyName, value.toString());
                        }
                    }
                }
            }
        }
        // From here on getOriginal returns the new core subscription.
        original = conf;
        return conf;
    }


    /**
     * Wraps an IFMESubscription object if it exists.
     * A null object returns an null object.
     * <p>
     * Any "secret password" properties are cloaked/hidden.
     * 
     * @param coreConn the current connection to core,
     *            used to retrieve pub param information for a subscription
     * @param storeman the temporary storage manager that caches and retrieves blobs
     * @param manager the notifier used to retrieve definitions
     * @param config the object to wrap.
     * @return the wrapped and cloaked object or null
     * @throws FMEServerException if an error occurs getting properties or notifier
     */
    public static Subscription cloaked(CoreConnection coreConn, TTLTempStoreManager storeman, NotifierConnection manager,
        IFMESubscription config) throws FMEServerException
    {
        if (config != null)
        {
            // Cloaks right after wrapping, so no caller gets an uncloaked copy. A null config
            // gives null.
            Subscription subscr = new Subscription(coreConn, storeman, config);
            subscr.cloakPasswords(manager);
            return subscr;
        }
        return null;
    }


    /**
     * Cloaks/hides any "secret password" properties of this subscription.
     *
     * @param manager the notifier used to retrieve definitions
     * @throws FMEServerException if an error occurs getting properties or notifier
     */
    public void cloak(NotifierConnection manager) throws FMEServerException
    {
        // Same cloaking as cloakPasswords, exposed publicly for an object already built.
        super.cloakPasswords(manager);
    }

    /**
     * Validates that all of the provided subscription specific properties are valid, if they exist.
     * 
     * @throws FMEServerException if an error occurs validating and supplied subscriber specific properties or notifier
     */
    public void validateSubscriptionSpecificProperties(NotifierConnection notifierConn)
        throws FMEServerException
    {
        // Only workspace subscriptions are tested against the notifier. Other types, or a type
        // with no subscriber, pass without a check.
        IFMESubscriber subscr = notifierConn.getSubscriber(this.getType());
        if (subscr != null && subscr.getName().equalsIgnoreCase("workspace"))
        {
            IFMESubscriptionStatus status = notifierConn.testSubscription(this);
            if (!status.isSuccess())
            {
                // The status message is reported as a fault in "properties".
                throw new IllegalParameterException(status.getStatusMsg(), "properties");
            }
        }
    }
}
