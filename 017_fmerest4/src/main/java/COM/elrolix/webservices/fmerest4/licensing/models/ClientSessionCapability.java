/*
 * Converts the service's capability data, a map of string names to string values, into name/value
 * JSON objects. The Map overload streams entrySet through the Map.Entry overload, so list order
 * follows the map's own iteration order.
 */
package COM.elrolix.webservices.fmerest4.licensing.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ClientSessionCapability {
    @ApiModelProperty(value = "Name of capability", required = true)
    public final String name;

    @ApiModelProperty(value = "Value of capability", required = true)
    public final String value;

    private ClientSessionCapability(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static ClientSessionCapability fromService(Map.Entry<String, String> capability) {
        return new ClientSessionCapability(capability.getKey(), capability.getValue());
    }

    public static List<ClientSessionCapability> fromService(Map<String,String> capabilities) {
        return capabilities.entrySet().stream().map(ClientSessionCapability::fromService).collect(Collectors.toList());
    }
}
