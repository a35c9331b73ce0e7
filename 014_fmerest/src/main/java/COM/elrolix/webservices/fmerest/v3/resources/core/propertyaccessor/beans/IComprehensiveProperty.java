/*
 * Joins name, value and attributes into one type marshalled as property.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

@Marshal(name = "property")
public interface IComprehensiveProperty extends IProperty, IAttributes {
}
