package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Marshall the attributes of an IFMEProperty using java.util.Map interface
 */
@Marshal(name = "attributes")
public class AttributesMap implements Map<String, String> {

    /**
     * Wrapped FMEProperty
     */
    private final IFMEProperty original;

    /**
     * Holds the property itself, not a copy, so reads and writes through this map go straight to
     * it.
     */
    protected AttributesMap(IFMEProperty original) {
        this.original = original;
    }

    /**
     * A null property yields null rather than an empty map.
     */
    public static AttributesMap create(IFMEProperty original) {
        return original == null ? null : new AttributesMap(original);
    }

    @Override
    public int size() {
        // No attribute names are cached here, so size and contents follow later changes to the
        // property.
        return original.getAllAttributeNames().size();
    }

    @Override
    public boolean isEmpty() {
        return original.getAllAttributeNames().isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return original.getAllAttributeNames().contains(key);
    }

    @Override
    public String get(Object key) {
        // The key must be non-null because toString is called on it. A non-String key is looked up
        // by its string form.
        return original.getAttribute(key.toString());
    }

    /**
     * Return the attribute names.
     * @return The attribute names.
     */
    @Override
    public Set<String> keySet() {
        // The property's attribute names, copied into a set in their order.
        return new LinkedHashSet<String>(original.getAllAttributeNames());
    }

    @Override
    public Collection<String> values() {
        // Each value is produced by passing one attribute name through getAttribute.
        return new FilteredCollection<String, String>(original.getAllAttributeNames()) {
            @Override
            protected String form(String key) {
                return original.getAttribute(key);
            }
        };
    }

    /**
     * Return the set of key-value entries mapped from the attribute names to the attribute values.
     *
     * @return  Copy of the entries.
     */
    @Override
    public Set<Entry<String, String>> entrySet() {
        // The entry set is filled when called, but each entry's getValue reads the attribute again
        // every time.
        return new HashSet<>(new FilteredCollection<Entry<String, String>, String>(original.getAllAttributeNames()) {
            @Override
            protected Entry<String, String> form(final String object) {
                return new Entry<String, String>() {
                    @Override
                    public String getKey() {
                        return object;
                    }

                    @Override
                    public String getValue() {
                        return original.getAttribute(object);
                    }

                    @Override
                    public String setValue(String value) {
                        // Entries are read-only; use put to change a value.
                        throw new UnsupportedOperationException();
                    }
                };
            }
        });
    }

    @Override
    public String put(String key, String value) {
        // The old value is read before the write so it can be returned as Map.put requires. It is
        // null if the attribute was absent.
        String sPreviousAttributeValue = original.getAttribute(key);
        original.setAttribute(key, value);
        return sPreviousAttributeValue;
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> m) {
        // Attributes are set one by one, so a failure partway leaves the earlier ones already
        // written.
        for (final Entry<? extends String, ? extends String> e : m.entrySet()) {
            original.setAttribute(e.getKey(), e.getValue());
        }
    }

    /**
     * Remove a specific attribute (by name).
     * @param key Name of the attribute to remove.
     * @return The value of affected attribute, or null if nothing was removed.
     */
    @Override
    public String remove(Object key) {
        // The value is read before removal and returned only when removeAttribute reports success.
        // A non-String key throws ClassCastException.
        String sValue = original.getAttribute((String) key);
        if (original.removeAttribute((String) key)) {
            return sValue;
        }
        return null;
    }

    @Override
    public void clear() {
        // Attributes can only be removed by name through remove.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }
}
