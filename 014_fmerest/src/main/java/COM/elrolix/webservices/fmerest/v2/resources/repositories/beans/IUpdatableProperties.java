package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;

/**
 * Interface to mark those RESTful classes that allow you to update properties
 */
public interface IUpdatableProperties {
	/**
	 * Implementations apply the given properties and may throw FMEServerException.
	 */
	public void updatePropertyAccessor(PropertyAccessor properties)
			throws FMEServerException;
}
