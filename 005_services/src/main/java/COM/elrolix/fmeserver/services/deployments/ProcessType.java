/*
 * Service copy of the API's process types, ENGINE and SYSTEM; toService maps them one to one and
 * throws for any other.
 */
package COM.elrolix.fmeserver.services.deployments;

import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;

public enum ProcessType {
	ENGINE,
	SYSTEM;
	
	public static ProcessType toService(FMEProcessType type) {
		switch(type) {
		case ENGINE:
			return ENGINE;
		case SYSTEM:
			return SYSTEM;
			default:
				throw new IllegalArgumentException(type.toString());	
		}
	}
}
