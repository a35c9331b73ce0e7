/*
 * Wraps one FME property so it can be returned from the REST layer with its category, name, value
 * and attributes. Every getter and setter delegates to the wrapped property, so the setters change
 * the underlying property directly. getAttributes builds a new AttributesMap view on each call,
 * and create returns null for a null property.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
public class CategoryProperty implements IComprehensiveProperty {
	@Hide
	public final IFMEProperty original;
	
	protected CategoryProperty (IFMEProperty property) {
		original = property;
	}
	
	public static CategoryProperty create (IFMEProperty property) {
		return property == null ? null : new CategoryProperty(property);
	}
	
	@ApiModelProperty ("The name of the category to which this property belongs")
	public String getCategory() {
		return original.getCategory();
	}

	@Override
	public String getName() {
		return original.getName();
	}

	@Override
	public String getValue () {
		return original.getValue();
	}
	
	public void setCategory (String propertyCategory) {
		original.setCategory(propertyCategory);
	}

	public void setName (String propertyName) {
		original.setName(propertyName);
	}

	public void setValue (String propertyValue) {
		original.setValue(propertyValue);
	}

	@Override
	public AttributesMap getAttributes () {
		return AttributesMap.create(original);
	}
}
