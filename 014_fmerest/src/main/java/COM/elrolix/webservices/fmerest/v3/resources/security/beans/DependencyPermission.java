/*
 * Holds a dependency's per-role permission sets as a mutable marshalled bean. The collection
 * starts empty, and the setter replaces the reference outright, so passing null makes the getter
 * return null.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.RolePermissions;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal (name="dependencypermission")
public class DependencyPermission
{
    private Collection<RolePermissions> rolePermissions = new ArrayList<RolePermissions>();

    @ApiModelProperty (value="The set of role permissions", required=true)
    public Collection<RolePermissions> getRolePermissions ()
    {
        return rolePermissions;
    }

    public void setRolePermissions (Collection<RolePermissions> rolePermissions)
    {
        this.rolePermissions = rolePermissions;
    }
}
