/*
 * Converts named properties between a list of name and value pairs, the form used in request and
 * response bodies, and a map from name to value, the form the service side takes; toService builds
 * the map and fromService builds the list.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;

/**
 * A name and value pair, such as one type-specific property of a resource connection.
 */
public class SimpleProperty {
    /**
     * Bean validation rejects a null, empty or whitespace-only name wherever this object is
     * validated; the value has no constraint and may be null.
     */
    @ApiModelProperty(value = "Name of the property", required = true)
    @NotBlank(message = "{PropertyNameNotBlank}")
    public String name;

    @ApiModelProperty(value = "Value of the property")
    public String value;

    public SimpleProperty() {
    }

    public SimpleProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The properties as a map, in list order; a later property of the same name wins. No list gives
     * an empty map.
     */
    public static Map<String, String> toService(List<SimpleProperty> properties) {
        // A LinkedHashMap keeps the list's order; for example, [a=1, b=2, a=3] gives {a=3, b=2},
        // because the repeated key keeps its first position but takes the last value.
        Map<String, String> map = new LinkedHashMap<>();
        if (properties != null) {
            for (SimpleProperty property : properties) {
                map.put(property.name, property.value);
            }
        }
        return map;
    }

    public static List<SimpleProperty> fromService(Map<String, String> properties) {
        // The list follows the map's own iteration order, so a LinkedHashMap from toService
        // round-trips in the same order.
        return properties.entrySet().stream()
                .map(entry -> new SimpleProperty(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }
}
