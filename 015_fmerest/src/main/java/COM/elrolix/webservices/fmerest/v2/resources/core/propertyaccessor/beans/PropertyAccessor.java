/*
 * Wraps a property accessor as a read-only collection of its properties, marshaled as "properties"
 * with each element as "property". The constructor walks every category and stores a wrapped copy
 * of each property, and iteration and size come only from that snapshot. The lookup, list, map,
 * set and remove methods go to the wrapped accessor directly. Changes made through them are
 * therefore not reflected in iteration or size until a new instance is created.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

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
@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)

public class PropertyAccessor extends AbstractCollection<CategoryProperty> {

    public final IFMEPropertyAccessor original;
    /**
     * Filled once in the constructor in category order, then the order within each category;
     * nothing else adds to or clears it.
     */
    private final Collection<CategoryProperty> properties = new LinkedList();

    protected PropertyAccessor(IFMEPropertyAccessor original) {
        this.original = original;
        for (String sCategory : original.getAllPropertyCategories()) {
            for (IFMEProperty property : original.getAllPropertyObjects(sCategory)) {
                properties.add(CategoryProperty.create(property));
            }
        }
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
        return TreeProperty.create(original.getPropertyObject(sCategory, sProperty));
    }

    public Collection<TreeProperty> propertyList(String sCategory) {
        // The category is checked against the accessor's list first, so an unknown category gives
        // null rather than an empty list.
        for (String sCategorySubject : original.getAllPropertyCategories()) {
            if (sCategorySubject.equals(sCategory)) {

                return PropertiesList.create(original.getAllPropertyObjects(sCategory));
            }
        }
        return null;
    }

    public Map<String, String> propertyMap(String sCategory) {

        for (String sCategorySubject : original.getAllPropertyCategories()) {
            if (sCategorySubject.equals(sCategory)) {

                // If two properties in the category share a name, the later one overwrites the
                // earlier value. An unknown category returns null, not an empty map.
                Map<String, String> map = new HashMap();
                for (IFMEProperty prop : original.getAllPropertyObjects(sCategory)) {
                    map.put(prop.getName(), prop.getValue());
                }

                return map;
            }
        }
        return null;
    }

    public boolean removeCategory(String sCategory) {
        return original.removePropertyCategory(sCategory);
    }

    public void setCategoryProperties(String sCategoryName, Map<String, String> properties) {
        // Each entry becomes one setProperty call in the named category.
        for (Map.Entry<String, String> pair : properties.entrySet()) {
            original.setProperty(sCategoryName, pair.getKey(), pair.getValue());
        }
    }

    public void setProperties(Collection<TreeProperty> properties) {
        for (TreeProperty prop : properties) {
            // The category for each property comes from the element itself, so one call can write
            // to several categories.
            original.setProperty(prop.getCategory(), prop.getName(), prop.getValue());
        }
    }

    public boolean removeProperty(String sCategory, String sProperty) {
        return original.removeProperty(sCategory, sProperty);
    }
}
