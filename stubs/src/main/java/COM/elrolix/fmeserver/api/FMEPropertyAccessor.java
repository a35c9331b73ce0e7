// Stands in for the core server client API class FMEPropertyAccessor: properties by category, each with a value and attributes.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An ordered tree category -> property name -> property. The property objects handed out are
 * live: a value, attribute, name or category set on one changes this accessor. The stand-in
 * copies an accessor with {@link #copy(IFMEPropertyAccessor)}.
 */
public class FMEPropertyAccessor implements IFMEPropertyAccessor {
	private final Map<String, Map<String, Property>> categories_ = new LinkedHashMap<String, Map<String, Property>>();

	public synchronized ArrayList<String> getAllPropertyCategories() {
		return new ArrayList<String>(categories_.keySet());
	}

	/** The category's properties as one flat list: name, value, name, value, ... */
	public synchronized ArrayList<String> getAllProperties(String category) {
		ArrayList<String> list = new ArrayList<String>();
		Map<String, Property> props = categories_.get(category);
		if (props != null) {
			for (Property prop : props.values()) {
				list.add(prop.name_);
				list.add(prop.value_);
			}
		}
		return list;
	}

	public synchronized Set<String> getAllPropertyNames(String category) {
		Map<String, Property> props = categories_.get(category);
		return props == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(props.keySet());
	}

	public synchronized List<IFMEProperty> getAllPropertyObjects() {
		List<IFMEProperty> all = new ArrayList<IFMEProperty>();
		for (Map<String, Property> props : categories_.values()) {
			all.addAll(props.values());
		}
		return all;
	}

	public synchronized ArrayList<IFMEProperty> getAllPropertyObjects(String category) {
		Map<String, Property> props = categories_.get(category);
		return props == null ? new ArrayList<IFMEProperty>() : new ArrayList<IFMEProperty>(props.values());
	}

	public synchronized String getProperty(String category, String name) {
		Property prop = find(category, name);
		return prop == null ? null : prop.value_;
	}

	public synchronized IFMEProperty getPropertyObject(String category, String name) {
		return find(category, name);
	}

	public synchronized boolean hasProperty(String category, String name) {
		return find(category, name) != null;
	}

	public synchronized void setProperty(String category, String name, String value) {
		Property prop = find(category, name);
		if (prop == null) {
			prop = new Property(category, name);
			put(prop);
		}
		prop.value_ = value;
	}

	public synchronized boolean removeProperty(String category, String name) {
		Map<String, Property> props = categories_.get(category);
		if (props == null || props.remove(name) == null) {
			return false;
		}
		if (props.isEmpty()) {
			categories_.remove(category);
		}
		return true;
	}

	public synchronized boolean removePropertyCategory(String category) {
		return categories_.remove(category) != null;
	}

	/** A new accessor holding the same categories, properties, values and attributes. */
	public static FMEPropertyAccessor copy(IFMEPropertyAccessor from) {
		FMEPropertyAccessor copy = new FMEPropertyAccessor();
		if (from != null) {
			for (IFMEProperty prop : from.getAllPropertyObjects()) {
				copy.setProperty(prop.getCategory(), prop.getName(), prop.getValue());
				IFMEProperty target = copy.getPropertyObject(prop.getCategory(), prop.getName());
				for (String attribute : prop.getAllAttributeNames()) {
					target.setAttribute(attribute, prop.getAttribute(attribute));
				}
			}
		}
		return copy;
	}

	private Property find(String category, String name) {
		Map<String, Property> props = categories_.get(category);
		return props == null ? null : props.get(name);
	}

	private void put(Property prop) {
		Map<String, Property> props = categories_.get(prop.category_);
		if (props == null) {
			props = new LinkedHashMap<String, Property>();
			categories_.put(prop.category_, props);
		}
		props.put(prop.name_, prop);
	}

	private class Property implements IFMEProperty {
		private String category_;
		private String name_;
		private String value_;
		private final Map<String, String> attributes_ = new LinkedHashMap<String, String>();

		Property(String category, String name) {
			category_ = category;
			name_ = name;
		}

		public String getCategory() {
			return category_;
		}

		public String getName() {
			return name_;
		}

		public String getValue() {
			synchronized (FMEPropertyAccessor.this) {
				return value_;
			}
		}

		public void setValue(String value) {
			synchronized (FMEPropertyAccessor.this) {
				value_ = value;
			}
		}

		public void setCategory(String category) {
			synchronized (FMEPropertyAccessor.this) {
				removeProperty(category_, name_);
				category_ = category;
				put(this);
			}
		}

		public void setName(String name) {
			synchronized (FMEPropertyAccessor.this) {
				removeProperty(category_, name_);
				name_ = name;
				put(this);
			}
		}

		public ArrayList<String> getAllAttributeNames() {
			synchronized (FMEPropertyAccessor.this) {
				return new ArrayList<String>(attributes_.keySet());
			}
		}

		public String getAttribute(String key) {
			synchronized (FMEPropertyAccessor.this) {
				return attributes_.get(key);
			}
		}

		public void setAttribute(String key, String value) {
			synchronized (FMEPropertyAccessor.this) {
				attributes_.put(key, value);
			}
		}

		public boolean removeAttribute(String key) {
			synchronized (FMEPropertyAccessor.this) {
				return attributes_.remove(key) != null;
			}
		}
	}
}
