/*
 * Wraps a mutable application resource as a marshalled, validatable bean and keeps a map of
 * per-role permission wrappers beside it. Each wrapper built here gets the adapter listener, which
 * writes role edits back to the wrapped resource's assigned permissions for that one role. Scalar
 * getters and setters pass straight through to the wrapped resource. Role membership lives in the
 * map, but role removals also empty that role's permissions on the wrapped resource. validate
 * checks the wrapped resource, not the map.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.RolePermissions;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Marshal (name="resource")
public class Resource implements IBeanValidator
{
    private IFMEApplicationResource original;

    // Keyed by role name, so each role has at most one wrapper; the keys are what getRoles
    // returns.
    private final Map<String, RolePermissions> roles = new HashMap<>();
    // Every callback writes only the named role, by passing a one-element role list to
    // setAssignedPermissions.
    private final RolePermissions.IListener adapter = new RolePermissions.IListener(){

        @Override
        public void applyBackwardsRole(String sRole)
        {
            original.setAssignedPermissions(Collections.singletonList(sRole), null);
        }

        @Override
        public void setPermissions(String sRole, Collection<String> permissions)
        {
            // The collection is cast to List, so callers must supply a List at runtime or the cast
            // throws ClassCastException.
            original.setAssignedPermissions(Collections.singletonList(sRole), (List<String>)permissions);
        }

        @Override
        public void replacePermissions(String sRole, Collection<String> permissions)
        {
            // Keeps the existing permissions that are also requested, then adds every requested
            // one, so the result is the requested set without duplicates: existing {read, write}
            // with requested [write, run] gives {write, run}.
            Set<String> newPerms = new HashSet<>(original.getAssignedPermissions(sRole));
            newPerms.retainAll(permissions);
            newPerms.addAll(permissions);
            original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<>(newPerms));
        }

        @Override
        public void addPermissions(String sRole, Collection<String> permissions)
        {
            // Forms the union through a set, so repeats collapse: {read} plus [read, run] gives
            // {read, run}, in HashSet order.
            Set<String> newPerms = new HashSet<>(original.getAssignedPermissions(sRole));
            newPerms.addAll(permissions);
            original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<>(newPerms));
        }

        @Override
        public void removePermission(String sRole, String sPermission)
        {
            // List.remove(Object) drops only the first occurrence; an absent permission leaves the
            // list unchanged, but the list is still written back.
            List<String> newPerms = new ArrayList<>(original.getAssignedPermissions(sRole));
            newPerms.remove(sPermission);
            original.setAssignedPermissions(Collections.singletonList(sRole), newPerms);
        }
    };

    private Resource (IFMEApplicationResource original)
    {
        this.original = original;

        // Seeds the map from the wrapped resource's current roles, with each wrapper holding that
        // role's permissions as read now.
        for(String sRole : original.getAssignedUserRoles())
        {
            roles.put(sRole, RolePermissions.wrap(adapter, sRole, original.getAssignedPermissions(sRole)));
        }
    }

    public static Resource create (IFMEApplicationResource applicationResource)
    {
        return (applicationResource == null) ? null : new Resource(applicationResource);
    }

    public static Resource create(CoreConnection security)
    {
        // Asks the connection for a new resource with all four arguments null; the category
        // overload differs only in the last argument.
        return new Resource(security.createApplicationResource(null, null, null, null));
    }

    public static Resource create(CoreConnection security, String sCategory)
    {
        return new Resource(security.createApplicationResource(null, null, null, sCategory));
    }

    public static Resource wrap (IFMEApplicationResource original)
    {
        return (original == null) ? null : new Resource (original);
    }

    // Wraps the resource, then blanks it: client ID and display name become empty, its role list
    // is emptied and the map is cleared.
    public static Resource clear (IFMEApplicationResource original)
    {
        if (original == null) return null;

        Resource resource = new Resource (original);
        resource.clear();

        return resource;
    }

    private void clear()
    {
        original.setClientID ("");
        original.setDisplayName("");
        original.setAssignedUserRoles(Collections.<String> emptyList());
        roles.clear();
    }

    @ApiModelProperty(value="Unique name of the resource", required=true)
    public String getName()
    {
        return original.getName();
    }
    public void setName(String name)
    {
        original.setName(name);
    }

    @ApiModelProperty(value="Unique name for the resource (used internally, for connecting to FME Server)", required=true)
    public String getClientID()
    {
        return original.getClientID();
    }
    public void setClientID(String clientID)
    {
        original.setClientID(clientID);
    }

    @ApiModelProperty(value="A friendly name for the resource", required=true)
    public String getDisplayName()
    {
        return original.getDisplayName();
    }
    public void setDisplayName(String displayName)
    {
        original.setDisplayName(displayName);
    }

    @ApiModelProperty(value="The category to which the resource belongs", required=true)
    public String getCategory()
    {
        return original.getCategory();
    }
    public void setCategory(String category)
    {
        original.setCategory(category);
    }
    
    @ApiModelProperty(value="The owner of the resource", required=true)
    public String getOwner()
    {
        return original.getOwner();
    }
    public void setOwner(String owner)
    {
        original.setOwner(owner);
    }

    @Hide(detail = DetailLevel.low)
    @Wrapped(child="role", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="The roles assigned to this security resource", required=true)
    public Collection<String> getRoles()
    {
        return roles.keySet();
    }
    public void setRoles(Collection<String> roles)
    {
        // Computes roles to add (requested minus current) and roles to drop (current minus
        // requested). For example, current {a, b} and requested [b, c] add c and drop a, leaving
        // b's wrapper untouched. A null argument throws in the HashSet constructor.
        Set<String> setNew = new HashSet<>(roles);
        Set<String> setDiscard = new HashSet<>(this.roles.keySet());
        setNew.removeAll(this.roles.keySet());
        setDiscard.removeAll(roles);

        for(String sRemoval : setDiscard)
            this.roles.remove(sRemoval);
        for(String sNew : setNew)
            this.roles.put(sNew, RolePermissions.wrap(this.adapter, sNew));

        if(original != null)
        {
            // Dropped roles get an empty permission list on the wrapped resource; nothing is
            // written for added roles here.
            for(String sRemoval : setDiscard)
                original.setAssignedPermissions(Collections.singletonList(sRemoval), Collections.emptyList());
        }
    }
    public boolean removeRole(String sRole)
    {
        // Reports whether the role was present, but the wrapped resource's permissions for that
        // role are emptied either way.
        boolean b = roles.containsKey(sRole);
        roles.remove(sRole);

        if(original != null)
            original.setAssignedPermissions(Collections.singletonList(sRole), Collections.emptyList());

        return b;
    }
    public void addRoles(Collection<String> vsRoles)
    {
        Set<String> setNew = new HashSet<>(vsRoles);
        // Roles already present are skipped, so their wrappers survive; unlike setRoles, nothing
        // is removed.
        setNew.removeAll(roles.keySet());

        for(String sNew : setNew)
            roles.put(sNew, RolePermissions.wrap(this.adapter, sNew));
    }
    public void setRolePermissions(String sRole, Collection<String> vsPermissions)
    {
        // A known role's wrapper is updated in place; an unknown role gets a new adapter-bound
        // wrapper holding these permissions.
        if(roles.containsKey(sRole))
            roles.get(sRole).setPermissions(vsPermissions);
        else
            roles.put(sRole, RolePermissions.wrap(this.adapter, sRole, vsPermissions));
    }
    public void setRolePermissions(RolePermissions role)
    {
        if(roles.containsKey(role.getName()))
            roles.get(role.getName()).setPermissions(role.getPermissions());
        else {
            // A caller-supplied wrapper for a new role is given this resource's adapter before
            // being stored. For a known role, only its permissions are copied into the existing
            // wrapper, and the passed object itself is not kept.
            role.inject(this.adapter);
            roles.put(role.getName(), role);
        }
    }
    public boolean removeRolePermission(String sRole, String sPermission)
    {
        // An unknown role returns false without touching the wrapped resource.
        if(roles.containsKey(sRole))
            return roles.get(sRole).removePermission(sPermission);
        return false;
    }
    public RolePermissions getRolePermissions(String sRole)
    {
        return roles.get(sRole);
    }
    @ApiModelProperty(value="The permissions per role assigned for this resource", required=true)
    public Collection<RolePermissions> getRolePermissions()
    {
        return roles.values();
    }
    public void setRolePermissions(Collection<RolePermissions> permissions) {
        // Applies each wrapper in order through the single-wrapper overload, so for a repeated
        // role name the later entry's permissions are set last.
        for(RolePermissions rolePermission : permissions)
            setRolePermissions(rolePermission);
    }

    @Hide
    public IFMEApplicationResource getOriginal()
    {
        return original;
    }

    @Override
    public void validate(List<Problem> problems)
    {
        // Each missing or empty field adds its own problem, so one call can report up to five.
        // Roles are read from the wrapped resource, so roles added only to the map do not count.
        if(original.getName() == null || original.getName().isEmpty())
            problems.add(Problem.of("name", Reason.required));
        if(original.getDisplayName() == null || original.getDisplayName().isEmpty())
            problems.add(Problem.of("displayName", Reason.required));
        if(original.getClientID() == null || original.getClientID().isEmpty())
            problems.add(Problem.of("clientID", Reason.required));
        if(original.getCategory() == null || original.getCategory().isEmpty())
            problems.add(Problem.of("category", Reason.required));
        if(original.getAssignedUserRoles() == null || original.getAssignedUserRoles().isEmpty())
            problems.add(Problem.of("roles", Reason.required));
    }
}
