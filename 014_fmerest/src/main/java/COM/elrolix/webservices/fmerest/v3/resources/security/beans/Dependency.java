/*
 * Builds immutable, marshalled snapshots of the application resources another resource depends on.
 * Each snapshot copies the category, name, owner and assigned permissions when it is made. The
 * list factory maps each element through the single-resource factory in stream order, so the
 * output has one entry per input, in the same order.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.stream.Collectors;

@Marshal (name="dependency")
public class Dependency
{
    @ApiModelProperty(value="The category to which the resource belongs", required=true)
    public final String category;
    @ApiModelProperty(value="Unique name of the resource that is a dependency", required=true)
    public final String resource;

    @ApiModelProperty(value="The owner of the resource", required=true)
    public final String owner;

    @ApiModelProperty(value="The required permission(s) for this resource", required=true)
    public final List<String> permissions;

    // An empty list yields an empty list and nothing is filtered out; a null list or null element
    // throws when dereferenced.
    public static List<Dependency> create(List<IFMEApplicationResource> resources)
    {
        return resources.stream()
                .map(Dependency::create)
                .collect(Collectors.toList());
    }

    public static Dependency create(IFMEApplicationResource resource)
    {
       // Permissions come from getAssignedPermissions without a role argument, and the returned
       // list reference is stored with no copy made here.
       return new Dependency(resource.getCategory(), resource.getName(), resource.getOwner(), resource.getAssignedPermissions());
    }

    private Dependency(String category, String resource, String owner, List<String> permissions)
    {
        this.category = category;
        this.resource = resource;
        this.owner = owner;
        this.permissions = permissions;
    }
}
