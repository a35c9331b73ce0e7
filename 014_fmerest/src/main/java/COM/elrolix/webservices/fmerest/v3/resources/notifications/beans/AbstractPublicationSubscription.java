/*
 * Holds the shared state of publication and subscription beans: a name, three topic sets
 * (assigned, success, failure), a property map and a publisher or subscriber type. createMap turns
 * a server property accessor into the map that seeds the constructor, splitting list-box values
 * into lists. copyProperties goes the other way, writing the map back into a destination accessor
 * through setPropertyImpl, which joins lists again and resolves temp-store file references to
 * absolute paths. cloakPasswords looks up the subscriber or publisher schema for the bean's type
 * and blanks every PASSWORD-typed property. setProperties obeys the update mode set by
 * configurePropertyUpdateMode, and validate checks only the name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.utility.gui.DefaultGUITypeFactory;
import COM.elrolix.utility.gui.IGUIType;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TempStoreManager;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("unchecked")
public abstract class AbstractPublicationSubscription implements IBeanValidator
{
	/**
	 * Chooses how setProperties treats the existing properties: merge keeps properties that are
	 * not in the update, while replace clears them all first.
	 */
	public enum UpdateMode
	{
		merge, replace;
	}
	
	//----------------------------------------------
	// CTOR 
	//----------------------------------------------
	protected AbstractPublicationSubscription(TempStoreManager storeman)
	{
		// Starts with no properties and a null type until setType is called.
		this.storeman_ = storeman;
	}
	

	/**
	 * The map is copied into a Hashtable, which throws NullPointerException on a null key or
	 * value, so the map must hold none.
	 */
	protected AbstractPublicationSubscription(TempStoreManager storeman, Map<String, Object> map, String type)
	{
		this.storeman_ = storeman;
		this.props_.putAll(map);
		this.type_ = type;
	}
	
	//----------------------------------------------------------
	// createMap - used by derived classes to init properties
	//----------------------------------------------------------
	protected static Map<String, Object> createMap(String publisherSubscriberName, IFMEPropertyAccessor propacc, String sDataSubMapName)
    {
	   	// A Hashtable is used here too, so a property whose value is null cannot be stored.
	   	Map<String, Object> map = new Hashtable<String, Object>();
	   	// A null accessor yields an empty map instead of an error.
	   	if (propacc != null)
	   	{
		   	// Traverse all the items in the schema
			for (IFMEProperty prop : propacc.getAllPropertyObjects(sDataSubMapName)) {
				// The gui_type attribute decides whether a value stays a string or becomes a list.
				IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(prop.getAttribute("gui_type"));
				// In some cases, strings are returned but the gui_type is null...
				if (guitype != null)
				{
					switch (guitype) 
					{
						// the contents of these types are space-delimited lists,
						//  so we split on the space...
						case LISTBOX:
						case LOOKUP_LISTBOX: {
							// For an httprequest type and a name containing TOPICS, a value such
							// as "t1,t2" becomes [t1, t2]. Otherwise a value such as "a b" becomes
							// [a, b]. setPropertyImpl reverses this with the same rule.
							if (publisherSubscriberName.equals("httprequest") &&
									prop.getName().contains("TOPICS")) {
							    // Split everything on comma when the topic property is an HTTP subscriber.
							    String[] topics = StringUtils.split(prop.getValue(), ",");
							    map.put(prop.getName(), Arrays.asList(topics));
							} else {
							    // When publisherSubscriberName is not the HTTP subscriber, 
							    // use the default way to split on a space.
							    String[] values = StringUtils.split(prop.getValue(), " ");
									map.put(prop.getName(), Arrays.asList(values));
							}
							break;
						}
	   					// Every other known GUI type is kept as the plain string value.
	   					default:
	   						map.put(prop.getName(), prop.getValue());
	   				}
   				}
				else 
				{
					// Properties with no recognised gui_type are stored as plain strings as well.
					map.put(prop.getName(), prop.getValue());
				}
			} // for
	   	}
	   	return map;
    }
	
	//----------------------------------------------------------
	// cloakPasswords 
	//----------------------------------------------------------
	protected void cloakPasswords(NotifierConnection manager) throws FMEServerException
	{
		// Properties are matched against the subscriber schema for this bean's type. If no
		// subscriber is found for the type, the properties are left as they are.
		IFMESubscriber subscr = manager.getSubscriber(getType());
		if (subscr != null)
		{
			Collection<IFMEProperty> objs = subscr.getPropertyAccessor().getAllPropertyObjects("FMESUBSCRIBERSCHEMA");
			cloakPasswords(objs);
		}
	}
	
	//----------------------------------------------------------
	// cloakPasswords 
	//----------------------------------------------------------
	protected void cloakPasswords(RelayerConnection manager) throws FMEServerException
	{
		// The publisher counterpart, reading FMEPUBLISHERSCHEMA for this bean's type and likewise
		// doing nothing when no publisher is found.
		IFMEPublisher publshr = manager.getPublisher(getType());
		if (publshr != null)
		{
			Collection<IFMEProperty> objs = publshr.getPropertyAccessor().getAllPropertyObjects("FMEPUBLISHERSCHEMA");
			cloakPasswords(objs);
		}
	}
	
	
	// cloak passwords/attributes with GUI type "PASSWORD"
	private void cloakPasswords(Collection<IFMEProperty> properties)
	{
		// Each schema property whose gui_type is exactly PASSWORD has its value in this bean set
		// to the empty string. Properties the bean does not hold are not added, so the output
		// never gains a password key it lacked.
		for (IFMEProperty prop : properties)
		{
			String sGUITypeAttr = prop.getAttribute("gui_type");
			if (sGUITypeAttr != null && sGUITypeAttr.equals("PASSWORD"))
				if (props_.containsKey(prop.getName()))
					props_.put(prop.getName(), "");
		}
	}
	
	
	//----------------------------------------------
	// configurePropertyUpdateMode
	//----------------------------------------------
	public void configurePropertyUpdateMode(UpdateMode mode)
	{
		// Takes effect on the next setProperties call. The default is replace.
		this.propertyUpdateMode_ = mode;
	}
	
	//----------------------------------------------
	// getType
	//----------------------------------------------
	protected final String getType()
	{
		return type_;
	}
	
	//----------------------------------------------
	// setType
	//----------------------------------------------
	protected final void setType(String sType)
	{
		this.type_ = sType;
	}
	
	//----------------------------------------------
	// getName
	//----------------------------------------------
	@ApiModelProperty(value="Unique name", required=true)
	public String getName()
	{
		return this.name_;
	}
	
	public void setName(String name)
	{
		this.name_ = name;
	}
	
	//----------------------------------------------
	// Topics
	//----------------------------------------------
	@Wrapped(child="topic", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value="Set of assigned topics; each topic must exist in FME Server", required=true)
	public Collection<String> getTopics()
	{
		// The wrapper reads the live set directly, so later changes to the topics show through it.
		return AssignedTopicsList.create(topics_);
	}
	
	public void setTopics(Collection<String> topics)
	{
		// retainAll followed by addAll leaves the set equal to the argument's contents. For
		// example, {a, b} set with [b, c] keeps {b} and then becomes {b, c}.
		this.topics_.retainAll(topics);
		this.topics_.addAll(topics);
	}
	
	//----------------------------------------------
	// Success Topics
	//----------------------------------------------
	@Wrapped(child="topic", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value="Set of topics to notify upon successful execution; each topic must exist in FME Server")
	public Collection<String> getSuccessTopics()
	{
		// Same live-view wrapping as getTopics, here for the success topics.
		return AssignedTopicsList.create(stopics_);
	}
	
	public void setSuccessTopics(Collection<String> topics)
	{
		// Same replace-by-retain-then-add rule as setTopics.
		this.stopics_.retainAll(topics);
		this.stopics_.addAll(topics);
	}
	
	//----------------------------------------------
	// Failure Topics
	//----------------------------------------------
	@Wrapped(child="topic", dialect=SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value="Set of topics to notify upon failed execution; each topic must exist in FME Server")
	public Collection<String> getFailureTopics()
	{
		// Same live-view wrapping as getTopics, here for the failure topics.
		return AssignedTopicsList.create(ftopics_);
	}
	
	public void setFailureTopics(Collection<String> topics)
	{
		// Same replace-by-retain-then-add rule as setTopics.
		this.ftopics_.retainAll(topics);
		this.ftopics_.addAll(topics);
	}
	
	//----------------------------------------------------------
	// addTopics
	//----------------------------------------------------------
	public void addTopics(Collection<String> topics)
	{
		// Adds without removing anything, and duplicates collapse because the field is a set.
		this.topics_.addAll(topics);
	}
	
	//----------------------------------------------------------
	// removeTopic
	//----------------------------------------------------------
	public boolean removeTopic(String sTopicName)
	{
		// Returns true only if the name was present.
		return this.topics_.remove(sTopicName);
	}
	
	//----------------------------------------------------------
	// addSuccessTopics
	//----------------------------------------------------------
	public void addSuccessTopics(Collection<String> topics)
	{
		this.stopics_.addAll(topics);
	}
	
	//----------------------------------------------------------
	// removeSuccessTopic
	//----------------------------------------------------------
	public boolean removeSuccessTopic(String sTopicName)
	{
		return this.stopics_.remove(sTopicName);
	}
	
	//----------------------------------------------------------
	// addFailureTopics
	//----------------------------------------------------------
	public void addFailureTopics(Collection<String> topics)
	{
		this.ftopics_.addAll(topics);
	}
	
	//----------------------------------------------------------
	// removeFailureTopic
	//----------------------------------------------------------
	public boolean removeFailureTopic(String sTopicName)
	{
		return this.ftopics_.remove(sTopicName);
	}
	
	//----------------------------------------------------------
	// getProperties
	//----------------------------------------------------------
	@ApiModelProperty(value="Properties defined by the associated subscriber or publisher",
			required=true)
	@Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
	public Collection<IProperty> getProperties()
	{
		return PropertiesList.create(props_.entrySet());
	}
	
	//----------------------------------------------------------
	// hasProperty
	//----------------------------------------------------------
	public boolean hasProperty(String sNamed)
	{
		return props_.containsKey(sNamed);
	}
	
	//----------------------------------------------------------
	// removeProperty
	//----------------------------------------------------------
	public void removeProperty(String sNamed)
	{
		props_.remove(sNamed);
	}
	
	//----------------------------------------------------------
	// setProperty
	//----------------------------------------------------------
	public void setProperty(String sKey, Object sValue)
	{	
		// A null value removes the key, because the Hashtable cannot hold null.
		if (sValue == null)
			props_.remove(sKey);
		else
			props_.put(sKey,sValue);
	}
	
	//----------------------------------------------------------
	// getProperty
	//----------------------------------------------------------
	public IProperty getProperty(String sName)
	{	
		// PUB_PARAMS and TM_DIRECTIVES are matched ignoring case and their values are cast to
		// those property types. Any other collection becomes a ListProperty, and everything else
		// is cast to String, so a missing name gives a StringProperty with a null value.
		Object value = props_.get(sName);
		if (sName.equalsIgnoreCase("PUB_PARAMS"))
		{
			return new PublishedParameterProperty(sName, (Collection)value);
		}
		if (sName.equalsIgnoreCase("TM_DIRECTIVES"))
		{
			return new TMDirectivesProperty(sName, (TMDirectives)value);
		}
		else if (value instanceof Collection)
		{
			return new ListProperty(sName, (Collection<CharSequence>)value);
		}
		
		return new StringProperty(sName, (String) value);
	}
	
	//----------------------------------------------------------
	// setPropertyImpl
	//
	// Joins list box values by space, or by comma for TOPICS properties of the httprequest type.
	// Temp store file references are converted to an absolute path.
	//----------------------------------------------------------
	private String setPropertyImpl(String sPropertyName, IGUIType.TypeName guitype, Object sValue)
	{
		// properties without a gui_type are stored as plain strings
		if (guitype == null)
			return sValue.toString();
		// Called only from copyProperties, and it turns a stored value back into the string form
		// the server accessor takes.
		switch (guitype)
		{
			case LISTBOX:
			case LOOKUP_LISTBOX:
				// As in createMap, a name containing TOPICS is joined with commas only for the
				// httprequest type. [a,b] gives "a,b"; otherwise it gives "a b".
				if (sValue instanceof Collection)
				{
					Collection<CharSequence> valueList = (Collection<CharSequence>)sValue;
					// The same httprequest and TOPICS rule as createMap. [a, b] gives "a,b" for
					// that case and "a b" otherwise.
					if ("httprequest".equals(getType()) && sPropertyName.contains("TOPICS"))
						return StringUtils.join(valueList, ",");
					else
						return StringUtils.join(valueList, " ");
				}
				return sValue.toString();
				
			// A null file value is written as the empty string. A value the TempStoreManager
			// recognises is replaced by the absolute path of the file it resolves to, and any
			// other value is written as given.
			case FILE_UPLOAD: 
			case FILE_OR_URL:
				// Special handling for file uploads
			   if (sValue == null)
					return "";
			   if (TempStoreManager.canHandle(sValue.toString()))
				   return storeman_.findResourceFile(sValue.toString()).getAbsolutePath();
			   return sValue.toString();
			default:
				return sValue.toString();
		}
	}
	
	//----------------------------------------------------------
	// propertyNames
	//----------------------------------------------------------
	public Set<String> propertyNames()
	{
		// Hashtable's key set is backed by the map, so removing names through it removes the
		// properties.
		return this.props_.keySet();
	}
	
	//----------------------------------------------------------
	// setProperties
	//----------------------------------------------------------
	public void setProperties(Collection<IProperty> props)
	{
		// replace clears the existing properties, then falls through to merge;
		//   properties with a null value are skipped
		switch (propertyUpdateMode_)
		{
			case replace:
				props_.clear();
			case merge:
				// Under merge, a null value leaves any existing entry for that name untouched.
				for (IProperty pair : props)
					if (pair.getValueObject() != null)
						props_.put(pair.getName(), pair.getValueObject());
				break;
		}
	}
	
	//-----------------------------------------------------------
	// copyProperties 
	//-----------------------------------------------------------
	void copyProperties(
		IFMEPropertyAccessor paSrc, String sSrcPropSchemaName, 
		IFMEPropertyAccessor paDest, String sDestPropSchemaName)
	{
		// Nothing is copied if either accessor is missing.
		if (paDest == null || paSrc == null)
			return;

		// Each property of the source schema is resolved in order of priority: this bean's value,
		// converted by setPropertyImpl; otherwise the schema default, but only when the
		// destination value is null or empty; otherwise the destination keeps its value. After
		// that, the schema's gui_flags and gui_type are copied onto the destination property.
		for (IFMEProperty propSchema : paSrc.getAllPropertyObjects(sSrcPropSchemaName))
		{
			String sPropName = propSchema.getName();
			IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(propSchema.getAttribute("gui_type"));
			// existing value in the destination
			String sPropertyValue0 = paDest.getProperty(sDestPropSchemaName, sPropName);		    

			// use what is stored in this object
			if (props_.containsKey(sPropName))
				paDest.setProperty(sDestPropSchemaName, sPropName, setPropertyImpl(sPropName, guitype, props_.get(sPropName)));
			// set to the default if not found
			else if (sPropertyValue0 == null || sPropertyValue0.isEmpty())
				paDest.setProperty(sDestPropSchemaName, sPropName, propSchema.getValue());

			// copy gui_flags
			String sFlagsAttr = propSchema.getAttribute("gui_flags");
			// The property object is fetched again after setProperty and is expected to exist at
			// this point.
			if (sFlagsAttr != null)
				paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_flags", sFlagsAttr);
			// copy gui_type
			if (guitype != null) {
				paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_type", guitype.name());
			}
		}  // of all property schema iter
	}

	//----------------------------------------------
	// VALIDATE
	//----------------------------------------------
	@Override
	public void validate(List<Problem> problems)
	{
		// Both checks run independently. An empty name adds only the required problem, and a name
		// of 256 or more characters adds only the length problem.
		if (name_ == null || name_.isEmpty())
			problems.add(Problem.of("name", Reason.required));
		
		if (name_ != null && name_.length() > 255)
			problems.add(Problem.of("name", Reason.length));
	}
	
	//------------------------ DATA -----------------------------------
	private String name_;
	/**
	 * The assigned, success and failure topics are held in HashSets, so duplicates collapse and
	 * order is not kept. The getters wrap these sets directly.
	 */
	private final Set<String> topics_ = new HashSet<String>();
	private final Set<String> stopics_ = new HashSet<String>();
	private final Set<String> ftopics_ = new HashSet<String>();
	/**
	 * Package-visible so that beans in the same package can read the property map directly. It is
	 * a Hashtable, so it holds no null keys or values.
	 */
	Map<String, Object> props_ = new Hashtable<String, Object>();
	/**
	 * Selects the subscriber or publisher schema in cloakPasswords and drives the httprequest
	 * joining rule in setPropertyImpl.
	 */
	private String type_;
	
	// mode for property update
	private UpdateMode propertyUpdateMode_ = UpdateMode.replace;
	
	// temp store manager
	private final TempStoreManager storeman_;
}
