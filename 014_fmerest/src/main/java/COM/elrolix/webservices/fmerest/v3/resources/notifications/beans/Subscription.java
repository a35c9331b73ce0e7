/*
 * Wraps a notification subscription from the server API as a marshalable bean and converts it in
 * both directions. The config constructor copies the name, subscriber type, topic lists and
 * subscriber data. For a "workspace" subscriber it also pulls published-parameter values and
 * transformation directives into props_. createIFMEConfiguration reverses this: it asks the
 * notification manager for a new API subscription and writes those values back into its property
 * categories. Both paths record the API object in original, which getOriginal requires.
 */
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
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.business.WorkspaceSubscriberUtils;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.AbstractTMDirectives;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@Marshal(name = "subscription")
public class Subscription extends AbstractPublicationSubscription
{
	/** Wrapped instance of corresponding FME Server API object.
    Allows lookup of corresponding API object in collaborators. */
	protected IFMESubscription original;

	public Subscription(TempStoreManager storeman)
	{
		super(storeman);
	}

	/**
	 * Each topic collection is copied into a fresh ArrayList, so later changes to the bean's lists
	 * do not reach the source collections.
	 */
	private Subscription(TempStoreManager storeman,
                         String name,
                         String type,
                         Collection<String> topics,
                         Collection<String> stopics,
                         Collection<String> ftopics,
                         Map<String,Object> map)
	{
		super(storeman, map, type);

		setName(name);
		setTopics(new ArrayList<String>(topics));
		setSuccessTopics(new ArrayList<String>(stopics));
		setFailureTopics(new ArrayList<String>(ftopics));
	}

	@SuppressWarnings("serial")
	protected Subscription(CoreConnection coreConn, TempStoreManager storeman, IFMESubscription config)
	{
		// Each FilteredCollection's form returns its element unchanged, so topics pass through as
		// the same strings.
		this(storeman,
		     config.getName(),
		     config.getSubscriberName(),
		     new FilteredCollection<String,String>(config.getAssignedTopics()) {
		         @Override
		         protected String form(String object)
		         {
		             return object;
		         } },
		     new FilteredCollection<String,String>(config.getTopicsToNotifyOnSuccess()) {
		         @Override
		         protected String form(String object)
		         {
		             return object;
		         } },
		     new FilteredCollection<String,String>(config.getTopicsToNotifyOnFailure()) {
		         @Override
		         protected String form(String object)
		         {
		             return object;
		         } },
		     createMap(config.getSubscriberName(),
		               config.getPropertyAccessor(),
		               "FMESUBSCRIBERDATA"));
		
		// The subscriber name is matched ignoring case, so "Workspace" also gets the
		// published-parameter and directive extraction.
		if (config.getSubscriberName().equalsIgnoreCase("workspace"))
		{
			extractPubParamProperties(coreConn, config.getPropertyAccessor(), "FMEPUBPARAMDATA");			
			extractTMDirectiveProperties(config.getPropertyAccessor(), "FMETMDIRECTIVES");
		}
		
		// Set last, after all extraction, so getOriginal works on any bean this constructor
		// returns.
		original = config;
	}

	/**
	 * Stores under "PUB_PARAMS" one parameter instance for each property in propCategory whose
	 * name the workspace defines, with the property value as its raw value. Example: properties A
	 * and B, with a workspace that defines only A, give a list holding just A. With no property
	 * accessor nothing is stored, and createIFMEConfiguration then writes no parameters.
	 */
	private void extractPubParamProperties(CoreConnection coreConn, IFMEPropertyAccessor propacc, String propCategory)
	{
		if (propacc == null)
			return;

		// The workspace and repository come from the subscriber data category, not from
		// propCategory.
		final String workspaceName = propacc.getProperty("FMESUBSCRIBERDATA",
                                                         "WORKSPACE");

		final String repositoryName = propacc.getProperty("FMESUBSCRIBERDATA",
                                                          "REPOSITORY");

		List<IFMEParameter> pubParams = WorkspaceSubscriberUtils.getParameterList(coreConn, repositoryName, workspaceName);
		
		// A null list means the workspace could not be found; an empty list is still stored so the
		// key is present.
		if (pubParams == null)
		{
			props_.put("PUB_PARAMS", new ArrayList<IInstance>()); // This is a legit case where we cant find the corresponding workspace
			return;
		}		
		
		Collection<IInstance> params = new ArrayList<IInstance>();
		
        for (IFMEProperty prop : propacc.getAllPropertyObjects(propCategory))
        {
        	IFMEParameter paramInfo = WorkspaceSubscriberUtils.lookupParameter(pubParams, prop.getName());
	        // Properties without a matching workspace parameter are dropped.
	        if (paramInfo == null)
	        	continue;
	        
        	IInstance pubParamInstance = ParameterFactory.createInstance(paramInfo);
        	pubParamInstance.setRawValue(prop.getValue());
        	params.add(pubParamInstance);
        }
        
        props_.put("PUB_PARAMS", params); 
	}

