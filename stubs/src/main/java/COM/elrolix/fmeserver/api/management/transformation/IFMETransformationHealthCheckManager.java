// Stands in for the core server client API interface IFMETransformationHealthCheckManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.transformation;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMETransformationHealthCheckManager {
	IFMEHealthInfo getHealthInfo(IFMEHealthInfo.Type healthCheckType) throws FMEServerException;
}
