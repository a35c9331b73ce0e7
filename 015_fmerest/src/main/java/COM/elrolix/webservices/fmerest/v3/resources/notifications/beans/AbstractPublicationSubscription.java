/*
 * Shared state and rules for publication and subscription beans: a name, three topic sets, a
 * property map and the publisher or subscriber type. createMap turns a server property accessor
 * into the map, splitting list-box strings into lists, and setPropertyImpl with copyProperties
 * turns them back when a server configuration is written. cloakPasswords blanks password values by
 * consulting the schema of the publisher or subscriber named by the type. setProperties follows
 * the update mode, so configurePropertyUpdateMode must be called first to get merging, and
 * validate checks only the name.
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
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.spi.TTLTempStoreManager;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a base class for properties shared by both publications and
 * subscriptions.
 */
public abstract class AbstractPublicationSubscription implements IBeanValidator {

	/**
	 * Specifies the update mode for property bean.
	 */
	public enum UpdateMode {
		/**
		 * Keep existing bean properties, overwriting only those supplied.
		 */
		merge,
		/**
		 * Replace all existing bean properties.
		 */
		replace
	};

	private String                                        name_;
	/**
	 * The three sets hold the assigned, success and failure topics; because they are hash sets,
	 * duplicates collapse and order is not kept.
	 */
	private final Set<String>                             topics_    = new HashSet<String>();
	private final Set<String>                             stopics_   = new HashSet<String>();
	private final Set<String>                             ftopics_   = new HashSet<String>();
	/**
	 * Hashtable rejects null keys and values, which is why setProperty removes the entry on null
	 * and setProperties skips null values.
	 */
	protected Map<String, Object>                         props_     = new Hashtable<String, Object>();
	private String                                        type_;
	/**
	 * With the default replace mode, setProperties discards every property that is not supplied,
	 * unless merge was configured first.
	 */
	protected UpdateMode                                  propertyUpdateMode_ = UpdateMode.replace;
	/**
	 * Used only to resolve uploaded-file references to local paths in setPropertyImpl.
	 */
	private final TTLTempStoreManager                     storeman_;

	/**
	 * Reads every property under sDataSubMapName, and a null accessor gives an empty map;
	 * properties without a recognized gui_type keep their raw string.
	 */
	protected static Map<String, Object> createMap(String publisherSubscriberName, IFMEPropertyAccessor propacc, String sDataSubMapName) {

		Map<String, Object> map = new Hashtable<String, Object>();
		if (propacc != null) {
			for (IFMEProperty prop : propacc.getAllPropertyObjects(sDataSubMapName)) {
				IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(prop.getAttribute("gui_type"));
				if (guitype == null) {
				    map.put(prop.getName(), prop.getValue());
				    continue;
				}
				switch(guitype) {
				case LISTBOX:
				case LOOKUP_LISTBOX:
					// For push TOPICS properties commas separate the items, elsewhere spaces do:
					// "a b" becomes [a, b], and for push "t1,t2" becomes [t1, t2]. setPropertyImpl
					// joins with the same separator, so the value survives the round trip.
					if(publisherSubscriberName.equals("push") && prop.getName().contains("TOPICS")) {
						String[] topics = StringUtils.split(prop.getValue(), ",");
						map.put(prop.getName(), Arrays.asList(topics));
					} else {
						String[] values = StringUtils.split(prop.getValue(), " ");
						map.put(prop.getName(), Arrays.asList(values));
					}
					break;
				default:
					map.put(prop.getName(), prop.getValue());
					break;
				}
			}
		}
		return(map);
	}

	protected AbstractPublicationSubscription(TTLTempStoreManager storeman) {
		storeman_ = storeman;
	}

	protected AbstractPublicationSubscription(TTLTempStoreManager storeman, Map<String, Object> map, String type) {
		storeman_ = storeman;
		props_.putAll(map);
		type_ = type;
	}

	/**
	 * Looks up the subscriber registered for the bean's type; if there is none, nothing is
	 * blanked.
	 */
	protected void cloakPasswords(NotifierConnection manager) throws FMEServerException {
		IFMESubscriber subscr = manager.getSubscriber(getType());
		if (subscr != null) {
			Collection<IFMEProperty> objs = subscr.getPropertyAccessor().getAllPropertyObjects("FMESUBSCRIBERSCHEMA");
			cloakPasswords(objs);
		}
	}

