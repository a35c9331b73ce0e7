/*
 * Process types accepted on REST paths, each mapped to the server API's FMEProcessType by
 * toFMEType.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;

import java.text.MessageFormat;

public enum ProcessType {
    engine,
    system;
    
    //-------------------------------------------------------------
    //-- Public - Process type name conversion support
    //-------------------------------------------------------------

    public FMEProcessType toFMEType() {
        // Each constant has a case, so the switch returns for every current value.
        switch(this) {
            case engine:
                return FMEProcessType.ENGINE;
            case system:
                return FMEProcessType.SYSTEM;
        }
        // This line is reached only if a constant is added without a matching case, and the
        // message names that constant.
        throw new IllegalArgumentException(
                MessageFormat.format(
                    "Unknown internal process type name \"{0}\", cannot convert to FME type",
                    this
                )
        );
    }
}
