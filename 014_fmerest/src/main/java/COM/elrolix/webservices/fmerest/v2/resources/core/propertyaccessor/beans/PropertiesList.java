/*
 * Turns a collection of FME properties into TreeProperty beans, one per element through form, for
 * marshaling as a properties list. create passes null through, so PropertyAccessor.propertyList
 * can return null when the accessor gives no property collection.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal (name = "properties")
@Wrapped (
	child = "property",
	dialect = SyntaxDialect.CollectionWrapped
)
public class PropertiesList extends FilteredCollection<TreeProperty, IFMEProperty> {
	protected PropertiesList (Collection<IFMEProperty> orig) {
		super (orig);
	}
	
	public static PropertiesList create (Collection<IFMEProperty> orig) {
		return orig == null ? null : new PropertiesList(orig);
	}

	@Override
	protected TreeProperty form (IFMEProperty object) {
		return TreeProperty.create(object);
	}
}