	/**
	 * Copies every property of propCategory into a TMDirectives stored under "TM_DIRECTIVES"; a
	 * null value leaves that name unset because TMDirectives.set removes it.
	 */
	private void extractTMDirectiveProperties(IFMEPropertyAccessor propacc, String propCategory)
	{
		if (propacc == null)
			return;

		TMDirectives tmDirectives = new TMDirectives();
				
		for (IFMEProperty prop : propacc.getAllPropertyObjects(propCategory))
			tmDirectives.set(prop.getName(), prop.getValue());
		
        props_.put("TM_DIRECTIVES", tmDirectives);
	}

	
	/** Get wrapped instance of corresponding FME Server API object.
	    @exception IllegalStateException  no original object is wrapped */
	@Hide
	public IFMESubscription getOriginal()
	{
		if (original == null)
			throw new IllegalStateException("Object is not a wrapper of an original object");

		return original;
	}

	/** Cloaks all passwords within the object. */
	@Override
	protected void cloakPasswords(NotifierConnection manager) throws FMEServerException
	{
		super.cloakPasswords(manager);
	}

	/**
	 * The subscriber name is the same value as the inherited type; these two accessors only rename
	 * it.
	 */
	@ApiModelProperty(value = "The communication protocol used for the subscription", required = true)
	public String getSubscriberName()
	{
		return super.getType();
	}

	public void setSubscriberName(String type)
	{
		super.setType(type);
	}

	/**
	 * A null config gives null rather than an exception.
	 */
	public static Subscription create(CoreConnection coreConn, IFMESubscription config, TempStoreManager storeman)
	{
		return (config == null) ? null : new Subscription(coreConn, storeman, config);
	}

	/**
	 * Builds a new API subscription from this bean's name, type and topics, copying each topic
	 * list into a new ArrayList. When the manager knows the subscriber, its schema properties are
	 * copied into the subscriber data category. For a workspace subscriber, the stored parameters
	 * and directives are also written to their own categories. The result becomes original before
	 * it is returned.
	 */
	public IFMESubscription createIFMEConfiguration(IFMENotificationManager notifman) throws FMEServerException
	{
		// Create the IFMESubscription via the factory method:
		IFMESubscription conf = notifman.createSubscription(getName(),
		                                                    getType(),
		                                                    new ArrayList<String>(getTopics()));

		conf.setTopicsToNotifyOnFailure(new ArrayList<String>(getFailureTopics()));
		conf.setTopicsToNotifyOnSuccess(new ArrayList<String>(getSuccessTopics()));

		// Set any subscriber properties into the config from user:
		IFMESubscriber subscr = notifman.getSubscriber(getType());
		// With an unknown subscriber type no properties are copied, and the config carries only
		// the name, type and topics.
		if (subscr != null)
		{			
			// Copy any properties from the subscr to the conf:
			IFMEPropertyAccessor paSrc = subscr.getPropertyAccessor();
			IFMEPropertyAccessor paDest = conf.getPropertyAccessor();
			copyProperties(paSrc, "FMESUBSCRIBERSCHEMA", paDest, "FMESUBSCRIBERDATA");

			if (subscr.getName().equalsIgnoreCase("workspace"))
			{
				// These two names are the keys used in props_; removing them keeps them out of the
				// subscriber data category, since their values are written to their own categories
				// below.
				paDest.removeProperty("FMESUBSCRIBERDATA", "PUB_PARAMS");
				paDest.removeProperty("FMESUBSCRIBERDATA", "TM_DIRECTIVES");
				
				@SuppressWarnings("unchecked")
				Collection<IInstance> pubParamProps = (Collection<IInstance>)props_.get("PUB_PARAMS");
				
				if (pubParamProps != null)
				{
					for (IInstance param : pubParamProps)
					{
						String name = param.getName();
						paDest.setProperty("FMEPUBPARAMDATA", name, param.getRawValue());
					}
				}
				
				TMDirectives tmDirectives = (TMDirectives)props_.get("TM_DIRECTIVES");
				if (tmDirectives != null)
				{				
					// Only names listed in AbstractTMDirectives.NAMES are written, each as its
					// toString form; any other keys held in the TMDirectives are not sent.
					for (String keyName : AbstractTMDirectives.NAMES)
				    {
					    Object value = tmDirectives.get(keyName);
				        if (value != null)
				            paDest.setProperty("FMETMDIRECTIVES", keyName, value.toString());
 					}
				}
			}
		}

		original = conf;
		return conf;
	}

	/** Returns a copy of the specified subscription with its passwords cloaked, or null if none is given. */
	public static Subscription cloaked(CoreConnection coreConn,
                                       TempStoreManager storeman,
                                       NotifierConnection manager,
                                       IFMESubscription config) throws FMEServerException
	{
		// The wrapper is built through the same constructor as create, so passwords are cloaked
		// only after extraction has finished.
		if (config != null)
		{
			Subscription subscr = new Subscription(coreConn, storeman, config);
			subscr.cloakPasswords(manager);
			return subscr;
		}
		return null;
	}
	
	/**
	 * Only workspace subscribers are tested against the server; other subscriber types, or a type
	 * the connection does not know, pass without a check. A failed test raises an
	 * IllegalParameterException carrying the status message and the field name "properties".
	 */
	public void validateSubscriptionSpecificProperties(NotifierConnection notifierConn) throws FMEServerException
	{
		IFMESubscriber subscr = notifierConn.getSubscriber(getType());
		if (subscr != null && subscr.getName().equalsIgnoreCase("workspace"))
		{
			IFMESubscriptionStatus status = notifierConn.testSubscription(this);
			if (!status.isSuccess())
				throw new IllegalParameterException(status.getStatusMsg(), "properties");
		}
	}
}
