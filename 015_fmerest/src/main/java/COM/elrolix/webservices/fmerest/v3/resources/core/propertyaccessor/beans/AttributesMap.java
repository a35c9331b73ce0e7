/*
 * Presents the attributes of an API property as a String-to-String Map that reads and writes
 * through to the wrapped property on each call instead of holding its own copy. Size and keys come
 * from the property's attribute name list, values from getAttribute, and puts and removes go
 * straight to the property. Value lookup and clear are unsupported and throw.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map adapter for IFMEProperty.  Wraps the property from the API to provide
 * access as a map.
 */
@Marshal(name = "attributes")
public class AttributesMap implements Map<String,String> {
   
   private final IFMEProperty original;
   
   protected AttributesMap(IFMEProperty original) {
      this.original = original;
   }
   
   public static AttributesMap create(IFMEProperty original) {
      return original == null ? null : new AttributesMap(original);
   }

   @Override
   public int size() {
      // The name list is fetched again on each call, so the size follows later changes to the
      // property.
      return original.getAllAttributeNames().size();
   }

   @Override
   public boolean isEmpty() {
      return original.getAllAttributeNames().isEmpty();
   }

   /**
    * This class doesn't support value-based contains.
    */
   @Override
   public boolean containsValue(Object value) {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean containsKey(Object key) {
      for (String sKey : original.getAllAttributeNames())
         if (sKey.equals(key))
            return true;
      return false;
   }

   @Override
   public String get(Object key) {
      // A null key throws a NullPointerException from toString.
      return original.getAttribute(key.toString());
   }

   @Override
   public Set<String> keySet() {
      Collection<String> allAttributeNames = original.getAllAttributeNames();
      // A copy: changes to the returned set do not reach the property, and later attribute changes
      // do not show in it.
      return new HashSet(allAttributeNames);
   }

   @Override
   public Collection<String> values() {
      // Each value comes from applying form to an attribute name, which reads that name's
      // attribute from the property.
      return new FilteredCollection<String, String>(original.getAllAttributeNames()) {
         @Override
         protected String form(String key) {
            return original.getAttribute(key);
         }
      };
   }

   @Override
   public Set<java.util.Map.Entry<String, String>> entrySet() {
      // Entries are copied into a HashSet, but each one reads its value from the property only
      // when getValue is called; setValue throws, so writes must go through put.
      return new HashSet<Entry<String,String>>(new FilteredCollection<Map.Entry<String,String>, String>(original.getAllAttributeNames()) {
         @Override
         protected java.util.Map.Entry<String, String> form(final String object) {
            return new Map.Entry<String,String>() {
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
      // The old value is read before the write so it can be returned, as Map.put requires.
      String sPreviousAttributeValue = original.getAttribute(key);
      original.setAttribute(key, value);
      return sPreviousAttributeValue;
   }

   @Override
   public void putAll(Map<? extends String, ? extends String> m) {
      for (Entry<? extends String, ? extends String> e : m.entrySet())
         original.setAttribute(e.getKey(), e.getValue());
   }

   @Override
   public String remove(Object key) {
      // The value is captured before removal and returned only if removeAttribute reports success;
      // otherwise the result is null. A non-String key throws ClassCastException.
      String sValue = original.getAttribute((String)key);
      if (original.removeAttribute((String)key))
         return sValue;
      return null;
   }

   @Override
   public void clear() {
      throw new UnsupportedOperationException();
   }
}
