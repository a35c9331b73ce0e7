/*
 * Presents one FME property's attributes as a Map of names to values without copying them: reads
 * and writes go straight to the wrapped property on each call. Size, membership and iteration all
 * derive from the property's attribute name list, with each value fetched by name when needed.
 * keySet and entrySet build new sets at call time, while values maps names to values through a
 * FilteredCollection. containsValue and clear are refused with UnsupportedOperationException.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

@Marshal (name = "attributes")
public class AttributesMap implements Map<String, String> {
	private final IFMEProperty original;
	
	protected AttributesMap (IFMEProperty original) {
		this.original = original;
	}
	
	public static AttributesMap create (IFMEProperty original) {
		return original == null ? null : new AttributesMap(original); 
	}
	
	@Override
	public int size () {
		return original.getAllAttributeNames().size();
	}

	@Override
	public boolean isEmpty () {
		return original.getAllAttributeNames().isEmpty();
	}

	@Override
	public boolean containsKey (Object key) {
		return original.getAllAttributeNames().contains(key);
	}

	/**
	 * Not supported; use {@link #values()} instead.
	 */
	@Override
	public boolean containsValue (Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String get (Object key) {
		// Calling key.toString() means a null key throws NullPointerException instead of returning
		// null.
		return original.getAttribute(key.toString());
	}

	@Override
	public Set<String> keySet () {
		// A copy in the name list's order, so changing the returned set leaves the attributes
		// untouched.
		return new LinkedHashSet<String>(original.getAllAttributeNames());
	}

	@Override
	public Collection<String> values () {
		return new FilteredCollection<String, String>(original.getAllAttributeNames()) {
			@Override
			protected String form (String key) {
				return original.getAttribute(key);
			}
		};
	}

	@Override
	public Set<java.util.Map.Entry<String, String>> entrySet () {
		// The entries do not override equals or hashCode, so the HashSet keeps one entry per name
		// but in no set order; each getValue reads the current value.
		return new HashSet<>(new FilteredCollection<java.util.Map.Entry<String, String>, String>(original.getAllAttributeNames()) {
			@Override
			protected java.util.Map.Entry<String, String> form (final String object) {
				return new java.util.Map.Entry<String, String>() {
					@Override
					public String getKey () {
						return object;
					}

					@Override
					public String getValue () {
						return original.getAttribute(object);
					}

					@Override
					public String setValue (String value) {
						throw new UnsupportedOperationException();
					}				
				};
			}
		});
	}

	@Override
	public String put (String key, String value) {
		String sPreviousAttributeValue = original.getAttribute(key);
		original.setAttribute(key, value);
		return sPreviousAttributeValue;
	}

	@Override
	public void putAll (Map<? extends String,? extends String> m) {
		for (java.util.Map.Entry<? extends String, ? extends String> e : m.entrySet())
			original.setAttribute(e.getKey(), e.getValue());
	}

	@Override
	public String remove (Object key) {
		// A key that is not a String fails the cast; the value is read first so it can be returned
		// after removal, and null is returned when removeAttribute reports that nothing was
		// removed.
		String sValue0 = original.getAttribute((String)key);
		if (original.removeAttribute((String)key))
			return sValue0;
		else
			return null;
	}

	@Override
	public void clear () {
		throw new UnsupportedOperationException();
	}
}
