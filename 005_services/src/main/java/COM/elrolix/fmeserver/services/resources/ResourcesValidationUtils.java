/*
 * Static checks on shared resource requests. One rejects blank S3 credential properties. The other
 * decides whether a resource type may be created at all and, for network resources, whether the
 * directory is a network path. Both report failures as UNPROCESSABLE_REQUEST FMEServerExceptions.
 */
package COM.elrolix.fmeserver.services.resources;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.utility.MessageLogger;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResourcesValidationUtils {

    /**
     * Keys are compared ignoring case, so "access_key_id" is checked too. A null or zero-length
     * value fails, but a value of spaces passes because isEmpty does not trim. A key that is
     * absent from the map is not checked.
     */
    public static void ensureValidResource(Map<String, String> properties, MessageLogger logger) throws FMEServerException {

        for (Map.Entry<String, String> prop : properties.entrySet()) {

            if (prop.getKey().equalsIgnoreCase("ACCESS_KEY_ID") && StringUtils.isEmpty(prop.getValue())) {
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger.getMessage(MessageConstants.kResSharedResS3AccessKeyIDNotSupplied));
            }

            if (prop.getKey().equalsIgnoreCase("SECRET_ACCESS_KEY") && StringUtils.isEmpty(prop.getValue())) {
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger.getMessage(MessageConstants.kResSharedResS3SecretAccessKeyNotSupplied));

            }
        }
    }

    public static void ensureCreateResourceAllowedForType(ResourceType type, Map<String, String> properties, MessageLogger logger) throws FMEServerException  {
        switch(type) {
            case FILE:
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger.getMessage(408625));

            case NETWORK:
                for (Map.Entry<String, String> property : properties.entrySet()) {
                    if (property.getKey().equals("DIR") && !isNetworkPath(property.getValue())) {
                        throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger.getMessage(408626, property.getValue()));
                    }
                }
        }
    }

    /**
     * Accepts smb: URLs, paths starting with two forward slashes, or UNC paths starting with two
     * backslashes. A null DIR value throws NullPointerException here.
     */
    private static boolean isNetworkPath(String path) {
        return path.startsWith("smb:") || path.startsWith("//") || path.startsWith("\\\\");
    }
}
