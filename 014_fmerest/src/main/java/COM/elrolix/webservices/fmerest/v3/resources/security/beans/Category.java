/*
 * Models a security category for the REST layer in two modes. A category built empty for creation
 * keeps its name, display name and permission lists locally until acquireIFMECategory creates it
 * on the server. A category built around an existing IFMECategory has a read-only name and
 * permission lists, and its role permissions write through to the server object. Per-role
 * permissions live in RolePermissions wrappers keyed by role name, and each wrapper reports
 * changes to the inner listener, which turns them into setAssignedPermissions calls. Unknown
 * permission names are stored as problems rather than failing the setter, and validate reports
 * them.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.RolePermissions;
import COM.elrolix.webservices.fmerest.v3.resources.security.business.SecurityPermissionsMeta;

import com.wordnik.swagger.annotations.ApiModelProperty;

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

@Marshal(name = "category")
public class Category implements IBeanValidator {
	/////////////////////////////////////////////////////////////////////////////
	// Members and properties
	/////////////////////////////////////////////////////////////////////////////
	private String name;
	private String displayName;
	/**
	 * Keyed by role name. Being a Hashtable, it can store neither a null role name nor a null
	 * wrapper.
	 */
	private final Map<String, RolePermissions> roles = new Hashtable<String, RolePermissions>();
	private final List<IFMEPermission> assignedResourcePermissions = new ArrayList<IFMEPermission>();
	private final List<IFMEPermission> assignedCategoryPermissions = new ArrayList<IFMEPermission>();
	private final CoreConnection security;
	private final Collection<Problem> resourcePermissionsProblems = new LinkedList<Problem>();
	private final Collection<Problem> categoryPermissionsProblems = new LinkedList<Problem>();
	/**
	 * Null until the category exists on the server, and most setters below branch on it.
	 */
	private IFMECategory original;
	/**
	 * Stays null for a new category until acquireIFMECategory, so wrappers created before then get
	 * a null listener and receive the real one there.
	 */
	private RolePermissions.IListener adapter;
	private final SecurityPermissionsMeta spm;

	private class RolePermissionsListener implements RolePermissions.IListener {
		@Override
		public void applyBackwardsRole(String sRole) {
			// Passing null permissions, under the rule noted in replacePermissions, keeps the role
			// assigned without permissions of its own.
			original.setAssignedPermissions(Collections.singletonList(sRole), null);
		}

		@Override
		public void setPermissions(String sRole, Collection<String> permissions) {
			// The cast expects a List, and any other Collection type throws ClassCastException.
			original.setAssignedPermissions(Collections.singletonList(sRole), (List<String>) permissions);
		}

		@Override
		public void replacePermissions(String sRole, Collection<String> permissions) {
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			// Keeping the intersection and then adding the full argument leaves exactly the given
			// permissions: current {read, write} with new {write, run} gives {write, run}.
			newPerms.retainAll(permissions);
			newPerms.addAll(permissions);
			// None is handed on as null, which keeps the role assigned (an empty list removes it).
			original.setAssignedPermissions(Collections.singletonList(sRole), newPerms.isEmpty() ? null : new ArrayList<String>(newPerms));
		}

		@Override
		public void addPermissions(String sRole, Collection<String> permissions) {
			// A union with the role's current permissions, so duplicates collapse and order is not
			// kept.
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<String>(newPerms));
		}

		@Override
		public void removePermission(String sRole, String sPermission) {
			List<String> newPerms = new ArrayList<String>(original.getAssignedPermissions(sRole));
			newPerms.remove(sPermission);
			// Removing the last permission sends an empty list, which removes the role, unlike the
			// null used in replacePermissions.
			original.setAssignedPermissions(Collections.singletonList(sRole), newPerms);
		}
	}

	private Category(CoreConnection security, SecurityPermissionsMeta spm) {
		// Leaves original and adapter null, so the instance starts in new-category mode.
		this(security, null, spm);
	}

	private Category(CoreConnection security, IFMECategory original, SecurityPermissionsMeta spm) {
		this.security = security;
		this.original = original;
		this.spm = spm;

		if (original != null) {
			name = original.getName();
			displayName = original.getDisplayName();
			// The server lists are copied once here, so later server-side changes do not show in
			// this bean.
			assignedResourcePermissions.addAll(original.getResourcePermissions());
			assignedCategoryPermissions.addAll(original.getCategoryPermissions());
			adapter = new RolePermissionsListener();
			for (String sRole : original.getAssignedUserRoles()) {
				// Each assigned role is wrapped with its current permissions and the real
				// listener, so changes made through the wrapper reach the server category.
				roles.put(sRole, RolePermissions.wrap(adapter, sRole, original.getAssignedPermissions(sRole)));
			}
		}
	}

	public static Category create(CoreConnection security, SecurityPermissionsMeta spm) throws FMEServerException {
		return new Category(security, spm);
	}

	public static Category create(CoreConnection security, SecurityPermissionsMeta spm, IFMECategory original) throws FMEServerException {
		return original == null ? null : new Category(security, original, spm);
	}

	@ApiModelProperty(value = "Unique name of the category", required = true)
	public String getName() {
		return name;
	}

	@ApiModelProperty(value = "Friendly name of the category", required = true)
	public String getDisplayName() {
		return displayName;
	}

	@ApiModelProperty(value = "The set of permissions that apply to resource members of the category", required = true)
	@Wrapped(child = "resourcePermission", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<String> getResourcePermissions() {
		// Builds a new view on each call whose form maps each stored IFMEPermission to its name.
		return new FilteredCollection<String, IFMEPermission>(assignedResourcePermissions) {
			@Override
			protected String form(IFMEPermission object) {
				return object.getName();
			}
		};
	}

	@Wrapped(child = "categoryPermission", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of permissions that apply to the category globally", required = true)
	public Collection<String> getCategoryPermissions() {
		return new FilteredCollection<String, IFMEPermission>(assignedCategoryPermissions) {
			@Override
			protected String form(IFMEPermission object) {
				return object.getName();
			}
		};
	}

	@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of roles assigned to the category", required = true)
	public Collection<String> getRoles() {
		// The key view of the map, so it reflects later role changes.
		return roles.keySet();
	}

	public void setName(String name) {
		// Name and display name are fixed once the category exists on the server.
		if (original != null)
			throw new UnsupportedOperationException();
		this.name = name;
	}

	public void setDisplayName(String displayName) {
		if (original != null)
			throw new UnsupportedOperationException();
		this.displayName = displayName;
	}

	public void setResourcePermissions(Collection<String> resourcePermissions) {
		if (original != null)
			throw new UnsupportedOperationException();

		// Earlier problems and permissions are cleared first, so a second call replaces the first
		// rather than adding to it.
		resourcePermissionsProblems.clear();
		assignedResourcePermissions.clear();

		for (String sPermName : resourcePermissions) {
			// Names are looked up in the permission metadata. Given [read, bogus] where only read
			// is known, read is stored and a dependency problem is recorded for bogus.
			if (spm.hasResourcePermission(sPermName)) {
				assignedResourcePermissions.add(spm.getResourcePermission(sPermName));
			} else {
				resourcePermissionsProblems.add(Problem.of("resourcePermissions", Reason.dependency, sPermName));
			}
		}
	}

	public void setCategoryPermissions(Collection<String> categoryPermissions) {
		if (original != null)
			throw new UnsupportedOperationException();
		categoryPermissionsProblems.clear();
		assignedCategoryPermissions.clear();
		for (String sPermName : categoryPermissions) {
			if (spm.hasCategoryPermission(sPermName)) {
				assignedCategoryPermissions.add(spm.getCategoryPermission(sPermName));
			} else {
				categoryPermissionsProblems.add(Problem.of("categoryPermissions", Reason.dependency, sPermName));
			}
		}
	}

	public void setRoles(Collection<String> roles) {
		// Computes two differences: names not yet mapped, which are to be added, and mapped names
		// missing from the argument, which are to be dropped. Roles in both keep their current
		// permissions.
		Set<String> setNew = new HashSet<String>(roles);
		Set<String> setDiscard = new HashSet<String>(this.roles.keySet());

		setNew.removeAll(this.roles.keySet());
		setDiscard.removeAll(roles);

		// New roles start with all of the category-level permission names.
		List<String> perm = new ArrayList<String>();
		for (IFMEPermission permission : assignedCategoryPermissions) {
			perm.add(permission.getName());
		}

		for (String sRemoval : setDiscard)
			this.roles.remove(sRemoval);

		for (String sNew : setNew)
			this.roles.put(sNew, RolePermissions.wrap(adapter, sNew, perm));

		if (original != null) {
			for (String sRemoval : setDiscard) {
				// For an existing category, each dropped role is sent an empty list, which removes
				// it on the server.
				original.setAssignedPermissions(Collections.singletonList(sRemoval), Arrays.<String>asList());
			}
		}
	}

	public IFMECategory acquireIFMECategory() {
		// Creates the server category on first use and attaches the pending role permissions to it.
		if (original == null) {
			// Runs only once per bean, and later calls return the same server object.
			original = security.createCategory(name, displayName, assignedCategoryPermissions, assignedResourcePermissions);
			adapter = new RolePermissionsListener();
			for (RolePermissions rp : roles.values()) {
				// Wrappers built while adapter was null are bound to the listener here, so their
				// later changes reach the new server category.
				rp.inject(adapter);
			}
		}
		return original;
	}

	//
	// RolePermissions Merge Methods
	//

	public boolean removeRole(String sRole) {
		// Reports whether the role was mapped. The server-side removal is still sent for an
		// existing category even when it was not.
		boolean b = roles.containsKey(sRole);
		roles.remove(sRole);
		if (original != null) {
			original.setAssignedPermissions(Collections.singletonList(sRole), Arrays.<String>asList());
		}
		return b;
	}

	public void addRoles(Collection<String> vsRoles) {

		Set<String> setNew = new HashSet<String>(vsRoles);
		// Roles already mapped are skipped, so their permissions stay as they are. New ones start
		// with the category-level permission names, as in setRoles.
		setNew.removeAll(roles.keySet());

		List<String> perm = new ArrayList<String>();
		for (IFMEPermission permission : assignedCategoryPermissions) {
			perm.add(permission.getName());
		}

		for (String sNew : setNew)
			roles.put(sNew, RolePermissions.wrap(adapter, sNew, perm));
	}


	public void setRolePermissions(String sRole, Collection<String> vsPermissions) {
		if (roles.containsKey(sRole)) {
			// An existing wrapper replaces its permissions through the listener, while an unmapped
			// role is wrapped with the given list as its initial permissions.
			roles.get(sRole).setPermissions(vsPermissions);
		} else {
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
		}
	}

	public void setRolePermissions(RolePermissions role) {
		if (roles.containsKey(role.getName())) {
			roles.get(role.getName()).setPermissions(role.getPermissions());
		} else {
			// The passed wrapper itself is stored after being bound to this category's listener.
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}

	public void addRolePermissions(String sRole, Collection<String> vsPermissions) {
		if (roles.containsKey(sRole)) {
			// Adds to the existing permissions instead of replacing them.
			roles.get(sRole).addPermissions(vsPermissions);
		} else {
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
		}
	}

	public void addRolePermissions(RolePermissions role) {
		if (roles.containsKey(role.getName())) {
			roles.get(role.getName()).addPermissions(role.getPermissions());
		} else {
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}

	public boolean removeRolePermission(String sRole, String sPermission) {
		if (roles.containsKey(sRole)) {
			// False when the role is not mapped; otherwise the wrapper's own result.
			return roles.get(sRole).removePermission(sPermission);
		} else {
			return false;
		}
	}

	public RolePermissions getRolePermissions(String sRole) {
		return roles.get(sRole);
	}

	@ApiModelProperty(value = "The permissions per role assigned for this security category", required = true)
	public Collection<RolePermissions> getRolePermissions() {
		return roles.values();
	}

	@Override
	public void validate(List<Problem> problems) {
		// The required problem is added only when the list is empty and no unknown names were
		// given. So [bogus] alone reports one dependency problem, not an extra required one.
		if (assignedCategoryPermissions.isEmpty() && categoryPermissionsProblems.isEmpty()) {
			problems.add(Problem.of("categoryPermissions", Reason.required));
		}
		if (assignedResourcePermissions.isEmpty() && resourcePermissionsProblems.isEmpty()) {
			problems.add(Problem.of("resourcePermissions", Reason.required));
		}
		problems.addAll(categoryPermissionsProblems);
		problems.addAll(resourcePermissionsProblems);
		// The name is checked last, and problems keep the order in which they were added.
		if (getName() == null || getName().isEmpty()) {
			problems.add(Problem.of("name", Reason.required));
		}
	}
}
