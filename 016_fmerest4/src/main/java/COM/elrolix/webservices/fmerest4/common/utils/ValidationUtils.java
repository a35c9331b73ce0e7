/*
 * Rejects names that FMEServerUtils.isLegalName refuses by throwing an UNPROCESSABLE_REQUEST
 * exception, which the exception handler maps to 422; the message receives the name and a
 * character list.
 */
package COM.elrolix.webservices.fmerest4.common.utils;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.utility.ILogger;

public class ValidationUtils
{
    public static void ensureValidName(String name, ILogger logger) throws FMEServerException
    {
        if (!FMEServerUtils.isLegalName(name))
        {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger.getMessage(403479,
                            name, "\\/:*?\"<>|&='+%#"));
        }
    }
}
