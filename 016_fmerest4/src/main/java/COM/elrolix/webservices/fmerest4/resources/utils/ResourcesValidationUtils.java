/*
 * Checks shared resource models before they are acted on. ensureValidResource rejects a missing
 * type, name or display name, and empty values for the two access key properties.
 * ensureModificationAllowed refuses FILE resources, and NETWORK resources whose DIR is not a
 * network path. Each failure throws an UNPROCESSABLE_REQUEST FMEServerException whose text is
 * looked up by numeric id in the given MessageLogger, and each method stops at the first check
 * that fails.
 */
package COM.elrolix.webservices.fmerest4.resources.utils;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.models.SimpleProperty;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResource;

import org.apache.commons.lang.StringUtils;

public class ResourcesValidationUtils {
    /**
     * Checks run in this order, so a resource missing both name and display name reports only the
     * name message. Property names match ignoring case, so "access_key_id" with an empty value is
     * rejected too. The properties list and each property name must be non-null because they are
     * read directly.
     */
    public static void ensureValidResource(SharedResource sharedResource, MessageLogger messageLogger) throws FMEServerException {
        if (sharedResource.type == null) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, messageLogger.getMessage(417011));
        }
        if (StringUtils.isEmpty(sharedResource.name)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, messageLogger.getMessage(417012));
        }
        if (StringUtils.isEmpty(sharedResource.displayName)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, messageLogger.getMessage(417013));
        }

        for (SimpleProperty prop: sharedResource.properties) {
            if (prop.name.equalsIgnoreCase("ACCESS_KEY_ID") && StringUtils.isEmpty(prop.value)) {
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, messageLogger.getMessage(417014));
            }
            if (prop.name.equalsIgnoreCase("SECRET_ACCESS_KEY") && StringUtils.isEmpty(prop.value)) {
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, messageLogger.getMessage(417015));
            }
        }

    }

    public static void ensureModificationAllowed(SharedResource sharedResource, MessageLogger messageLogger) throws FMEServerException {
        // The type must be non-null, since a switch on a null enum throws NullPointerException;
        // types other than FILE and NETWORK pass unchecked through default.
        switch (sharedResource.type) {
            case FILE:
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, messageLogger.getMessage(408625));
            case NETWORK:
                for (SimpleProperty property : sharedResource.properties) {
                    // The name match here is case-sensitive, unlike in ensureValidResource. For
                    // example, "//host/share" passes, while "C:/data" is rejected with that value
                    // placed in the message.
                    if (property.name.equals("DIR") && !isNetworkPath(property.value)) {
                        throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, messageLogger.getMessage(408626, property.value));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Accepts smb: URLs and UNC paths with either slash style; the Java literal "\\\\" is two
     * backslashes.
     */
    private static boolean isNetworkPath(String path) {
        return path.startsWith("smb:") || path.startsWith("//") || path.startsWith("\\\\");
    }
}
