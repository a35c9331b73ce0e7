package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.utility.gui.DefaultGUITypeFactory;
import COM.elrolix.utility.gui.IGUIType;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.SimpleProperty;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains both publication and subscription components.
 */
public abstract class AbstractPublicationSubscription implements IBeanValidator {
	// Topics
	private String name_;
	/**
	 * Assigned topics. The getters wrap these sets without copying, so callers see later changes.
	 */
	private final Set<String> topics_ = new HashSet<String>();
	/**
	 * Topics notified on successful execution.
	 */
	private final Set<String> stopics_ = new HashSet<String>();
	/**
	 * Topics notified on failed execution.
	 */
	private final Set<String> ftopics_ = new HashSet<String>();
	
	// Properties
	private Map<String, Object> props_ = new Hashtable<String, Object>();
	
	/** Indicates all properties that are passwords. */
	private final Set<String> passwords_ = new HashSet<String>();
	/** Indicates all properties that are files. */
	private final Set<String> uploads_ = new HashSet<String>();
	
	// Type
	/** Specifies the notification type of the publication or subscription. */
	private String type_;
	
	// Operating parameters
	private UpdateMode mode_ = UpdateMode.replace;
	
    /** Specifies whether or not updates to collections should be treated in "replace" (previous value cleared) or "merge" (previous value kept) mode. */
    public static enum UpdateMode {
    	/** Maintain old values while merging new values with them. */
    	merge,
    	/** Destructively replace old values with new ones. */
    	replace
    }
    
    /** Helper class for constructor. */
    protected final static class PropertyMap {
    	/**
    	 * This is a Hashtable, so putting a null name or value throws NullPointerException.
    	 */
    	public final Map<String, String> properties = new Hashtable<String, String>();
    	/** Indicates all properties that are passwords. */
    	public final Set<String> passwords = new HashSet<String>();
    	/** Indicates all properties that are files. */
    	public final Set<String> uploads = new HashSet<String>();
    }

	/**
	 * Read only by setPropertyImpl, to turn uploaded-file references into file paths.
	 */
	private final TTLTempStoreManager storeman_;
	
	/**
	 * Creates a new abstract publication/subscription with no other
	 * innate properties.
	 */
	protected AbstractPublicationSubscription(TTLTempStoreManager storeman) {
		// This starts with no properties and a null type until setType is called.
		storeman_ = storeman;
	}
	
	/**
	 * Creates a publication/subscription.
	 * 
	 * @param props the properties defined by a map.
	 * @param type the type of the subscription/publication.
	 */
	protected AbstractPublicationSubscription(TTLTempStoreManager storeman, PropertyMap props, String type) {
		// Entries are copied, so later changes to the PropertyMap do not reach this object.
		storeman_ = storeman;
		props_.putAll(props.properties);
		passwords_.addAll(props.passwords);
		uploads_.addAll(props.uploads);
		type_ = type;
	}
	
	/**
	 * Creates a property map that will identify interesting information
	 * pertaining to GUI types.
	 * 
	 * @param pa a property accessor
	 * @param sDataSubMapName the submap of the property schema to look for.
	 * @return the property map.
	 */
	protected static PropertyMap createMap(IFMEPropertyAccessor pa, String sDataSubMapName) {
        // A null accessor yields an empty PropertyMap, never null.
        final PropertyMap retr = new PropertyMap();
        
        // Determine if the publisher has a defined schema
        if( pa != null)
	        // Collect all properties
	        for( IFMEProperty prop: pa.getAllPropertyObjects(sDataSubMapName))
	        {
	        	// Determine this properties/s gui type
	        	IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(prop.getAttribute("gui_type"));
	        	
	        	// Add to the appropriate bucket based on the result of this determination; note: unrecognized guis are not important
	        	if(guitype != null)
	        		switch(guitype) {
	        			// Names recorded here mark which properties hold passwords.
	        			case PASSWORD:
	        				retr.passwords.add(prop.getName()); break;
	        				
	        			// Both file kinds are recorded as uploads.
	        			case FILE_OR_URL:
	        			case FILE_UPLOAD:
	        				retr.uploads.add(prop.getName()); break;
	        		}
	        	
	        	// Add all properties, regardless of gui type
	        	retr.properties.put(prop.getName(), prop.getValue());
	        }
		
		// Every property is in properties, including those whose gui type was unrecognized or
		// null.
		return retr;
	}
	
