/*
 * Wraps a property accessor for marshalling as a "properties" collection of CategoryProperty
 * beans. It also offers lookup, listing, map, update and removal operations by category and name,
 * which go straight to the wrapped accessor. Iteration and size use a list filled once in the
 * constructor. Changes made later through the other methods therefore do not appear when iterating
 * this object.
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

/**
 * Marshall IFMEPropertyAccessor as collection of wrapped property objects- distinct from IFMEPropertyAccessor
 * implementations.
 */
@Marshal(name = "properties")
@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
public class PropertyAccessor extends AbstractCollection<CategoryProperty> {

    public final IFMEPropertyAccessor original;

    /**
     * A snapshot of the beans taken at construction. The beans are live wrappers, but properties
     * added or removed later are not reflected here.
     */
    private final Collection<CategoryProperty> properties = new LinkedList<>();

    protected PropertyAccessor(IFMEPropertyAccessor original) {
        this.original = original;
        for (IFMEProperty property : original.getAllPropertyObjects()) {
            properties.add(CategoryProperty.create(property));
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

    /**
     * Gives a TreeProperty without its category, or null when the accessor gives null for this
     * pair.
     */
    public IComprehensiveProperty lookup(String sCategory, String sProperty) {
        return TreeProperty.create(original.getPropertyObject(sCategory, sProperty));
    }

    /**
     * Scans the category names first. It gives null when the category does not exist, and a
     * possibly empty list when it exists but has no properties.
     */
    public Collection<TreeProperty> propertyList(String sCategory) {
        for (String sCategorySubject : original.getAllPropertyCategories()) {
            if (sCategorySubject.equals(sCategory)) {
                return PropertiesList.create(original.getAllPropertyObjects(sCategory));
            }
        }
        return null;
    }

    /**
     * Gives null for an unknown category. Map order is not kept, and if two properties share a
     * name, the later one overwrites the earlier.
     */
    public Map<String, String> propertyMap(String sCategory) {
        for (String sCategorySubject : original.getAllPropertyCategories()) {
            if (sCategorySubject.equals(sCategory)) {
                Map<String, String> map = new HashMap<>();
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

    /**
     * Only adds or overwrites the given names in the category. Properties missing from the map are
     * left in place.
     */
    public void setCategoryProperties(String sCategoryName, Map<String, String> properties) {
        for (Map.Entry<String, String> pair : properties.entrySet()) {
            original.setProperty(sCategoryName, pair.getKey(), pair.getValue());
        }
    }

    /**
     * Each property is written under its own category. getCategory still returns that category
     * even though it is hidden from marshalling.
     */
    public void setProperties(Collection<TreeProperty> properties) {
        for (TreeProperty prop : properties) {
            original.setProperty(prop.getCategory(), prop.getName(), prop.getValue());
        }
    }

    public boolean removeProperty(String sCategory, String sProperty) {
        return original.removeProperty(sCategory, sProperty);
    }
}
