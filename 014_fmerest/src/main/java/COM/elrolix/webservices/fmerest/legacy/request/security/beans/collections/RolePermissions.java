/*
 * Holds one role's permission list locally and reports each change to an optional IListener that
 * applies it elsewhere. A role built or set with a null list enters a no-list mode, which the
 * listener gets as applyBackwardsRole; other changes reach it as a full or partial list change. A
 * role made without a listener can be bound later, once, by inject, which replays its current
 * state.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections;

import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RolePermissions {

	public interface IListener {
		void applyBackwardsRole(String sRole);

		void setPermissions(String sRole, Collection<String> permissions);
		void replacePermissions(String sRole, Collection<String> permissions);
		void addPermissions(String sRole, Collection<String> permissions);
		void removePermission(String sRole, String sPermission);
	}

	private final String name;
	private final List<String> permissions = new ArrayList<String>();

	/**
	 * True when the role has no explicit list. A null list in the constructor or in setPermissions
	 * sets it, and a non-null setPermissions clears it.
	 */
	private boolean backwards = false;
	private IListener original;

	private RolePermissions() {

		this(null,null,null);
	}
	private RolePermissions( String sRole) {
		this(null,sRole,null);
	}
	private RolePermissions( IListener original,String sRole) {
		this(original,sRole,null);
	}

	private RolePermissions( String sRole, Collection<String> vsPermissions){
		this(null,sRole,vsPermissions);
	}

	/**
	 * When a listener is given, the starting state is pushed to it at once, so wrapping already
	 * writes to the target.
	 */
	private RolePermissions( IListener original,String sRole, Collection<String> vsPermissions) {
		super();
		this.original = original;
		this.name = sRole;

		if (vsPermissions != null) {
			permissions.addAll(vsPermissions);
			if (this.original != null) {
				this.original.replacePermissions(name, vsPermissions);
			}
		}
		else {
			this.backwards = true;
			if (this.original != null) {
				this.original.applyBackwardsRole(name);
			}
		}
	}

	static public RolePermissions create() {
		return new RolePermissions();
	}

	static public RolePermissions create(String sRole) {
		return new RolePermissions(sRole);
	}

	static public RolePermissions wrap(IListener original, String sRole) {
		return new RolePermissions(original,sRole);
	}

	static public RolePermissions wrap(IListener original, String sRole, Collection<String> vsPermissions) {
		return new RolePermissions(original,sRole,vsPermissions);
	}

	public String getName() {
		return name;
	}

	@Wrapped(child = "permission", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<String> getPermissions() {
		return Collections.unmodifiableCollection(permissions);
	}

	/**
	 * Only one binding is allowed; a second call throws IllegalStateException.
	 */
	public void inject(IListener original) {
		if (this.original != null) {
			throw new IllegalStateException();
		}

		this.original = original;

		if (backwards) {
			this.original.applyBackwardsRole(name);
		}
		else {
			this.original.replacePermissions(name,permissions);
		}
	}

	public void setPermissions( Collection<String> permissions) {
		if (permissions == null) {
			this.backwards = true;
			this.permissions.clear();

			if (original != null) {
				original.applyBackwardsRole(name);
			}
		}
		else {
			// Copies first because the argument may be this object's own getPermissions view,
			// which clear would otherwise empty before addAll.
			final List<String> copy = new ArrayList<String>(permissions);
			this.backwards = false;
			this.permissions.clear();
			this.permissions.addAll(copy);

			if (original != null) {
				original.setPermissions(name,permissions);
			}
		}
	}

	public void addPermissions(Collection<String> permissions) {
		if (permissions != null) {
			this.permissions.addAll(permissions);

			if (original != null) {
				original.addPermissions(name,permissions);
			}
		}
	}

	/**
	 * The listener is told even when the permission was not in the local list; the return value
	 * reflects only the local list.
	 */
	public boolean removePermission(String sPermissionName) {
		final boolean b = this.permissions.remove(sPermissionName);

		if (original != null) {
			original.removePermission(name, sPermissionName);
		}

		return b;
	}

	/**
	 * A String equal to the name counts as equal. Two RolePermissions must match in name and in
	 * permission list, including order.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof String) {
			return o.equals(this.name);
		}
		if (this == o) return true;
		if (o instanceof String) {
			return o.equals(this.name);
		}
		if (o == null || getClass() != o.getClass()) return false;

		RolePermissions rolePermissions = (RolePermissions) o;

		if (!name.equals(rolePermissions.name)) return false;
		if (!permissions.equals(rolePermissions.permissions)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result ;
		return result;
	}
}