	/**
	 * Blanks all subscriber passwords.
	 * 
	 * @param manager the notifier connection.
	 * @throws FMEServerException if an rpc failure occurs.
	 */
	protected void cloakPasswords(NotifierConnection manager) throws FMEServerException {
		// Load the subscriber object and obtain its schema
        IFMESubscriber subscr = manager.getSubscriber(getType());
        // When no subscriber exists for the type, nothing is blanked.
        if( subscr != null) {
        	final Collection<IFMEProperty> objs = subscr.getPropertyAccessor().getAllPropertyObjects("FMESUBSCRIBERSCHEMA");
        	cloakPasswords(objs);
        }
	}
	
	/**
	 * Blanks all publisher passwords.
	 * 
	 * @param manager the connection to the FME Server relayer subsystem.
	 * @throws FMEServerException if an rpc failure occurs.
	 */
	protected void cloakPasswords(RelayerConnection manager) throws FMEServerException {
		// Load the publisher object and obtain its schema
        IFMEPublisher publshr = manager.getPublisher(getType());
        // When no publisher exists for the type, nothing is blanked.
        if( publshr != null) {
        	final Collection<IFMEProperty> objs = publshr.getPropertyAccessor().getAllPropertyObjects("FMEPUBLISHERSCHEMA");
        	cloakPasswords(objs);
        }
	}
	
	/**
	 * Blanks all password property values.
	 * 
	 * @param properties the property object collection.
	 */
	private void cloakPasswords(final Collection<IFMEProperty> properties) {
    	for( IFMEProperty prop: properties) {
    		String sGUITypeAttr = prop.getAttribute("gui_type");
    		// Only properties already present are blanked, to an empty string. No key is added, so
    		// propertyNames stays the same. The match is the exact string PASSWORD.
    		if(sGUITypeAttr != null &&  sGUITypeAttr.equals("PASSWORD") && props_.containsKey(prop.getName())) {
				props_.put(prop.getName(), "");
    		}
    	}
	}

	/**
	 * Specifies an update mode, either merge or replace, indicating whether or not
	 * collection-based updates destructively replace the old values or not.
	 * 
	 * @param mode the mode.
	 */
	public void setUpdateMode(UpdateMode mode) {
		// The mode affects only setProperties. The topic setters always replace. The default is
		// replace.
		mode_ = mode;
	}
	
	protected final String getType() {
		return type_;
	}
	
	/**
	 * Sets the type.  Used by subclasses which don't pass a type to the constructor.
	 * @param sType the type.
	 */
	protected final void setType(String sType) {
		type_ = sType;
	}
	
	@ApiModelProperty(value ="Unique name", required =true)
	public String getName() {
		return name_;
	}
	
	public void setName(String name) {
		name_ = name;
	}
	
	// ------------- TOPICS -------------

	@Hide(detail =DetailLevel.low)
	@Wrapped(child="topic", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value ="Set of assigned topics, each topic must exist in FME Server", required =true)
	public Collection<String> getTopics() {
		// This is a live view: iterating it reflects the set as it is now, and removing through
		// its iterator removes from the set.
		return AssignedTopicsList.create(topics_);  
	}
    
    /**
     * retainAll and then addAll leave exactly the given elements, with duplicates collapsed. For
     * example, {a,b} set to [b,c] gives {b,c}.
     */
    public void setTopics(final Collection<String> topics) {
    	topics_.retainAll(topics);
    	topics_.addAll(topics);
    }
    
	// ------------- TOPICS/SUCCESS -------------

