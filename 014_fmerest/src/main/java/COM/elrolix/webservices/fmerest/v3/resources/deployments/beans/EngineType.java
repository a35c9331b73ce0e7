/*
 * Maps this API's two engine kinds to the server's FMEEngineType and back, one constant to one
 * constant in each direction.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.FMEEngineType;

import java.text.MessageFormat;

public enum EngineType {
    STANDARD,
    DYNAMIC;

    public FMEEngineType toFMEType() {
        switch( this ) {
            case STANDARD:
                return FMEEngineType.STANDARD;

            case DYNAMIC:
                return FMEEngineType.DYNAMIC;

            // Only reachable if a constant is added to this enum without a matching case.
            default:
                throw new IllegalArgumentException(MessageFormat.format("Unknown internal engine type name \"{0}\", cannot convert to FME type", this));
        }
    }


    /**
     * A null argument fails in the switch with a NullPointerException; any server value other than
     * STANDARD or DYNAMIC ends in the IllegalArgumentException below.
     */
    public static EngineType toEngineType(FMEEngineType fmeEngineType) {
        switch(fmeEngineType) {
            case STANDARD:
                return EngineType.STANDARD;

            case DYNAMIC:
                return EngineType.DYNAMIC;

            default:
                throw new IllegalArgumentException(MessageFormat.format("Unknown internal engine type name \"{0}\", cannot convert to Engine type", fmeEngineType));
        }
    }
}
