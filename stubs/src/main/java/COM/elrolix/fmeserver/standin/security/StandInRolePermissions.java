// Stands in for the core server's permission assignments of a category or resource: permissions per role, and the permissions given directly (to a token).
package COM.elrolix.fmeserver.standin.security;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The permissions assigned per role, and the ones assigned directly (a restricted token's). */
class StandInRolePermissions {
	final Map<String, Set<String>> byRole_ = new LinkedHashMap<String, Set<String>>();
	final Set<String> direct_ = new LinkedHashSet<String>();

	StandInRolePermissions copy() {
		StandInRolePermissions copy = new StandInRolePermissions();
		for (Map.Entry<String, Set<String>> e : byRole_.entrySet()) {
			copy.byRole_.put(e.getKey(), new LinkedHashSet<String>(e.getValue()));
		}
		copy.direct_.addAll(direct_);
		return copy;
	}

	List<String> roles() {
		return new ArrayList<String>(byRole_.keySet());
	}

	List<String> of(String role) {
		Set<String> perms = byRole_.get(role);
		return perms == null ? new ArrayList<String>() : new ArrayList<String>(perms);
	}

	/** The permissions any of the roles hold. */
	List<String> of(List<String> roles) {
		Set<String> perms = new LinkedHashSet<String>();
		for (String role : roles) {
			perms.addAll(of(role));
		}
		return new ArrayList<String>(perms);
	}

	List<String> direct() {
		return new ArrayList<String>(direct_);
	}

	/**
	 * Sets the permissions of each role; none removes the roles' assignments, and null (a role
	 * applied without a permission list) assigns the roles, keeping the permissions they hold.
	 */
	void set(List<String> roles, List<String> permissions) {
		if (roles == null) {
			return;
		}
		for (String role : roles) {
			if (permissions == null) {
				byRole_.putIfAbsent(role, new LinkedHashSet<String>());
			} else if (permissions.isEmpty()) {
				byRole_.remove(role);
			} else {
				byRole_.put(role, new LinkedHashSet<String>(permissions));
			}
		}
	}

	void setDirect(List<String> permissions) {
		direct_.clear();
		if (permissions != null) {
			direct_.addAll(permissions);
		}
	}

	/** Keeps only the roles that are assigned (users list them). */
	void setRoles(List<String> roles) {
		if (roles == null) {
			byRole_.clear();
			return;
		}
		byRole_.keySet().retainAll(roles);
		for (String role : roles) {
			if (!byRole_.containsKey(role)) {
				byRole_.put(role, new LinkedHashSet<String>());
			}
		}
	}

	boolean grants(Iterable<String> roles, String permission) {
		for (String role : roles) {
			Set<String> perms = byRole_.get(role);
			if (perms != null && perms.contains(permission)) {
				return true;
			}
		}
		return false;
	}

	boolean grantsAny(Iterable<String> roles) {
		for (String role : roles) {
			Set<String> perms = byRole_.get(role);
			if (perms != null && !perms.isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