	@Hide(detail =DetailLevel.low)
	@Wrapped(child="topic", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value ="Set of topics to notify upon successful execution, each topic must exist in FME Server", required =false)
	public Collection<String> getSuccessTopics() {
		return AssignedTopicsList.create(stopics_);
    }
    
    /**
     * This has the same replace behaviour as setTopics: {a,b} set to [b,c] gives {b,c}.
     */
    public void setSuccessTopics(final Collection<String> topics) {
    	stopics_.retainAll(topics);
    	stopics_.addAll(topics);
    }
    
	// ------------- TOPICS/FAILURE -------------

	@Hide(detail =DetailLevel.low)
	@Wrapped(child="topic", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value ="Set of topics to notify upon failed execution, each topic must exist in FME Server", required =false)
	public Collection<String> getFailureTopics() {
		return AssignedTopicsList.create(ftopics_);  
	}
    
    /**
     * This has the same replace behaviour as setTopics.
     */
    public void setFailureTopics(final Collection<String> topics) {
    	ftopics_.retainAll(topics);
    	ftopics_.addAll(topics);
    }
    
	/**
	 * This merges into the existing topics, unlike setTopics.
	 */
	public void addTopics(Collection<String> topics) {
		topics_.addAll(topics);
	}
	
	/**
	 * Returns false when the topic was not assigned.
	 */
	public boolean removeTopic(final String sTopicName) {
		return topics_.remove(sTopicName);
	}

	public void addSuccessTopics(Collection<String> topics) {
		stopics_.addAll(topics);
	}
	
	public boolean removeSuccessTopic(final String sTopicName) {
		return stopics_.remove(sTopicName);
	}

	public void addFailureTopics(Collection<String> topics) {
		ftopics_.addAll(topics);
	}
	
	public boolean removeFailureTopic(final String sTopicName) {
		return ftopics_.remove(sTopicName);
	}

	// ------------- PROPERTIES -------------
	
