/*
 * Holds a role name and its permission names as a marshalled "permissions" bean, and passes each
 * change to an optional listener. A null permission collection puts the bean in backwards mode,
 * which the listener receives through applyBackwardsRole instead of a permission list. The
 * listener is either given at construction through wrap or attached once later through inject,
 * which replays the current state to it.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@Marshal(name = "permissions")
public class RolePermissions {
    private final String name;
    /**
     * Local copy that getPermissions exposes read-only; changes go through the setters so that the
     * listener hears of them.
     */
    private final List<String> permissions = new ArrayList<String>();
    private IListener original;
    /**
     * True when no permission collection was supplied; makes a notification use applyBackwardsRole
     * instead of sending a permission list.
     */
    private boolean backwards = false;

    private RolePermissions() {
        this(null, null, null);
    }

    private RolePermissions(String sRole) {
        this(null, sRole, null);
    }

    private RolePermissions(IListener original, String sRole) {
        this(original, sRole, null);
    }

    private RolePermissions(String sRole, Collection<String> vsPermissions) {
        this(null, sRole, vsPermissions);
    }

    /**
     * Every constructor ends here. With permissions, the collection is copied and the listener, if
     * any, gets replacePermissions. Without them, backwards is set and the listener gets
     * applyBackwardsRole. So create() and create(String) always start in backwards mode.
     */
    private RolePermissions(IListener original, String sRole, Collection<String> vsPermissions) {
        this.original = original;
        name = sRole;
        if (vsPermissions != null) {
            permissions.addAll(vsPermissions);

            if (this.original != null)
                this.original.replacePermissions(name, vsPermissions);
        }
        else {
            this.backwards = true;

            if (this.original != null)
                this.original.applyBackwardsRole(name);
        }
    }

    public static RolePermissions create() {
        return new RolePermissions();
    }

    public static RolePermissions create(String sRole) {
        return new RolePermissions(sRole);
    }

    public static RolePermissions wrap(IListener original, String sRole) {
        return new RolePermissions(original, sRole);
    }

    public static RolePermissions wrap(IListener original, String sRole, Collection<String> vsPermissions) {
        return new RolePermissions(original, sRole, vsPermissions);
    }

    @ApiModelProperty(value = "Role to which this set of permissions applies", required = true)
    public String getName() {
        return name;
    }

    @Wrapped(child = "permission", dialect = SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value = "The set of permissions applied to the role", required = true)
    public Collection<String> getPermissions() {
        return Collections.unmodifiableCollection(permissions);
    }

    public void inject(IListener original) {
        // Only one listener may be attached: a second inject, or inject on a bean made by wrap
        // with a non-null listener, throws IllegalStateException.
        if (this.original != null)
            throw new IllegalStateException();

        this.original = original;

        // Replays the state built so far, either backwards mode or the collected list through
        // replacePermissions.
        if (backwards)
            this.original.applyBackwardsRole(name);
        else
            this.original.replacePermissions(name, permissions);
    }

    public void setPermissions(Collection<String> permissions) {
        // Null switches to backwards mode and empties the list. A non-null collection leaves
        // backwards mode, replaces the list and notifies through setPermissions rather than
        // replacePermissions.
        if (permissions == null) {
            backwards = true;
            this.permissions.clear();
            if (original != null)
                original.applyBackwardsRole(name);
        }
        else {
            backwards = false;
            this.permissions.clear();
            this.permissions.addAll(permissions);
            if (original != null)
                original.setPermissions(name, permissions);
        }
    }

    public void addPermissions(Collection<String> permissions) {
        // A null argument is ignored. Duplicates are kept because permissions is a list, so [read]
        // plus [read] gives [read, read]. backwards is left as it was.
        if (permissions != null) {
            this.permissions.addAll(permissions);
            if (original != null)
                original.addPermissions(name, permissions);
        }
    }

    public boolean removePermission(String sPermissionName) {
        // Removes only the first matching entry. The listener is told even when nothing was
        // removed; the return value reports whether the local list changed.
        boolean b = this.permissions.remove(sPermissionName);
        if (original != null)
            original.removePermission(name, sPermissionName);
        return b;
    }

    @Override
    public boolean equals(Object o) {
        // A String counts as equal when it matches the role name. Otherwise two beans are equal
        // only when the names match and the permission lists match in order.
        if (o instanceof String) return o.equals(name);
        if (this == o) return true;
        if (o instanceof String) return o.equals(name);
        if (o == null || getClass() != o.getClass()) return false;

        RolePermissions that = (RolePermissions) o;

        if (!name.equals(that.name)) return false;
        return permissions.equals(that.permissions);
    }

    @Override
    public int hashCode() {
        // Built from the name alone, so beans with the same name and different permissions share a
        // hash.
        int result = name.hashCode();
        result = 31 * result;
        return result;
    }

    /**
     * Receives each change from the bean, keyed by role name.
     */
    public interface IListener {
        void applyBackwardsRole(String sRole);

        void setPermissions(String sRole, Collection<String> permissions);

        void replacePermissions(String sRole, Collection<String> permissions);

        void addPermissions(String sRole, Collection<String> permissions);

        void removePermission(String sRole, String permission);
    }
}
