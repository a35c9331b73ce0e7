/*
 * Maps the two process types used in request paths to the server's FMEProcessType values.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;

import java.text.MessageFormat;

/**
 * Lowercase constant names are needed because JAX-RS builds the {type} path value with valueOf,
 * which matches exactly, so only "engine" and "system" are accepted.
 */
public enum ProcessType {
    engine,
    system;

    public FMEProcessType toFMEType() {
        switch( this ) {
            case engine:
                return FMEProcessType.ENGINE;

            case system:
                return FMEProcessType.SYSTEM;

            default:
                // Only reachable if a constant is added without a matching case.
                throw new IllegalArgumentException(MessageFormat.format("Unknown internal process type name \"{0}\", cannot convert to FME type", this));
        }
    }
}