	@Hide(detail =DetailLevel.low)
	@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value ="Properties defined by the associated publisher/subscriber", required =true)
	public Collection<SimpleProperty> getProperties() {
		// A live view. Each entry is converted to a SimpleProperty via toString when it is read.
		return PropertiesList.create(props_.entrySet());
	}
	
	public boolean hasProperty(final String sNamed) {
		return props_.containsKey(sNamed);
	}
	
	public void removeProperty(final String sNamed) {
		props_.remove(sNamed);
	}

	public void addProperty(SimpleProperty prop) {
		// A null value removes the property, because the Hashtable cannot hold null.
		if(prop.getValue() == null)
			props_.remove(prop.getName());
		else
			props_.put(prop.getName(), prop.getValue());
	}

	public SimpleProperty getProperty(String sName) {
		// An absent name makes get return null, and toString then throws NullPointerException.
		// Check hasProperty first.
		return new SimpleProperty(sName, props_.get(sName).toString());
	}

	public Set<String> propertyNames() {
		// This is the map's live key set: removing a name here removes the property.
		return props_.keySet();
	}

	public void setProperties(final Collection<SimpleProperty> props) {
    	// replace falls through into merge on purpose: clear first, then add. Null values are
    	// skipped, so in merge mode they leave an existing value in place. For example, {a=1,b=2}
    	// given [b=3, c=null] gives {a=1,b=3} in merge mode and {b=3} in replace mode.
    	switch(mode_) {
	    	case replace:
	    		// Clear all previous properties
	        	props_.clear();
			
	    	case merge:
	    		// Reapply important properties
	    		for(SimpleProperty pair : props)
	        		if(pair.getValue() != null)
	        			props_.put(pair.getName(), pair.getValue());
	    }
	}
	
	public void setProperty(final String sKey, final String sValue) {
		// A null value removes the key rather than storing null.
		if(sValue == null)
			props_.remove(sKey);
		else
			props_.put(sKey, sValue);
	}

	// ------------- UTILITY -------------

	/**
	 * Removes all topics associated with the resource.
	 */
	public void clearTopics() {
		// Only assigned topics are cleared. Success and failure topics are kept.
		topics_.clear();
	}
	
	/**
	 * Sets a property value by electing to provide associations between properties
	 * based on the types of values.  If the property value is a file that has
	 * actually been uploaded to the REST API, it is translated to an actual
	 * physical file.
	 * 
	 * @param sPropertyName the name of the property changing.
	 * @param guitype the datatype of the property.
	 * @param sValue a value belonging to the property.
	 * @return the new value of the property when adjusted by knowledge of a type.
	 */
	protected String setPropertyImpl(String sPropertyName, IGUIType.TypeName guitype, String sValue) {
		// Handle file types specially; all others, and those of no known gui type, pass through
		// unchanged.
		if(guitype == null)
			return sValue;
		switch(guitype) {
	    	// Handle the file upload scenario
	    	case FILE_OR_URL:
	    	case FILE_UPLOAD:
	    		// A missing file value becomes an empty string, never null.
	    		if(sValue == null)
	    			return "";
	    		// Values the temporary store recognizes become the absolute path of the stored
	    		// file. Other values pass through unchanged.
	    		if(TemporaryStorageManager.canHandle(sValue))
	    			return storeman_.findResourceFile(sValue).getAbsolutePath();
	    		else
	    			return sValue;
	    		
	    	default:
	    		return sValue;
		}
	}
	
	/**
	 * Copies properties from one property accessors over another from two separate schemas.
	 * Files are adjusted appropriately.
	 * 
	 * @param paSrc the property accessor containing all of the properties
	 * @param paDest the property accessor containing all property meta data to use when performing
     *               transformations.
	 */
	protected void copyProperties(final IFMEPropertyAccessor paSrc, final String sSrcPropSchemaName,  final IFMEPropertyAccessor paDest, final String sDestPropSchemaName) {
    	// Copy all properties
    	if(paDest != null && paSrc != null)
    		for( IFMEProperty propSchema: paSrc.getAllPropertyObjects(sSrcPropSchemaName)) {
    			// Precedence is: our own value, converted by gui type, first. Otherwise the source
    			// schema's value is used, but only when the destination value is null or empty.
    			// For example, with no local value and destination "x", "x" is kept.
    			final String sPropName = propSchema.getName();
    			final IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(propSchema.getAttribute("gui_type")); 
    			final String sPropertyValue0 = paDest.getProperty(sDestPropSchemaName, sPropName);

    			// Only copy a value if it hasn't yet been derived and it isn't provided
    			if(props_.containsKey(sPropName))
    				paDest.setProperty(sDestPropSchemaName, sPropName, setPropertyImpl(sPropName, guitype, props_.get(sPropName).toString()));
    			else
    				// If a default value (non-null/non-empty) is specified on the GUI, use it in subclasses
    				// where no value was provided (e.g. No hard coded default value should exist)
    				if(sPropertyValue0 == null || sPropertyValue0.isEmpty())
        				paDest.setProperty(sDestPropSchemaName, sPropName, propSchema.getValue());

    			// Set GUI flags if appropriate
    			String sFlagsAttr = propSchema.getAttribute("gui_flags");
    			// gui_flags is copied only when the source schema defines it. An existing
    			// destination flag is otherwise left alone.
    			if(sFlagsAttr != null)
    				paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_flags", sFlagsAttr);
    			
    			// Set the GUI type attribute if necessary
    			if(guitype != null)
    				paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_type", guitype.name());
    		}
	}

	// ------------- OVERRIDES -------------

	/**
	 * Validates the object, reporting a missing or overly long name.
	 */
	@Override
	public void validate(List<Problem> problems) {		
		// A name is required and must be non-empty.
		if( name_ == null || name_.isEmpty())
			problems.add(Problem.of( "name", Reason.required));
		
		// 255 characters is allowed; 256 produces a length problem. An empty name gives only the
		// required problem.
		if( name_ != null && name_.length() > 255)
			problems.add(Problem.of( "name", Reason.length));
	}
}
