/*
 * CategoryProperty whose getCategory is overridden only to mark it @Hide, used by the category
 * listings and single-property lookups; create returns null for a null property.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Serialized;

@Serialized
public class TreeProperty extends CategoryProperty {
	protected TreeProperty (IFMEProperty property) {
		super(property);
	}
	
	public static TreeProperty create (IFMEProperty property) {
		return property == null ? null : new TreeProperty(property);
	}
	
	@Override
	@Hide
	public String getCategory () {
		return super.getCategory();
	}
}
