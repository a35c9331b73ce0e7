/*
 * Represents a security category as a bean in one of two modes. Without an underlying IFMECategory
 * it only collects the name, display name, permissions and roles; acquireIFMECategory then creates
 * the category from them and hands the role entries a listener, so later role permission changes
 * write through. Wrapping an existing category copies its state and fixes the name, display name
 * and permission lists, while role edits still reach it through the listener. Permission names are
 * checked against SecurityPermissionsMeta as they are set, and validate reports those problems
 * together with missing fields.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.business.SecurityPermissionsMeta;
import COM.elrolix.webservices.fmerest.legacy.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Problem;
import COM.elrolix.webservices.fmerest.legacy.library.validation.Reason;
import COM.elrolix.webservices.fmerest.legacy.request.security.beans.collections.RolePermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Category implements IBeanValidator {
	
	private String name;
	private String displayName;
	/**
	 * Maps each role name to its permissions; Hashtable rejects null keys and values, so a null
	 * role name cannot be stored.
	 */
	private final Map<String, RolePermissions> roles = new Hashtable<String, RolePermissions>();
	private final List<IFMEPermission> assignedResourcePermissions = new ArrayList<IFMEPermission>(), assignedCategoryPermissions = new ArrayList<IFMEPermission>();
	private final IFMESecurityManager security;
	/**
	 * These are filled by the permission setters and read by validate, so unknown names are
	 * reported later instead of thrown.
	 */
	private final Collection<Problem> resourcePermissionsProblems = new LinkedList<Problem>(), categoryPermissionsProblems = new LinkedList<Problem>();
	private IFMECategory original;
	/**
	 * Null until an underlying category exists; role entries made before then receive it through
	 * inject in acquireIFMECategory.
	 */
	private RolePermissionsListener adapter;
	private final SecurityPermissionsMeta spm;
	
	// writes role permission changes through to the underlying category
	private class RolePermissionsListener implements RolePermissions.IListener {
		@Override
		public void applyBackwardsRole(String sRole) {
			original.setAssignedPermissions(Collections.singletonList(sRole), null);
		}
		@Override
		public void setPermissions(String sRole, Collection<String> permissions) {
			original.setAssignedPermissions(Collections.singletonList(sRole), (List<String>) permissions);
		}
		@Override
		public void replacePermissions(String sRole, Collection<String> permissions) {
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.retainAll(permissions);
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<String>(newPerms));
			
		}
		@Override
		public void addPermissions(String sRole, Collection<String> permissions) {
			// Merges the category's current permissions for the role with the new ones in a
			// HashSet, so duplicates are dropped and order is not kept.
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<String>(newPerms));
		}
		@Override
		public void removePermission(String sRole, String sPermission) {
			// List.remove drops only the first match; the whole list is then written back for the
			// role.
			List<String> newPerms = new ArrayList<String>(original.getAssignedPermissions(sRole));
			newPerms.remove(sPermission);
			original.setAssignedPermissions(Collections.singletonList(sRole), newPerms);
		}
	}
	
	private Category(IFMESecurityManager security, SecurityPermissionsMeta spm) {
		this(security, null, spm);
	}
	
	private Category(IFMESecurityManager security, IFMECategory original, SecurityPermissionsMeta spm) {
		this.security = security;
		this.original = original;
		this.spm = spm;
		// Each role already assigned on the category is wrapped with its current permissions and
		// the listener.
		if(original != null) {
			name = original.getName();
			displayName = original.getDisplayName();
			assignedResourcePermissions.addAll(original.getResourcePermissions());
			assignedCategoryPermissions.addAll(original.getCategoryPermissions());
			adapter = new RolePermissionsListener();
			for(String sRole : original.getAssignedUserRoles()) {
				roles.put(sRole, RolePermissions.wrap(adapter, sRole, original.getAssignedPermissions(sRole)));
			}
		}
	}
	
	public static Category createObject(IFMESecurityManager security, SecurityPermissionsMeta spm) throws FMEServerException {
		return new Category(security, spm);
	}
	
	public static Category wrap(IFMESecurityManager security, SecurityPermissionsMeta spm, IFMECategory original) throws FMEServerException {
		return original == null ? null : new Category(security, original, spm);
	}
	
	public String getName() {
		return name;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	@Wrapped(child = "resourcePermission", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<String> getResourcePermissions() {
		return new FilteredCollection<String, IFMEPermission>(assignedResourcePermissions) {
			@Override
			protected String form(IFMEPermission object) {
				return object.getName();
			}
		};
	}
	
	@Wrapped(child = "categoryPermission", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<String> getCategoryPermissions() {
		return new FilteredCollection<String, IFMEPermission>(assignedCategoryPermissions) {
			@Override
			protected String form(IFMEPermission object) {
				return object.getName();
			}
		};
	}
	
	@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<String> getRoles() {
		return roles.keySet();
	}
	
	public void setName(String name) {
		if(original != null) {
			throw new UnsupportedOperationException();
		}
		this.name = name;
	}
	
	public void setDisplayName(String displayName) {
		if(original != null) {
			throw new UnsupportedOperationException();
		}
		this.displayName = displayName;
	}
	
	public void setResourcePermissions(Collection<String> resourcePermissions) {
		if(original != null) {
			throw new UnsupportedOperationException();
		}
		// Both lists restart on each call, so problems from a previous call are not carried over;
		// each unknown name becomes a dependency problem and is left out of the list.
		resourcePermissionsProblems.clear();
		assignedResourcePermissions.clear();
		for(String sPermName : resourcePermissions) {
			if(spm.hasResourcePermission(sPermName)) {
				assignedResourcePermissions.add(spm.getResourcePermission(sPermName));
			} else {
				resourcePermissionsProblems.add(Problem.of("resourcePermissions", sPermName, Reason.dependency));
			}
		}
	}
	
	public void setCategoryPermissions(Collection<String> categoryPermissions) {
		if(original != null) {
			throw new UnsupportedOperationException();
		}
		categoryPermissionsProblems.clear();
		assignedCategoryPermissions.clear();
		for(String sPermName : categoryPermissions) {
			if(spm.hasCategoryPermission(sPermName)) {
				assignedCategoryPermissions.add(spm.getCategoryPermission(sPermName));
			} else {
				categoryPermissionsProblems.add(Problem.of("categoryPermissions", sPermName, Reason.dependency));
			}
		}
	}
	
	public void setRoles(Collection<String> roles) {
		// Computes the difference between the old and new role sets: for example, current {a, b}
		// and given {b, c} give setNew {c} and setDiscard {a}, while b keeps its entry and
		// permissions.
		Set<String> setNew = new HashSet<String>(roles), setDiscard = new HashSet<String>(this.roles.keySet());
		setNew.removeAll(this.roles.keySet());
		setDiscard.removeAll(roles);
		for(String sRemoval : setDiscard) {
			this.roles.remove(sRemoval);
		}
		for(String sNew : setNew) {
			this.roles.put(sNew, RolePermissions.wrap(adapter, sNew));
		}
		// On an existing category, each dropped role has its permissions set to an empty list.
		if(original != null) {
			for(String sRemoval : setDiscard) {
				original.setAssignedPermissions(Collections.singletonList(sRemoval), Arrays.<String>asList());
			}
		}
	}
	
	/**
	 * Only the first call creates the category; later calls return the same object, and the
	 * setters that check original then refuse changes.
	 */
	public IFMECategory acquireIFMECategory() {
		if(original == null) {
			original = security.createCategory(name, displayName, assignedCategoryPermissions, assignedResourcePermissions);
			adapter = new RolePermissionsListener();
			for(RolePermissions rp : roles.values()) {
				rp.inject(adapter);
			}
		}
		return original;
	}
	
	public boolean removeRole(String sRole) {
		// The return value tells whether the role was held, but the empty permission list is
		// written to an existing category either way.
		boolean b = roles.containsKey(sRole);
		roles.remove(sRole);
		if(original != null) {
			original.setAssignedPermissions(Collections.singletonList(sRole), Arrays.<String>asList());
		}
		return b;
	}
	
	public void addRoles(Collection<String> vsRoles) {
		// Roles already present keep their entries and permissions; only new names get fresh
		// entries.
		Set<String> setNew = new HashSet<String>(vsRoles);
		setNew.removeAll(roles.keySet());
		for(String sNew : setNew) {
			this.roles.put(sNew, RolePermissions.wrap(adapter, sNew));
		}
	}
	
	public void setRolePermissions(String sRole, Collection<String> vsPermissions) {
		// An existing entry has its permissions replaced through RolePermissions; otherwise a new
		// entry is made with the given permissions.
		if(roles.containsKey(sRole)) {
			roles.get(sRole).setPermissions(vsPermissions);
		} else {
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
		}
	}
	
	public void setRolePermissions(RolePermissions role) {
		// For a known role only the permissions are copied and the passed object is not stored; an
		// unknown role stores the passed object itself after giving it the listener.
		if(roles.containsKey(role.getName())) {
			roles.get(role.getName()).setPermissions(role.getPermissions());
		} else {
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}
	
	public void addRolePermissions(String sRole, Collection<String> vsPermissions) {
		// Works like setRolePermissions but adds to the role's permissions instead of replacing
		// them.
		if(roles.containsKey(sRole)) {
			roles.get(sRole).addPermissions(vsPermissions);
		} else {
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
		}
	}
	
	public void addRolePermissions(RolePermissions role) {
		if(roles.containsKey(role.getName())) {
			roles.get(role.getName()).addPermissions(role.getPermissions());
		} else {
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}
	
	public boolean removeRolePermission(String sRole, String sPermission) {
		if(roles.containsKey(sRole)) {
			// Returns false for an unknown role without touching the category.
			return roles.get(sRole).removePermission(sPermission);
		} else {
			return false;
		}
	}
	
	public RolePermissions getRolePermissions(String sRole) {
		return roles.get(sRole);
	}

	@Override
	public void validate(List<Problem> problems) {
		// Missing is reported only when nothing was given at all. For example, categoryPermissions
		// of ["x"] with x unknown leaves the list empty but records one dependency problem, so no
		// missing problem is added.
		if(assignedCategoryPermissions.isEmpty() && categoryPermissionsProblems.isEmpty()) {
			problems.add(Problem.of("categoryPermissions", Reason.missing));
		}
		if(assignedResourcePermissions.isEmpty() && resourcePermissionsProblems.isEmpty()) {
			problems.add(Problem.of("resourcePermissions", Reason.missing));
		}
		problems.addAll(categoryPermissionsProblems);
		problems.addAll(resourcePermissionsProblems);
		if(getName() == null || getName().isEmpty()) {
			problems.add(Problem.of("name", Reason.missing));
		}
	}
	
	
}
