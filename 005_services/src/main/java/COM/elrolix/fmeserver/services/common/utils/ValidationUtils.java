/*
 * Checks identifiers from requests: whether text is a UUID in canonical form, and whether a name
 * passes FMEServerUtils.isLegalName, throwing UNPROCESSABLE_REQUEST when it does not.
 */
package COM.elrolix.fmeserver.services.common.utils;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.utility.MessageLogger;

import java.util.UUID;

public class ValidationUtils {

    /**
     * True when the text is a UUID in its canonical form, such as an LDAP server or tenant id
     * given where a name is also accepted.
     */
    public static boolean isLegalUUID(String text) {
        if (text == null) {
            return false;
        }
        try {
            // The round trip rejects input that UUID.fromString accepts but is not canonical, such
            // as shortened groups like "1-1-1-1-1". Case is ignored, so upper-case hex passes.
            return UUID.fromString(text).toString().equalsIgnoreCase(text);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A name rejected by isLegalName maps to 422. The message receives the name and the listed
     * characters as arguments.
     */
    public static void ensureValidName(String name, MessageLogger logger) throws FMEServerException {
        if (!FMEServerUtils.isLegalName(name)) {
            // The listed characters appear only in the message text. The check itself is whatever
            // isLegalName decides.
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(403479, name, "\\/:*?\"<>|&='+%#"));
        }
    }
}
