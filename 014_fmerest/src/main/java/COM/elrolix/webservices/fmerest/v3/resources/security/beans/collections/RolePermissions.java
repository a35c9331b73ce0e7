package COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Bean that pairs a role name with its set of permissions, so that the name can be
 * marshaled together with the collection.
 * <p>
 * A <code>null</code> permission collection marks the set as "backwards applied"
 * (see {@link IListener#applyBackwardsRole(String)}).
 * <p>
 * This bean can be used in two modes.  One mode simply collects statically
 * populated data.  The other mode wraps another data set through an {@link IListener},
 * which is notified of every change made to this bean.
 */
@Marshal(name = "permissions")
public class RolePermissions {

    /**
     * Implemented by a wrapped data set.  This interface is used as an "upcall"
     * mechanism to keep the wrapped data set in sync with the modifications made
     * to this bean.
     */
    public interface IListener {
        void applyBackwardsRole(final String sRole);
        void setPermissions(final String sRole, final Collection<String> vsPermissions);
        void replacePermissions(final String sRole, final Collection<String> vsPermissions);
        void addPermissions(final String sRole, final Collection<String> vsPermissions);
        void removePermission(final String sRole, final String sPermissionName);
    }

    private String name;
    /**
     * getPermissions() returns this list itself, so changes made through it reach no listener.
     */
    private final List<String> permissions;
    /**
     * Set whenever a null permission set is supplied; inject() uses it to choose between
     * applyBackwardsRole and replacePermissions.
     */
    private boolean backwards;
    /**
     * The listener is null in collection mode and can be attached once later through inject().
     */
    private IListener original;

    /**
     * Simple constructor to enable this bean to be used in "collection" mode.
     * <p>
     * In this mode it is left up to the user to keep this bean in sync with any
     * other data manually.
     */
    public RolePermissions() {
        // Collection mode starts with no name, so equals() and hashCode() throw until setName()
        // has been called.
        permissions = new ArrayList<>();
        backwards = false;
        original = null;
        name = null;
    }

    /**
     * This constructor has the effect that this bean will be used in "wrapper" mode.
     * <p>
     * Since no permission set is given, the role is marked as backwards applied and
     * <code>original</code>, if not <code>null</code>, is notified of it.
     */
    private RolePermissions(final IListener original, final String sRole) {
        this(original, sRole, null);
    }

    private RolePermissions(final String sRole) {
        this(null, sRole, null);
    }

    private RolePermissions(final String sRole, final Collection<String> vsPermissions) {
        this(null, sRole, vsPermissions);
    }

    /**
     * Wrapping constructor that initializes this bean with <code>vsPermissions</code>,
     * which are passed on to <code>original</code> as a replacement.  A <code>null</code>
     * permission set marks the role as backwards applied instead.
     */
    private RolePermissions(final IListener original, final String sRole, final Collection<String> vsPermissions) {
        permissions = new ArrayList<>();
        this.original = original;
        name = sRole;

        // An empty collection is a real, empty replacement; only null marks the role as backwards
        // applied.
        if(vsPermissions != null) {
            permissions.addAll(vsPermissions);

            // The listener receives the caller's collection, not the internal copy made above.
            if(this.original != null)
                this.original.replacePermissions(name, vsPermissions);

        } else {
            backwards = true;
            if(this.original != null)
                this.original.applyBackwardsRole(name);

        }
    }

    /**
     * A fast utility method that can be used to build an un-wrapped bean.
     *
     * @param sRole
     *     See {@link #RolePermissions(String)}.
     */
    public static RolePermissions create(final String sRole) {
        // No permission set is given, so the bean comes back marked backwards applied with an
        // empty list.
        return new RolePermissions(sRole);
    }

    /**
     * The listener is notified of the backwards role during construction, before this method
     * returns.
     */
    public static RolePermissions wrap(final IListener original, final String sRole) {
        return new RolePermissions(original, sRole);
    }

    public static RolePermissions wrap(
        final IListener original,
        final String sRole,
        final Collection<String> vsPermissions)
    {
        return new RolePermissions(original, sRole, vsPermissions);
    }

    @ApiModelProperty(
        value = "Role to which this set of permissions applies",
        required = true)

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Wrapped(
        child = "permission",
        dialect = SyntaxDialect.CollectionWrapped)

    @ApiModelProperty(
        value = "The set of permissions applied to the role",
        required = true)

    public Collection<String> getPermissions() {
        return permissions;
    }

    /**
     * A listener can be attached only once; a second call throws IllegalStateException, and a null
     * argument fails at the first upcall. The listener is then brought in line with the current
     * state.
     */
    public void inject(final IListener original) {
        if(this.original != null)
            throw new IllegalStateException();

        this.original = original;

        // replacePermissions is passed the internal list itself rather than a copy.
        if(backwards)
            this.original.applyBackwardsRole(name);
        else
            this.original.replacePermissions(name, permissions);
    }

    public void setPermissions(final Collection<String> permissions) {
        // The local list is cleared as well, so getPermissions() reports nothing for a backwards
        // role.
        if(permissions == null) {
            backwards = true;

            this.permissions.clear();

            if(original != null)
                original.applyBackwardsRole(name);

        } else {
            backwards = false;
            this.permissions.clear();
            this.permissions.addAll(permissions);

            // This sends the setPermissions upcall, while the constructor and inject() send
            // replacePermissions.
            if(original != null)
                original.setPermissions(name, permissions);

        }
    }

    /**
     * A null argument is ignored without an upcall. Duplicates are kept, because the backing store
     * is a list.
     */
    public void addPermissions(final Collection<String> permissions) {
        if(permissions != null) {
            this.permissions.addAll(permissions);

            if(original != null)
                original.addPermissions(name, permissions);

        }
    }

    public boolean removePermission(final String sPermissionName) {
        // List.remove drops only the first occurrence. The listener is told even when nothing was
        // removed locally, and the return value reflects only the local list.
        final boolean b = permissions.remove(sPermissionName);

        if(original != null)
            original.removePermission(name, sPermissionName);

        return b;
    }

    @Override
    public boolean equals(final Object o) {
        // A String argument matches on the role name alone.
        if (o instanceof String) {
            return o.equals(name);
        }
        if (this == o) return true;
        if (o instanceof String) {
            return o.equals(name);
        }
        if (o == null || getClass() != o.getClass()) return false;

        final RolePermissions rolePermissions = (RolePermissions) o;

        // Requires a non-null name.
        if (!name.equals(rolePermissions.name)) return false;
        // List equality is order-sensitive, so the same permissions in another order are not
        // equal.
        if (!permissions.equals(rolePermissions.permissions)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Only the name feeds the hash, and equal beans must share a name, so equal beans hash
        // alike.
        int result = name.hashCode();
        result = 31 * result;
        return result;
    }

}
