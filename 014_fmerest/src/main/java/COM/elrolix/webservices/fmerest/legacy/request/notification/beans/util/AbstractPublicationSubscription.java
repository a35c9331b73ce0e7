/*
 * Holds the editable state shared by publication and subscription request beans: a name, topics, a
 * property map and sets naming password and file-upload properties. createMap reads a property
 * schema and sorts each entry by its gui_type into those sets, and the second constructor copies
 * such a map in. cloakPasswords blanks the values that the server's schema marks as passwords, and
 * getProperties leaves out any name in the password set when marshaling. copyProperties writes the
 * values into a destination accessor, turning temporary-storage references into file paths through
 * setPropertyImpl. validate only requires a non-empty name.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.utility.gui.DefaultGUITypeFactory;
import COM.elrolix.utility.gui.IGUIType;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.IFMERestConstants;
import COM.elrolix.webservices.fmerest.legacy.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPublicationSubscription 
implements IFMERestConstants, IBeanValidator {
	private String name_;
	private Collection<String> topics_;
	/**
	 * Values are stored as Object and rendered with toString. Hashtable rejects null keys and
	 * values, so the setters remove a key rather than store null.
	 */
	private Map<String, Object> props_ = new Hashtable<String, Object>();
	/**
	 * Names whose values getProperties leaves out; filled only by the second constructor.
	 */
	private final Set<String> passwords_ = new HashSet<String>();
	/**
	 * Names of the file and dataset properties copied from the PropertyMap.
	 */
	private final Set<String> uploads_ = new HashSet<String>();
	private String type_;
	private final TemporaryStorageManager storeman_;
	
	/**
	 * Result of createMap that the second constructor copies; its three collections are public and
	 * mutable.
	 */
	protected static final class PropertyMap {
		public final Map<String, String> properties = new Hashtable<String, String>();
		public final Set<String> passwords = new HashSet<String>();
		public final Set<String> uploads = new HashSet<String>();
	}
	
	/**
	 * Type, properties, password names and upload names start empty or null here; type stays null
	 * until setType is called.
	 */
	protected AbstractPublicationSubscription(TemporaryStorageManager storeman) {
		storeman_ = storeman;
	}

	/**
	 * putAll and addAll copy the map's entries, so later changes to map do not reach this bean.
	 */
	protected AbstractPublicationSubscription(TemporaryStorageManager storeman, PropertyMap map, String type) {
		storeman_ = storeman;
		props_.putAll(map.properties);
		passwords_.addAll(map.passwords);
		uploads_.addAll(map.uploads);
		type_ = type;
	}

	/**
	 * A null accessor yields an empty map. Every property's value is recorded under its name,
	 * whatever its type. PASSWORD names also go to passwords, and the eight file and dataset types
	 * listed go to uploads. Any other type falls through the switch with no effect.
	 */
	protected static PropertyMap createMap(IFMEPropertyAccessor propacc, String sDataSubMapName) {
		PropertyMap map = new PropertyMap();
		if (propacc != null) {
			for (IFMEProperty prop : propacc.getAllPropertyObjects(sDataSubMapName)) {
				// A null result means the gui_type attribute was not recognised, and the property
				// is then only recorded by value.
				IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(prop.getAttribute("gui_type"));
				if (guitype != null) {
					switch (guitype) {
					case PASSWORD: map.passwords.add(prop.getName()); break;

					case FILE_UPLOAD:
					case FILE_OR_URL:
					case DIRNAME_SRC:
					case FILENAME: 
					case MULTIDIR: 
					case MULTIFILE:
					case FILENAME_MUSTEXIST:
					case SOURCEDATASET_GENERIC:
						map.uploads.add(prop.getName());
						break;
					}
				}
				// Hashtable.put throws NullPointerException if a schema property's value is null.
				map.properties.put(prop.getName(), prop.getValue());
			}
		} 
		return map;
	}

	/**
	 * Looks up the subscriber registered under this bean's type and blanks matching password
	 * values using its FMESUBSCRIBERSCHEMA schema. If no subscriber is found, nothing changes.
	 */
	protected void cloakPasswords(IFMENotificationManager manager) 
	throws FMEServerException {
		IFMESubscriber subscr = manager.getSubscriber(getType());
		if (subscr != null) {
			Collection<IFMEProperty> objs = subscr.getPropertyAccessor().getAllPropertyObjects("FMESUBSCRIBERSCHEMA");
			// Blank out the values of password properties.
			cloakPasswords(objs);
		}
	}

	/**
	 * Same as the subscriber variant, but uses the publisher registered under this type and its
	 * FMEPUBLISHERSCHEMA schema.
	 */
	protected void cloakPasswords(IFMERelayManager manager) 
	throws FMEServerException {
		IFMEPublisher publshr = manager.getPublisher(getType());
		if (publshr != null) {
			Collection<IFMEProperty> objs = publshr.getPropertyAccessor().getAllPropertyObjects("FMEPUBLISHERSCHEMA");
			// Blank out the values of password properties.
			cloakPasswords(objs);
		}
	}

	/**
	 * Only properties already present in props_ are blanked, so cloaking never adds keys. The test
	 * compares the raw gui_type text with "PASSWORD", unlike createMap, which resolves the text
	 * through DefaultGUITypeFactory.
	 */
	private void cloakPasswords(Collection<IFMEProperty> objs) {
		for (IFMEProperty prop : objs) {
			String sGUITypeAttr = prop.getAttribute("gui_type");
			if (
					(sGUITypeAttr != null) && 
					(sGUITypeAttr.equals("PASSWORD")) && 
					(props_.containsKey(prop.getName()))) {
				props_.put(prop.getName(), "");
			}
		}
	}

	protected final String getType() {
		return type_;
	}
	
	protected final void setType(String sType) {
		type_ = sType;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name_;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name_ = name;
	}

	/**
	 * @return the topics
	 */
	@Wrapped(
		child="topic",
		dialect=SyntaxDialect.CollectionWrapped
	)	
	public Collection<String> getTopics() {
		return topics_;
	}

	/**
	 * @param topics the topics to set
	 */
	public void setTopics(Collection<String> topics) {
		this.topics_ = topics;
	}

	/**
	 * @return the props
	 */
	@Wrapped(
		child="property", 
		dialect=SyntaxDialect.CollectionWrapped
	)
	public Collection<SimpleProperty> getProperties() {
		// Each props_ entry whose name is not in passwords_ becomes a SimpleProperty holding the
		// value's toString.
		return new FilteredCollection<SimpleProperty, Map.Entry<String, Object>>(props_.entrySet()) {
			@Override
			protected SimpleProperty form(Map.Entry<String, Object> object) {
				return new SimpleProperty(object.getKey(), object.getValue().toString());
			}

			@Override
			protected boolean meetsCriteria(Map.Entry<String, Object> search) {
				return !passwords_.contains(search.getKey());
			}
		};
	}

	public boolean hasProperty(String sNamed) {
		return props_.containsKey(sNamed);
	}

	public void removeProperty(String sNamed) {
		props_.remove(sNamed);
	}

	/**
	 * A null value removes the name instead of storing it, since Hashtable cannot hold null.
	 */
	public void addProperty(SimpleProperty prop) {
		if (prop.getValue() == null) {
			props_.remove(prop.getName());
		} else {
			props_.put(prop.getName(), prop.getValue());
		}
	}

	/**
	 * props_.get returns null for an absent name, and toString then throws NullPointerException,
	 * so check hasProperty first.
	 */
	public SimpleProperty getProperty(String sName) {
		return new SimpleProperty(sName, props_.get(sName).toString());
	}

	/**
	 * Returns the Hashtable's own key-set view, so removing a name from it removes that property.
	 */
	public Set<String> propertyNames() {
		return props_.keySet();
	}

	/**
	 * @param props the props to set
	 */
	public void setProperties(Collection<SimpleProperty> props) {
		// Clearing first makes this a replacement rather than a merge; pairs with null values end
		// up absent.
		props_.clear();
		for (SimpleProperty pair : props) {
			addProperty(pair);
		}
	}

	public void setProperty(String sKey, String sValue) {
		if (sValue == null) {
			props_.remove(sKey);
		} else {
			props_.put(sKey, sValue);
		}
	}

	public void clearTopics() {
		topics_.clear();
	}
	
	protected String setPropertyImpl(
			String sPropertyName,
			IGUIType.TypeName guitype, 
			String sValue) {
		
		// Only the three file kinds are rewritten; a property of no known gui type passes
		// through. A temporary-storage reference becomes the absolute path of the stored
		// file, and null becomes an empty string.
		if (guitype == null)
			return sValue;
		switch (guitype) {
		case FILE_UPLOAD:
		case FILE_OR_URL:
		case DIRNAME_SRC:
			if (sValue == null) {
				return "";
			} else if (TemporaryStorageManager.canHandle(sValue)) {
				return storeman_.findResourceFile(sValue).getAbsolutePath();
			} else {
				return sValue;
			}
		default:
			return sValue;
		}
	}

	/**
	 * Nothing happens if either accessor is null. For each source schema property, a value held in
	 * this bean wins and is passed through setPropertyImpl. Otherwise the schema default is
	 * written only when the destination value is null or empty, so existing destination values
	 * survive. Afterwards gui_flags and the resolved gui_type are copied onto the destination
	 * property object.
	 */
	protected void copyProperties(
			IFMEPropertyAccessor paSrc, String sSrcPropSchemaName,
			IFMEPropertyAccessor paDest, String sDestPropSchemaName) {
		if ((paDest == null) || (paSrc == null)) {
			return;
		}

		for (IFMEProperty propSchema : paSrc.getAllPropertyObjects(sSrcPropSchemaName)) {
			String sPropName = propSchema.getName();
			IGUIType.TypeName guitype = DefaultGUITypeFactory.determineType(propSchema.getAttribute("gui_type"));
			
			// Read before any write, so the emptiness test below sees the destination's earlier
			// value.
			String sPropertyValue0 = paDest.getProperty(sDestPropSchemaName, sPropName);
			
			if (props_.containsKey(sPropName)) {
				paDest.setProperty(sDestPropSchemaName, sPropName,setPropertyImpl(sPropName, guitype, props_.get(sPropName).toString()));
			} else if ((sPropertyValue0 == null) || sPropertyValue0.isEmpty()) {
				paDest.setProperty(sDestPropSchemaName, sPropName, propSchema.getValue());
			}

			IFMEProperty attrs = propSchema;
			String sFlagsAttr = attrs.getAttribute("gui_flags");
			
			if (sFlagsAttr != null) {
				paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_flags", sFlagsAttr);
			}
			
			if (guitype != null) {
				// Stores the enum constant's name rather than the raw attribute text read from the
				// source.
				paDest.getPropertyObject(sDestPropSchemaName, sPropName).setAttribute("gui_type", guitype.name());
			}
		}
	}

	/**
	 * Adds a single missing-name problem when the name is null or empty; topics and properties are
	 * not checked.
	 */
	@Override
	public void validate(List<Problem> problems) {
		if ((this.name_ == null) || (this.name_.isEmpty())) {
			problems.add(Problem.of("name", Reason.missing));
		}
	}
}
