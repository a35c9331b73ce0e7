/*
 * Holds the REST-side encryption mode and request status enums, and maps the server API's
 * encryption mode onto the REST one by constant.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration;

import COM.elrolix.fmeserver.api.management.encryption.FMEEncryptionMode;

public class EncryptionConstants {
    
    public enum EncryptionMode {
        RESTRICTED, SECURE
    }
    
    public enum StatusCode {
       UNINITIALIZED, REQUESTING, SUCCESS, FAILURE, IDLE, IN_PROGRESS 
    }
    
    public static EncryptionMode translateEncryptionMode(FMEEncryptionMode mode) {
        switch (mode) {
            case RESTRICTED: return EncryptionMode.RESTRICTED;
            case SECURE: return EncryptionMode.SECURE;  
        }
        // Reached for any constant without a case above; a null mode throws NullPointerException
        // at the switch instead.
        return null;
    }
}
