/*
 * Contract for beans whose properties can be replaced from a PropertyAccessor, possibly failing
 * with FMEServerException.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

public interface IUpdatableProperties
{
    void updatePropertyAccessor(PropertyAccessor accessor) throws FMEServerException;
}
