package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

/**
 * It uses the same marshal name, "property", as IProperty, so both render identically.
 */
@Marshal (name = "property")
public interface IComprehensiveProperty extends IProperty, IAttributes {
	// This is simply a composite of the two Interfaces.
}
