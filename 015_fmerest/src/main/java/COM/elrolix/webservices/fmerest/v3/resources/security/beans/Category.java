/*
 * Models a security category in one of two modes: local fields for a category not yet on the
 * server, or a mirror of an existing IFMECategory. In the second mode, the constructor copies
 * name, display name and both permission lists, and their setters then throw. Per-role permissions
 * are kept in `roles` as RolePermissions objects, which forward edits to the category through the
 * inner listener. For a new category, acquireIFMECategory creates it through CoreConnection and
 * then injects a listener into every role gathered so far. Permission names passed to setters are
 * looked up in SecurityPermissionsMeta, and unknown names are held as problems until validate
 * reports them.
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
	private String name;
	private String displayName;
	/**
	 * Maps role name to that role's permissions. Hashtable rejects null keys and values, so a null
	 * role name throws NullPointerException.
	 */
	private final Map<String, RolePermissions> roles = new Hashtable<String, RolePermissions>();
	private final List<IFMEPermission> assignedResourcePermissions = new ArrayList<IFMEPermission>();
	private final List<IFMEPermission> assignedCategoryPermissions = new ArrayList<IFMEPermission>();
	
	private final CoreConnection security;
	
	/**
	 * Holds the unknown-name problems from the last setResourcePermissions or
	 * setCategoryPermissions call, kept until validate runs.
	 */
	private final Collection<Problem> resourcePermissionsProblems = new LinkedList<Problem>();
	private final Collection<Problem> categoryPermissionsProblems = new LinkedList<Problem>();

	
	private IFMECategory original;
	/**
	 * Null until an original exists. Roles added before then are wrapped with a null adapter and
	 * get a listener only when acquireIFMECategory injects one.
	 */
	private RolePermissionsListener adapter;
	
	// this is necessary for setters
	private final SecurityPermissionsMeta spm;

	private class RolePermissionsListener implements RolePermissions.IListener {
		public void applyBackwardsRole(String sRole) {
			original.setAssignedPermissions(Collections.singletonList(sRole), null);			
		}
		@SuppressWarnings("unchecked")
		public void setPermissions (final String sRole, final Collection<String> permissions) {
			// Unchecked cast: the permissions must really be a List, or this throws
			// ClassCastException.
			original.setAssignedPermissions(Collections.singletonList(sRole), (List<String>) permissions);
		}
		public void replacePermissions (final String sRole, final Collection<String> permissions) {
			// retainAll followed by addAll leaves exactly the new permissions. For example,
			// current {read, write} with new {write, run} gives {write} after retain and {write,
			// run} after add.
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.retainAll(permissions);
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<String>(newPerms));
		}
		public void addPermissions (final String sRole, final Collection<String> permissions) {
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<String>(newPerms));
		}
		public void removePermission (final String sRole, final String sPermission) {
			// List.remove drops only the first occurrence of the permission.
			List<String> newPerms = new ArrayList<String>(original.getAssignedPermissions(sRole));
			newPerms.remove(sPermission);
			original.setAssignedPermissions(Collections.singletonList(sRole), newPerms);
		}
	}
	private Category(CoreConnection security, SecurityPermissionsMeta spm){
		this(security, null, spm);
	}
	private Category(CoreConnection security, IFMECategory original, SecurityPermissionsMeta spm){
		this.security = security;
		this.original = original;
		this.spm = spm;
		if(original != null){
			name = original.getName();
			displayName = original.getDisplayName();
			assignedResourcePermissions.addAll(original.getResourcePermissions());
			assignedCategoryPermissions.addAll(original.getCategoryPermissions());
			adapter = new RolePermissionsListener();
			// Wraps each role already assigned on the server with its current permissions, all
			// sharing one listener.
			for(String sRole : original.getAssignedUserRoles())
				roles.put(sRole, RolePermissions.wrap(adapter, sRole, original.getAssignedPermissions(sRole)));
		}
	}
	public static Category create(CoreConnection security, final SecurityPermissionsMeta spm) throws FMEServerException{
		return new Category(security, spm);
	}
	public static Category create(CoreConnection security, final SecurityPermissionsMeta spm, IFMECategory original) throws FMEServerException {
		// Returns null for a null original, matching the other bean factories.
		return original == null ? null : new Category(security, original, spm);
	}

	@ApiModelProperty(value = "Unique name of the category" , required = true)
	public String getName () {
		return name;
	}
	@ApiModelProperty(value = "Friendly name of the category" , required = true)
	public String getDisplayName () {
		return displayName;
	}
	@ApiModelProperty(value = "The set of permissions that apply to resource members of the category" , required = true)
	@Wrapped(child = "resourcePermission", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<String> getResourcePermissions() {
		// Wraps the list in a FilteredCollection whose form maps each IFMEPermission to its name,
		// so callers see plain strings.
		return new FilteredCollection<String, IFMEPermission>(assignedResourcePermissions) {
			@Override
			protected String form(IFMEPermission object) {
				return object.getName();
			}
		};
	}
	@Wrapped(child = "categoryPermission", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of permissions that apply to the category globally" , required = true)
	public Collection<String> getCategoryPermissions() {
		return new FilteredCollection<String, IFMEPermission>(assignedCategoryPermissions) {
			@Override
			protected String form(IFMEPermission object) {
				return object.getName();
			}
		};
	}
	@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of roles assigned to the category" , required = true)
	public Collection<String> getRoles () {
		// The keySet is backed by the Hashtable. Removing a name from it drops the role locally
		// without any server call.
		return roles.keySet();
	}

	public void setName (String name) {
		// Once the category exists on the server, name, display name and permission lists are
		// fixed, and these setters throw UnsupportedOperationException.
		if(original != null) throw new UnsupportedOperationException();
		this.name = name;
	}
	public void setDisplayName (String displayName) {
		if(original != null) throw new UnsupportedOperationException();
		this.displayName = displayName;
	}
	public void setResourcePermissions (Collection<String> resourcePermissions) {
		if(original != null) throw new UnsupportedOperationException();
		// Clearing both the problems and the list makes each call a replacement, not a merge.
		resourcePermissionsProblems.clear();
		assignedResourcePermissions.clear();
		// For example, ["read", "bogus"] where only "read" is known adds read's permission object
		// and records a dependency problem naming "bogus".
		for(String sPermName : resourcePermissions)
			if(spm.hasResourcePermission(sPermName))
				assignedResourcePermissions.add(spm.getResourcePermission(sPermName));
			else resourcePermissionsProblems.add(Problem.of("resourcePermissions", Reason.dependency, sPermName));
	}
	public void setCategoryPermissions (Collection<String> categoryPermissions) {
		if(original != null) throw new UnsupportedOperationException();
		categoryPermissionsProblems.clear();
		assignedCategoryPermissions.clear();
		for(String sPermName : categoryPermissions)
			if(spm.hasCategoryPermission(sPermName))
				assignedCategoryPermissions.add(spm.getCategoryPermission(sPermName));
			else categoryPermissionsProblems.add(Problem.of("categoryPermissions", Reason.dependency, sPermName));
	}
	public void setRoles (Collection<String> roles) {
		// Computes the difference in both directions. For example, existing {a, b} with requested
		// {b, c} gives new {c} and discard {a}, while b keeps its permissions.
		Set<String> setNew = new HashSet<String>(roles);
		Set<String> setDiscard = new HashSet<String>(this.roles.keySet());
		setNew.removeAll(this.roles.keySet());
		setDiscard.removeAll(roles);
		// New roles start with the names of the category's own permissions.
		List<String> perm = new ArrayList<String>();
		for( IFMEPermission permission : assignedCategoryPermissions )
			perm.add(permission.getName());
		for(String sRemoval : setDiscard)
			this.roles.remove(sRemoval);
		for(String sNew : setNew)
			this.roles.put(sNew, RolePermissions.wrap(adapter, sNew, perm));
		// For an existing category, each discarded role is cleared on the server by assigning it
		// an empty permission list.
		if(original != null)
			for(String sRemoval : setDiscard)
				original.setAssignedPermissions(Collections.singletonList(sRemoval), Arrays.asList(new String[]{}));	
	}
	public IFMECategory acquireIFMECategory (){
		// Creates the server category only once; later calls return the same object.
		if (original == null) {
			original = security.createCategory(name, displayName, assignedCategoryPermissions, assignedResourcePermissions);
			adapter = new RolePermissionsListener();
			// Roles collected before creation had no listener; injecting one now lets their later
			// edits reach the server.
			for(RolePermissions rp : roles.values())
				rp.inject(adapter);
		}		
		return original;
	}

	// special setters

	public boolean removeRole(String sRole) {
		// Presence is recorded before removal for the return value; the server-side clear runs
		// even if the role was not held locally.
		boolean b = roles.containsKey(sRole);
		roles.remove(sRole);
		if(original != null)
			original.setAssignedPermissions(Collections.singletonList(sRole), Arrays.asList(new String[]{}));
		return b;
	}

	public void addRoles(Collection<String> vsRoles) {
		// Only roles not yet present are added; existing roles keep their permissions.
		Set<String> setNew = new HashSet<String>(vsRoles);
		setNew.removeAll(this.roles.keySet());
		List<String> perm = new ArrayList<String>();
		for( IFMEPermission permission : assignedCategoryPermissions )
			perm.add(permission.getName());
		for(String sNew : setNew)
			this.roles.put(sNew, RolePermissions.wrap(adapter, sNew, perm));
	}

	public void setRolePermissions(String sRole, Collection<String> vsPermissions) {
		// A known role is updated through its RolePermissions; an unknown one is wrapped with the
		// given list.
		if(roles.containsKey(sRole))
			roles.get(sRole).setPermissions(vsPermissions);
		else
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
	}

	public void setRolePermissions(RolePermissions role) {
		if(roles.containsKey(role.getName()))
			roles.get(role.getName()).setPermissions(role.getPermissions());
		else {
			// The caller's own RolePermissions object is stored after the injection, so it becomes
			// part of the category.
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}

	public void addRolePermissions(String sRole, Collection<String> vsPermissions) {
		if(roles.containsKey(sRole))
			roles.get(sRole).addPermissions(vsPermissions);
		else
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
	}

	public void addRolePermissions(RolePermissions role) {
		if(roles.containsKey(role.getName()))
			roles.get(role.getName()).addPermissions(role.getPermissions());
		else {
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}

	public boolean removeRolePermission(String sRole, String sPermission) {
		// Returns false for an unknown role without touching the server.
		if(roles.containsKey(sRole))
			return roles.get(sRole).removePermission(sPermission);
		return false;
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
		// The required problem is raised only when there are no unknown-name problems. If every
		// given name was unknown, the list is empty, but the dependency problems are reported
		// instead.
		if(this.assignedCategoryPermissions.isEmpty() && categoryPermissionsProblems.isEmpty()) problems.add(Problem.of("categoryPermissions", Reason.required));
		if(this.assignedResourcePermissions.isEmpty() && resourcePermissionsProblems.isEmpty()) problems.add(Problem.of("resourcePermissions", Reason.required));
		problems.addAll(categoryPermissionsProblems);
		problems.addAll(resourcePermissionsProblems);
		
		if(this.getName() == null || this.getName().isEmpty()) problems.add(Problem.of("name", Reason.required));
		
	}


}
