/*
 * Describes one property category by its name and the accessor it came from, and exposes that
 * category's properties on demand. Each call to getProperties asks the accessor for the category's
 * property objects and wraps each as a TreeProperty. create returns null for a null name or a null
 * accessor.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal (name = "category")
public class Category {
	@ApiModelProperty ("The name of the property category")
	public final String name;
	
	private final IFMEPropertyAccessor propacc;
	
	protected Category (String sName, IFMEPropertyAccessor propacc) {
		name = sName;
		this.propacc = propacc;
	}
	
	@Wrapped (
			child = "property",
			dialect = SyntaxDialect.CollectionWrapped
	)
	@ApiModelProperty ("The set of property objects contained within the category")
	@Hide(detail = DetailLevel.low)
	public Collection<TreeProperty> getProperties () {
		// Nothing is cached: every call queries the accessor afresh, so the result follows later
		// changes to the category.
		return new FilteredCollection<TreeProperty, IFMEProperty>(propacc.getAllPropertyObjects(name)) {
			@Override
			protected TreeProperty form (IFMEProperty object) {
				return TreeProperty.create(object);
			}
		};
	} 
	
	public static Category create (String name, IFMEPropertyAccessor propacc) {
		return name == null || propacc == null ? null : new Category (name, propacc);
	}
}
