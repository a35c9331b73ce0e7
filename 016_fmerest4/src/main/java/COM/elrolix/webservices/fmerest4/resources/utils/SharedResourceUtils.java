/*
 * Converts shared resources between the JDBC row form, the REST model and the FME server API
 * object, and converts server file info into REST file info models. Properties are a map in the
 * row and a list of SimpleProperty in the REST model. For the API object they go into an
 * FMEPropertyAccessor under the "KEYWORDS" category. A directory listing is built by converting
 * each child with the single-argument file info overload.
 */
package COM.elrolix.webservices.fmerest4.resources.utils;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.FMESharedResource;
import COM.elrolix.fmeserver.api.sharedresource.IFMEFileInfo;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.webservices.fmerest4.common.models.SimpleProperty;
import COM.elrolix.webservices.fmerest4.data.sharedresources.SharedResourceJdbc;
import COM.elrolix.webservices.fmerest4.resources.models.ResourceType;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResource;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResourceFileInfo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SharedResourceUtils {

    /**
     * The JDBC type value is mapped through ResourceType.convertType, and the property map is
     * flattened into a list whose order follows the map's iteration order.
     */
    public static SharedResource toSharedResource(SharedResourceJdbc sharedResource) {
        return new SharedResource(sharedResource.name, sharedResource.owner, sharedResource.isShareable, sharedResource.displayName, sharedResource.description, sharedResource.isMigratable,
                ResourceType.convertType(sharedResource.type), sharedResource.isUpdatable, toSimpleProperties(sharedResource.properties));
    }

    public static IFMESharedResource fromSharedResource(SharedResource sharedResource) {
        return fromSharedResource(sharedResource, sharedResource.owner);
    }

    /**
     * The owner argument replaces the model's own owner; the single-argument overload passes the
     * model's owner through. The first constructor argument is always null here.
     */
    public static IFMESharedResource fromSharedResource(SharedResource sharedResource, String owner) {
        IFMEPropertyAccessor properties = new FMEPropertyAccessor();
        for (SimpleProperty property: sharedResource.properties) {
            properties.setProperty("KEYWORDS", property.name, property.value);
        }
        return new FMESharedResource(null, ResourceType.convertString(sharedResource.type), sharedResource.name, sharedResource.displayName, sharedResource.description, sharedResource.isMigratable,
                owner, properties, sharedResource.sharable, sharedResource.isUpdatable);
    }

    public static List<SimpleProperty> toSimpleProperties(Map<String, String> properties) {
        return properties.entrySet().stream().map(entry -> new SimpleProperty(entry.getKey(), entry.getValue())).collect(Collectors.toList());
    }

    /**
     * Collectors.toMap throws IllegalStateException when two properties share a name. It throws
     * NullPointerException when a value is null. For example, two entries named "DIR" fail instead
     * of one overwriting the other.
     */
    public static Map<String, String> fromSimpleProperties(List<SimpleProperty> properties) {
        return properties.stream().collect(Collectors.toMap((property) -> property.name, (property) -> property.value));
    }

    /**
     * The name and directory path both come from the file's path object, and the date is formatted
     * by FMEServerUtils. The result carries no child contents.
     */
    public static SharedResourceFileInfo toSharedResourceFileInfo(IFMEFileInfo fileInfo) {
        return new SharedResourceFileInfo(fileInfo.getPath().getName(), fileInfo.getFileType().toString(),
                FMEServerUtils.formatDateOutput(fileInfo.getDate()), fileInfo.getPath().getDirPath(), fileInfo.getSize());
    }
    /**
     * Children are converted with the single-argument overload, so the listing goes one level
     * deep; grandchildren are never included.
     */
    private static List<SharedResourceFileInfo> toSharedResourceFileInfos(List<IFMEFileInfo> contents) {
        return contents.stream().map(SharedResourceUtils::toSharedResourceFileInfo).collect(Collectors.toList());
    }

    /**
     * Produces the same fields as the single-argument overload, plus the converted contents list,
     * for use when the entry is a directory with a listing.
     */
    public static SharedResourceFileInfo toSharedResourceFileInfo(IFMEFileInfo fileInfo, List<IFMEFileInfo> contents) {
        return new SharedResourceFileInfo(fileInfo.getPath().getName(), fileInfo.getFileType().toString(),
                FMEServerUtils.formatDateOutput(fileInfo.getDate()), fileInfo.getPath().getDirPath(), fileInfo.getSize(), toSharedResourceFileInfos(contents));
    }
}
