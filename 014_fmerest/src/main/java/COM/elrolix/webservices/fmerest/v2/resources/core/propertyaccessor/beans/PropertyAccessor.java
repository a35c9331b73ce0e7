/*
 * Wraps an FME property accessor as a collection of CategoryProperty beans and adds category-based
 * lookups and writes. The collection items are copied once in the constructor, so iteration and
 * size show the properties present at that moment. Every other method goes to the underlying
 * accessor on each call, so lookups see current data and writes change it directly. Category
 * lookups compare names with equals and return null when nothing matches.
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

@Marshal (name = "properties")
@Wrapped (
		child = "property",
		dialect = SyntaxDialect.CollectionWrapped
)
public class PropertyAccessor extends AbstractCollection<CategoryProperty> {
	public final IFMEPropertyAccessor original;
	private final Collection<CategoryProperty> properties;
	
	protected PropertyAccessor (IFMEPropertyAccessor original) {
		// Snapshot taken here; properties added to or removed from the accessor afterwards are not
		// reflected by iterator or size.
		this.properties = new LinkedList<>();
		this.original = original;
		for (IFMEProperty property : original.getAllPropertyObjects())
			properties.add(CategoryProperty.create(property));
	}
	
	public static PropertyAccessor create (IFMEPropertyAccessor original) {
		return original == null ? null : new PropertyAccessor(original);
	}
	
	@Override
	public Iterator<CategoryProperty> iterator () {
		return properties.iterator();
	}

	@Override
	public int size () {
		return properties.size();
	}
	
	public IComprehensiveProperty lookup (String sCategory, String sProperty) {
		return TreeProperty.create(original.getPropertyObject(sCategory, sProperty));
	}
	
	public Collection<TreeProperty> propertyList (String sCategory) {
		// The name must be listed as a category before its properties are fetched; a null name
		// never equals any listed name and yields null.
		for (String sCategorySubject : original.getAllPropertyCategories())
			if (sCategorySubject.equals(sCategory))
				return PropertiesList.create(original.getAllPropertyObjects(sCategory));
		return null;
	}
	
	public Map<String, String> propertyMap (String sCategory) {
		for (String sCategorySubject : original.getAllPropertyCategories())
			if (sCategorySubject.equals(sCategory)) {
				// Duplicate property names keep the last value read, and HashMap keeps no order.
				Map<String, String> map = new HashMap<>();
				for (IFMEProperty prop : original.getAllPropertyObjects(sCategory))
					map.put(prop.getName(), prop.getValue());
				return map;
			}
		return null;
	}
	
	public boolean removeCategory (String sCategory) {
		return original.removePropertyCategory(sCategory);
	}
	
	public void setCategoryProperties (String sCategoryName, Map<String, String> properties) {
		for (Map.Entry<String, String> pair : properties.entrySet())
			original.setProperty(sCategoryName, pair.getKey(), pair.getValue());
	}
	
	public void setProperties (Collection<TreeProperty> properties) {
		// Each property is written under its own category, not a shared one.
		for (TreeProperty prop : properties)
			original.setProperty(prop.getCategory(), prop.getName(), prop.getValue());
	}
	
	public boolean removeProperty (String sCategory, String sProperty) {
		return original.removeProperty(sCategory, sProperty);
	}
}
