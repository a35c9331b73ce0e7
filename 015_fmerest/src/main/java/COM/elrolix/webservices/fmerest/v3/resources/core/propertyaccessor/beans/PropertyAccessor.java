/*
 * Exposes a server property accessor as a marshalled collection of category properties, plus
 * lookup and update operations by category. The constructor walks every category once and caches a
 * CategoryProperty per property, so iteration and size reflect the state at construction. Lookups,
 * maps and all writes go straight to the wrapped accessor and do not change that cached list.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

@Marshal(name = "properties")
@Wrapped(
   child = "property",
   dialect = SyntaxDialect.CollectionWrapped
)
public class PropertyAccessor extends AbstractCollection<CategoryProperty> {
   
   public final IFMEPropertyAccessor original;
   private final Collection<CategoryProperty> properties = new LinkedList<CategoryProperty>();
   
   protected PropertyAccessor(IFMEPropertyAccessor original) {
      this.original = original;
      // The cached list is ordered by category, then by property within each category, as the
      // accessor returns them.
      for (String sCategory : original.getAllPropertyCategories())
         for (IFMEProperty property : original.getAllPropertyObjects(sCategory))
            properties.add(CategoryProperty.create(property));
   }

   public static PropertyAccessor create(IFMEPropertyAccessor original) {
      return original == null ? null : new PropertyAccessor(original);
   }

   @Override
   public Iterator<CategoryProperty> iterator() {
      return properties.iterator();
   }

   @Override
   public int size() {
      return properties.size();
   }

   public IComprehensiveProperty lookup(String sCategory, String sProperty) {
      // Read from the accessor, not from the cached list, so it sees changes made after
      // construction.
      return TreeProperty.create(original.getPropertyObject(sCategory, sProperty));
   }

   public Collection<TreeProperty> propertyList(String sCategory) {
      // An unknown category returns null; a known one is converted through PropertiesList.create.
      for (String sCategorySubject : original.getAllPropertyCategories())
         if (sCategorySubject.equals(sCategory)) 
            return PropertiesList.create(original.getAllPropertyObjects(sCategory));
      return null;
   }

   public Map<String, String> propertyMap(String sCategory) {
      for (String sCategorySubject : original.getAllPropertyCategories()) {
         if (sCategorySubject.equals(sCategory)) {
            // Built fresh on each call from the current values; if two properties share a name,
            // the later one wins.
            Map<String, String> map = new HashMap<String, String>();
            for (IFMEProperty prop : original.getAllPropertyObjects(sCategory))
               map.put(prop.getName(), prop.getValue());
            return map;
         }
      }
      return null;
   }

   public boolean removeCategory(String sCategory) {
      return original.removePropertyCategory(sCategory);
   }
   
   public void setCategoryProperties(String sCategoryName, Map<String, String> properties) {
      // Only setProperty is called, once per pair, so nothing in the category is removed here.
      for (Map.Entry<String,String> pair : properties.entrySet())
         original.setProperty(sCategoryName, pair.getKey(), pair.getValue());
   }

   public void setProperties(Collection<TreeProperty> properties) {
      for (TreeProperty prop : properties)
         original.setProperty(prop.getCategory(), prop.getName(), prop.getValue());
   }

   public boolean removeProperty(String sCategory, String sProperty) {
      return original.removeProperty(sCategory, sProperty);
   }
}
