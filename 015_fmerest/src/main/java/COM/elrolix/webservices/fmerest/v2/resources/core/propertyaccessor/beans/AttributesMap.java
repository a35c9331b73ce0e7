/*
 * Exposes the attributes of one wrapped property as a String-to-String map, marshaled under the
 * name "attributes". Reads and writes go straight to the wrapped property, so map calls change it
 * directly. The map keeps no state of its own: each call asks the property for its current
 * attribute names or values again. The create factory maps a null property to a null map instead
 * of a wrapper.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Marshal(name = "attributes")
public class AttributesMap implements Map<String, String> {

    private final IFMEProperty original;

    protected AttributesMap(IFMEProperty original) {
        this.original = original;
    }
    
    public static AttributesMap create(IFMEProperty original) {
        return original == null ? null : new AttributesMap(original);
    }

    @Override
    public int size() {
        return original.getAllAttributeNames().size();
    }

    @Override
    public boolean isEmpty() {
        return original.getAllAttributeNames().isEmpty();
    }

    /**
     * This is a linear scan over the current names; a key that is not an equal String, such as
     * null, returns false.
     */
    @Override
    public boolean containsKey(Object key) {

        for (String sKey : original.getAllAttributeNames()) {
            if (sKey.equals(key)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String get(Object key) {
        // A null key throws NullPointerException here through toString.
        return original.getAttribute(key.toString());
    }

    @Override
    public Set<String> keySet() {
        // The names are copied into a new HashSet, so adding to or removing from the returned set
        // does not touch the property.
        return new HashSet<String>(original.getAllAttributeNames());
    }

    @Override
    public Collection<String> values() {
        return new FilteredCollection<String, String>(original.getAllAttributeNames())
        {
            @Override
            protected String form(String key) {
                return original.getAttribute(key);
            }
        };
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        // Entries are copied into a HashSet, but each entry reads its value from the property when
        // getValue is called. The anonymous entry does not override equals or hashCode, so the set
        // tells entries apart by identity, not by key.
        return new HashSet<Map.Entry<String, String>>(new FilteredCollection<Map.Entry<String, String>, String>(original.getAllAttributeNames())
        {

            @Override
            protected Map.Entry<String, String> form(final String object) {
                return new Map.Entry<String, String>() {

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
                        throw new UnsupportedOperationException();
                    }
                };
            }
        });
    }

    @Override
    public String put(String key, String value) {
        // The old value is read before the write so it can be returned, following the Map
        // contract.
        String sPreviousAttributeValue = original.getAttribute(key);
        original.setAttribute(key, value);
        return sPreviousAttributeValue;
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> m) {
        for (Map.Entry<? extends String, ? extends String> e : m.entrySet()) {
            original.setAttribute(e.getKey(), e.getValue());
        }
    }

    @Override
    public String remove(Object key) {
        // A non-String key throws ClassCastException. The value is read before removal and
        // returned only when removeAttribute reports success, otherwise null.
        String sValue0 = original.getAttribute((String) key);
        return original.removeAttribute((String) key) ? sValue0 : null;
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

}