	/**
	 * Same as the notifier overload, but it reads the publisher's FMEPUBLISHERSCHEMA properties.
	 */
	protected void cloakPasswords(RelayerConnection manager) throws FMEServerException {
		IFMEPublisher publshr = manager.getPublisher(getType());
		if (publshr != null) {
			Collection<IFMEProperty> objs = publshr.getPropertyAccessor().getAllPropertyObjects("FMEPUBLISHERSCHEMA");
			cloakPasswords(objs);
		}
	}

	private void cloakPasswords(Collection<IFMEProperty> properties) {
		for (IFMEProperty prop : properties) {
			String sGUITypeAttr = prop.getAttribute("gui_type");
			// Only keys the bean already holds are replaced with an empty string; a password
			// property missing from the map is not added.
			if (sGUITypeAttr != null && sGUITypeAttr.equals("PASSWORD") && props_.containsKey(prop.getName())) {
				props_.put(prop.getName(), "");
			}
		}
	}

	/**
	 * Sets the update mode used by {@link #setProperties}. This method is
	 * only intended for internal (i.e. non-public) use and is not documented.
	 * 
	 * @param mode
	 *            Update mode.
	 */
	public void configurePropertyUpdateMode(UpdateMode mode) {
		propertyUpdateMode_ = mode;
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

	// @formatter:off
	@Wrapped(child = "topic", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Set of assigned topics; "
			+ "each topic must exist in FME Server", required = true)
	public Collection<String> getTopics() {
		return AssignedTopicsList.create(topics_);
	}

	public void setTopics(Collection<String> topics) {
		// retainAll drops entries not in topics and addAll adds the rest, so the set ends up
		// holding exactly the distinct elements of topics: {a, b} given [b, c] becomes {b, c}.
		topics_.retainAll(topics);
		topics_.addAll(topics);
	}

	@Wrapped(child = "topic", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Set of topics to notify upon successful execution; "
			+ "each topic must exist in FME Server", required = false)
	public Collection<String> getSuccessTopics() {
		return AssignedTopicsList.create(stopics_);
	}

	public void setSuccessTopics(Collection<String> topics) {
		stopics_.retainAll(topics);
		stopics_.addAll(topics);
	}

	@Wrapped(child = "topic", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Set of topics to notify upon failed execution; "
			+ "each topic must exist in FME Server", required = false)
	public Collection<String> getFailureTopics() {
		return AssignedTopicsList.create(ftopics_);
	}

	public void setFailureTopics(Collection<String> topics) {
		ftopics_.retainAll(topics);
		ftopics_.addAll(topics);
	}

	/**
	 * Unlike setTopics, this adds to the existing topics without removing any.
	 */
	public void addTopics(Collection<String> topics) {
		topics_.addAll(topics);
	}

	/**
	 * Remove a topic from the assigned topics.
	 * 
	 * @param sTopicName
	 *            Topic name to remove
	 * @return true if the topic was removed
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

	// @formatter:on
	@ApiModelProperty(
			value = "Properties defined by the associated subscriber or publisher", required = true)
	@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<IProperty> getProperties() {
		return PropertiesList.create(props_.entrySet());
	}

	public boolean hasProperty(String sNamed) {
		return props_.containsKey(sNamed);
	}

	/**
	 * Remove a property.
	 * 
	 * @param sNamed
	 *            Property name to remove.
	 */
	public void removeProperty(String sNamed) {
	    props_.remove(sNamed);
	}
	
	/**
	 * Set a property's value.
	 * <p>
	 * A null value removes the property.
	 * </p>
	 * 
	 * @param sKey
	 *            Property name.
	 * @param sValue
	 *            Property value, or null to remove the property.
	 */
	public void setProperty(String sKey, Object sValue) {
	    if (sValue == null) {
	        props_.remove(sKey);
	    } else {
	        props_.put(sKey, sValue);
	    }
	}

	/**
	 * The names PUB_PARAMS and TM_DIRECTIVES are matched ignoring case and get dedicated wrappers.
	 * Other collection values become list properties and anything else a string property, so an
	 * absent name yields a string property whose value is null.
	 */
	public IProperty getProperty(String sName) {
		Object value = (Object) props_.get(sName);
		if (sName.equalsIgnoreCase("PUB_PARAMS")) {
			return(new PublishedParameterProperty(sName, (Collection) value));
		} else if (sName.equalsIgnoreCase("TM_DIRECTIVES")) {
			return(new TMDirectivesProperty(sName, (TMDirectives) value));
		} else if (value instanceof Collection) {
			return(new ListProperty(sName, (Collection)value));
		} else {
			return(new StringProperty(sName, (String) value));
		}
	}
	
	/**
	 * Returns the map's live key view, so removing a name from it also removes that property.
	 */
	public Set<String> propertyNames() {
		return props_.keySet();
	}

	/**
	 * Replace clears the map and then falls through into merge. With {a=1, b=2} and supplied [b=3,
	 * c=null], replace leaves {b=3} and merge leaves {a=1, b=3}; a null value never removes an
	 * existing entry here.
	 */
	public void setProperties(Collection<IProperty> props) {
		switch (propertyUpdateMode_) {
		case replace:
			props_.clear();
			// fall through: after clearing, add the given properties
		case merge:
			for (IProperty pair : props) {
				if (pair.getValueObject() != null) {
					props_.put(pair.getName(), pair.getValueObject());
				}
			}
			break;
		}
	}

	/**
	 * Converts a held value to the string written to the destination accessor. For example, the
	 * list [a, b] gives "a,b" when the name contains TOPICS and the type is push, as in createMap,
	 * and "a b" otherwise.
	 */
	protected String setPropertyImpl(String sPropertyName, IGUIType.TypeName guitype, Object sValue) {
		// A value with no recognized GUI type is written with toString.
		if (guitype == null) {
			return sValue.toString();
		}
		switch (guitype) {
		case LISTBOX:
		case LOOKUP_LISTBOX:
			// A non-collection value for a list box is taken as already joined and passes through
			// unchanged.
			if (sValue instanceof Collection) {
				Collection<CharSequence> valueList = (Collection<CharSequence>) sValue;
				if("push".equals(getType()) && sPropertyName.contains("TOPICS")) {
					return (StringUtils.join(valueList, ","));
				} else {
					return (StringUtils.join(valueList, " "));
				}
			} else {
				return(sValue.toString());
			}
		case FILE_UPLOAD:
		case FILE_OR_URL:
			// For uploads, a null value writes an empty string. A reference the temporary storage
			// can handle is replaced by the absolute path of the stored file, and any other
			// string, such as a URL, passes through unchanged.
			if (sValue == null) {
				return "";
			}
			if (COM.elrolix.web.upload.temp.TemporaryStorageManager.canHandle(sValue.toString())) {
				return storeman_.findResourceFile(sValue.toString()).getAbsolutePath();
			} else {
				return sValue.toString();
			}
		default:
			return sValue.toString();
		}
	}

	/**
	 * Copies property values from a property accessor to another.
	 * <p>
	 * Properties held by this bean are always written to {@code paDest};
	 * otherwise the schema default is written only where {@code paDest}
	 * has no value yet.
	 * </p>
	 * 
	 * @param paSrc
	 *            Source property accessor
	 * @param sSrcPropSchemaName
	 *            Source property accessor schema name
	 * @param paDest
	 *            Destination property accessor
	 * @param sDestPropSchemaName
	 *            Destination property accessor schema name
	 */
	protected void copyProperties(IFMEPropertyAccessor paSrc, String sSrcPropSchemaName, 
	            IFMEPropertyAccessor paDest, String sDestPropSchemaName)
	{
	    if (paDest != null && paSrc != null) {
	        for (IFMEProperty propSchema: paSrc.getAllPropertyObjects(sSrcPropSchemaName)) {
	            String sPropName = propSchema.getName();
	            IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(propSchema.getAttribute("gui_type"));
	            String sPropertyValue0 = paDest.getProperty(sDestPropSchemaName, sPropName); 
	            if (props_.containsKey(sPropName)) {
	                Object value = props_.get(sPropName);
	                paDest.setProperty(sDestPropSchemaName, sPropName, setPropertyImpl(sPropName, guitype, value));
	            } else if (sPropertyValue0 == null || sPropertyValue0.isEmpty()) {
	                paDest.setProperty(sDestPropSchemaName, sPropName, propSchema.getValue());
	            }
	            // After the value is set, the schema's gui_flags and gui_type attributes are
	            // copied onto the destination property, so the written configuration carries the
	            // same flags as the schema; the type is written as the enum name determined from
	            // the schema attribute.
	            String sFlagsAttr = propSchema.getAttribute("gui_flags");
	            if (sFlagsAttr != null) {
	                paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_flags", sFlagsAttr);
	            }
	            if (guitype != null) {
	            	paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_type", guitype.name());
	            }
	        }
	    }
	}
	
	@Override
	public void validate(List<Problem> problems) {
		// A null or empty name is reported as missing, and a name over 255 characters as too long:
		// 255 characters pass and 256 fail. Both checks never fire together.
		if (name_ == null || name_.isEmpty()) {
			problems.add(Problem.of("name", Reason.missing));
		}
		if (name_ != null && name_.length() > 255) {
			problems.add(Problem.of("name", Reason.length));
		}
	}
}
// vim: set ts=3 sts=0:
