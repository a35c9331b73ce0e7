/*
 * Holds the settings of a publication or subscription: a name, three topic sets (general, success
 * and failure), a property map, a type and an update mode. Properties can be seeded through
 * createMap, which reads a property accessor and sorts names by their gui_type, then passed to the
 * second constructor. cloakPasswords looks up the server-side publisher or subscriber named by the
 * type and blanks any stored values its schema marks as passwords. copyProperties later writes the
 * stored properties into a destination accessor, turning temporary upload references into file
 * paths. setUpdateMode must be called before setProperties for the chosen mode to apply.
 */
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
import COM.elrolix.webservices.fmerest.legacy.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.SimpleProperty;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPublicationSubscription implements IBeanValidator {

    
    public enum UpdateMode { merge, replace }

    // Unique name
    private String name_;

    // Supported Topics
    private final Set<String> topics_ = new HashSet<>();
    // Supported Success Topics
    private final Set<String> stopics_ = new HashSet<>();
    // Supported Failure Topics
    private final Set<String> ftopics_ = new HashSet<>();

    // Name-value pair set for publisher/subscriber properties
    private Map<String, Object> props_ = new Hashtable<>();
    // Names of the password keys in props_
    private final Set<String> passwords_ = new HashSet<>();
    // Names of the file upload keys in props_
    private final Set<String> uploads_ = new HashSet<>();

    // Type
    private String type_;

    // Update mode (by default, replace properties on update) 
    private UpdateMode mode_ = UpdateMode.replace;

    /**
     * Used only by setPropertyImpl, to turn temporary upload references into files.
     */
    private final TTLTempStoreManager storeman_;

    
    /**
     * Carries what createMap reads from an accessor to the second constructor; each property name
     * goes into properties, and may also go into passwords or uploads.
     */
    protected static final class PropertyMap {
        public final Map<String, String> properties = new Hashtable<>();
        public final Set<String> passwords = new HashSet<>();
        public final Set<String> uploads = new HashSet<>();
    }

    
    /**
     * Leaves the property map empty and the type null until setters fill them.
     */
    protected AbstractPublicationSubscription(TTLTempStoreManager storeman) {
        storeman_ = storeman;
    }


    /**
     * Copies the map's contents, so later changes to the PropertyMap do not reach this bean.
     */
    protected AbstractPublicationSubscription(TTLTempStoreManager storeman, 
            PropertyMap map, String type) {
        storeman_=storeman;
        props_.putAll(map.properties);
        passwords_.addAll(map.passwords);
        uploads_.addAll(map.uploads);
        type_ = type;
    }


    /**
     * A null accessor yields an empty map. Every property is recorded with its value; a PASSWORD
     * gui_type also adds its name to passwords, and FILE_UPLOAD or FILE_OR_URL adds it to uploads.
     * A null or any other type adds it to properties alone.
     */
    protected static PropertyMap createMap(IFMEPropertyAccessor propacc,
                                           String sDataSubMapName) {
        PropertyMap map = new PropertyMap();
        if(propacc != null) {
            Collection<IFMEProperty> objs = propacc.getAllPropertyObjects(sDataSubMapName);
            final String sGUITypeAttr = "gui_type";
            for (IFMEProperty prop : objs) {
                IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(prop.getAttribute(sGUITypeAttr));
                if (guitype != null) {
                    switch (guitype) {
                        case PASSWORD:
                            map.passwords.add(prop.getName());
                            break;
                        case FILE_UPLOAD:
                        case FILE_OR_URL:
                            map.uploads.add(prop.getName());
                            break;
                        default:
                            break;
                    }
                }
                map.properties.put(prop.getName(), prop.getValue());
            }
        }
        return map;
    }
    
    
    /**
     * Reset values for known password properties.
     */
    protected void cloakPasswords(NotifierConnection manager)
            throws FMEServerException { // try to find subscriber
        // The type is the lookup key, so setType must run first; if no subscriber matches, the
        // properties stay as they are.
        IFMESubscriber subscr = manager.getSubscriber(getType());
        if (subscr != null) {
            // reset values for password keys
            Collection<IFMEProperty> objs = subscr.getPropertyAccessor(
            		).getAllPropertyObjects("FMESUBSCRIBERSCHEMA");
            cloakPasswords(objs);
        }
    }

    protected void cloakPasswords(RelayerConnection manager)
            throws FMEServerException { // try to find publisher
        IFMEPublisher publshr = manager.getPublisher(getType());
        if (publshr != null) {
            // reset values for password keys
            Collection<IFMEProperty> objs = publshr.getPropertyAccessor(
            		).getAllPropertyObjects("FMEPUBLISHERSCHEMA");
            cloakPasswords(objs);
        }
    }

    /**
     * Blanks only keys already in props_ and never adds new ones. The raw attribute must equal
     * "PASSWORD" exactly. Example: props_ {user:"a", pw:"x"} with a schema entry pw marked
     * PASSWORD becomes {user:"a", pw:""}.
     */
    private void cloakPasswords(Collection<IFMEProperty> props){
        for(IFMEProperty prop : props) {
            String sGUITypeAttr = prop.getAttribute("gui_type");
            if(sGUITypeAttr != null && sGUITypeAttr.equals("PASSWORD")) {
                if(props_.containsKey(prop.getName()))
                    props_.put(prop.getName(), "");
            }
        }
    }


    /**
     * Read only by setProperties, so it must be set before that call to take effect.
     */
    public void setUpdateMode(UpdateMode mode) {
        mode_ = mode;
    }


    protected final String getType() {
        return type_;
    }


    protected final void setType(String sType) {
        type_ = sType;
    }


    @ApiModelProperty(value = "Unique name", required = true)
    public String getName() {
        return name_;
    }


    public void setName(String name) {
        name_ = name;
    }


    @Hide(detail = DetailLevel.low)
    @Wrapped(child = "topic", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Set of assigned topics, each topic must exist in FME Server", required = true)
    public Collection<String> getTopics() {
        return AssignedTopicsList.create(topics_);
    }


    public void setTopics(Collection<String> topics) {
        // Together with the next line this makes the set equal the given topics, without
        // duplicates. Example: {a,b} with [b,c] keeps {b}, then adds c, giving {b,c}.
        topics_.retainAll(topics); // Keep intersection
        topics_.addAll(topics); // Add difference
    }
    
    @Hide(detail = DetailLevel.low)
    @Wrapped(child = "topic", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Set of topics to notify upon successful execution, each topic must exist in FME Server", required = false)
    public Collection<String> getSuccessTopics() {
        return AssignedTopicsList.create(stopics_);
    }

    public void setSuccessTopics(Collection<String> topics) {
        stopics_.retainAll(topics); // Keep intersection
        stopics_.addAll(topics); // Add difference
    }
    
    @Hide(detail = DetailLevel.low)
    @Wrapped(child = "topic", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Set of topics to notify upon failed execution, each topic must exist in FME Server", required = false)
    public Collection<String> getFailureTopics() {
        return AssignedTopicsList.create(ftopics_);
    }

    public void setFailureTopics(Collection<String> topics) {
        ftopics_.retainAll(topics); // Keep intersection
        ftopics_.addAll(topics); // Add difference
    }


    /**
     * Unlike setTopics, this only adds and never drops existing topics.
     */
    public void addTopics(Collection<String> topics) {
        topics_.addAll(topics);
    }


    /**
     * Returns true only if the topic was present.
     */
    public boolean removeTopic(String sTopicName) {
        return topics_.remove(sTopicName);
    }

    public void addSuccessTopics(Collection<String> topics) {
        stopics_.addAll(topics);
    }


    public boolean removeSuccessTopic(String sTopicName) {
        return stopics_.remove(sTopicName);
    }
    
    public void addFailureTopics(Collection<String> topics) {
        ftopics_.addAll(topics);
    }


    public boolean removeFailureTopic(String sTopicName) {
        return ftopics_.remove(sTopicName);
    }
    

    @Hide(detail = DetailLevel.low)
    @Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "Properties defined by the associated publisher/subscriber", required = true)
    public Collection<SimpleProperty> getProperties() {
        return PropertiesList.create(props_.entrySet());
    }
    
    
    public boolean hasProperty(String sNamed) {
        return props_.containsKey(sNamed);
    }
    
    
    public void removeProperty(String sNamed) {
        props_.remove(sNamed);
    }
    
    
    /**
     * A null value deletes the key, because the Hashtable cannot store null. Example: {a:"1"} with
     * (a, null) becomes {}.
     */
    public void addProperty(SimpleProperty prop) {
        if(prop.getValue() == null)
            props_.remove(prop.getName());
        else
            props_.put(prop.getName(), prop.getValue());
    }
    
    
    public SimpleProperty getProperty(String sName) {
    	// Values are stored as Object, so toString turns them into the string returned.
    	return new SimpleProperty(sName, props_.get(sName).toString());
    }
    
    
    /**
     * Returns the map's live key view, so removing a name from it removes that property.
     */
    public Set<String> propertyNames() {
        return props_.keySet();
    }

    
    public void setProperties(Collection<SimpleProperty> props) {
        // In replace mode {a:"1", b:"2"} set with [(b,"3")] becomes {b:"3"}; in merge mode it
        // becomes {a:"1", b:"3"}.
        switch (mode_) {
            case replace:
                props_.clear();
                // falls through to merge the new properties
            case merge:
                for (SimpleProperty pair : props) {
                    // Pairs with a null value are skipped in both modes, so a merge cannot delete
                    // a key, unlike addProperty.
                    if (pair.getValue() != null) {
                        props_.put(pair.getName(), pair.getValue());
                    }
                } break;
            default: break;
        }
    }

    
    public void setProperty(String sKey, String sValue) {
        if(sValue == null)
            props_.remove(sKey);
        else
            props_.put(sKey, sValue);
    }


    /**
     * Only the general topics are cleared; the success and failure sets stay as they are.
     */
    public void clearTopics() {
        topics_.clear();
    }

    
    /**
     * With no gui_type the value passes through unchanged. For file types a null value becomes an
     * empty string. A value that TemporaryStorageManager accepts becomes the absolute path of the
     * file storeman_ finds for it. Any other value is returned unchanged.
     */
    protected String setPropertyImpl(String sPropertyName,
                                                  IGUIType.TypeName guitype,
                                                  String sValue) {
        if (guitype == null)
            return sValue;
        switch (guitype) {
            case FILE_UPLOAD:
            case FILE_OR_URL: {
                if (sValue == null)
                    return "";
                if (TemporaryStorageManager.canHandle(sValue))
                    return storeman_.findResourceFile(sValue).getAbsolutePath();
            }
            default: break;
        }
        return sValue;
    }

    
    protected void copyProperties(IFMEPropertyAccessor paSrc,
                                  String sSrcPropSchemaName,
                                  IFMEPropertyAccessor paDest, 
                                  String sDestPropSchemaName) {
        if (paDest != null && paSrc != null) {
            // Walks the source schema, not props_, so stored names that are not in that schema are
            // never copied.
            for (IFMEProperty propSchema : paSrc.getAllPropertyObjects(sSrcPropSchemaName)) {
            	String sPropName = propSchema.getName();
            	IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(propSchema.getAttribute("gui_type"));
            	String sPropertyValue0 =
                        paDest.getProperty(sDestPropSchemaName, sPropName);
                // A stored value takes precedence. Without one, the schema's default fills the
                // destination only when the destination value is null or empty, so a value already
                // set there is kept.
                if(props_.containsKey(sPropName)) {
                    paDest.setProperty(sDestPropSchemaName, sPropName,
                            setPropertyImpl(sPropName, guitype,
                                            props_.get(sPropName).toString()));
                } else if (sPropertyValue0 == null || sPropertyValue0.isEmpty()) {
                    paDest.setProperty(sDestPropSchemaName, sPropName, propSchema.getValue());
                }
                // Copy the schema attributes to the destination property
                String sFlagsAttr = propSchema.getAttribute("gui_flags");
                if(sFlagsAttr != null)
                	paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_flags", sFlagsAttr);
                // Writes the enum constant name, for example PASSWORD, not the raw attribute text
                // that was read.
                if(guitype != null)
		            paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_type", guitype.name());
            }
        }
    }


	/**
	 * The checks are independent: a null name reports only missing, while a name of 256 or more
	 * characters reports a length problem.
	 */
	@Override
	public void validate(List<Problem> problems) {
		if ((name_ == null) || name_.isEmpty())
			problems.add(Problem.of("name", Reason.missing));
		if ((name_ != null) && (name_.length() > 255))
			problems.add(Problem.of("name", Reason.length));
	}
	
}
