/*
 * Models a security category for the REST layer, either wrapping an existing IFMECategory or
 * collecting the fields of a new one until acquireIFMECategory creates it through the
 * CoreConnection. Permission names given to the setters are resolved through
 * SecurityPermissionsMeta, and names it does not know are kept as dependency problems that
 * validate reports. Roles live in a map of RolePermissions objects, each wired to a
 * RolePermissionsListener that turns role-level edits into setAssignedPermissions calls on the
 * wrapped category. Call order matters: name, display name and permissions can only be set before
 * a category exists, and listener objects are created only once it exists.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v2.resources.security.beans.collections.RolePermissions;
import COM.elrolix.webservices.fmerest.v2.resources.security.business.SecurityPermissionsMeta;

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
public class Category implements IBeanValidator
{
	/**
	 * Relays each role edit to the wrapped category; every method writes a single role by passing
	 * a one-element role list to setAssignedPermissions, and all of them dereference original, so
	 * they only work once a category is wrapped or acquired.
	 */
	private class RolePermissionsListener implements RolePermissions.IListener
	{
		@Override
		public void applyBackwardsRole(String sRole)
		{
			original.setAssignedPermissions(Collections.singletonList(sRole), null);
		}

		/**
		 * The collection is cast to List, so callers must pass a List or the cast throws
		 * ClassCastException.
		 */
		@Override
        public void setPermissions(String sRole, Collection<String> permissions) {
            original.setAssignedPermissions(Collections.singletonList(sRole), (List<String>) permissions);
        }		
		
		@Override
		public void replacePermissions(String sRole, Collection<String> permissions)
		{
			// Retaining the incoming names and then adding them all leaves exactly the distinct
			// incoming permissions; for example current {read, write} with incoming [write, run]
			// gives {write, run}.
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.retainAll(permissions);
			newPerms.addAll(permissions);
			// None is handed on as null, which keeps the role assigned (an empty list removes it).
			original.setAssignedPermissions(Collections.singletonList(sRole), newPerms.isEmpty() ? null : new ArrayList<String>(newPerms));
		}

		@Override
		public void addPermissions(String sRole, Collection<String> permissions)
		{
			// Union of the current and incoming names, deduplicated by the set; for example {read}
			// plus [read, run] gives {read, run}.
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<String>(newPerms));
		}

		@Override
		public void removePermission(String sRole, String sPermission)
		{
			// List.remove drops only the first occurrence, and a name that is not present leaves
			// the list unchanged, but the list is still written back.
			List<String> newPerms = new ArrayList<String>(original.getAssignedPermissions(sRole));
			newPerms.remove(sPermission);
			original.setAssignedPermissions(Collections.singletonList(sRole), newPerms);
		}
	}

	private String name;
	private String displayName;

	/**
	 * Maps each role name to its permission wrapper; Hashtable rejects null keys and values, so a
	 * null role name throws NullPointerException on put.
	 */
	private final Map<String, RolePermissions> roles = new Hashtable<String, RolePermissions>();
	/**
	 * Resolved permission objects; they feed both the getters and createCategory, and the category
	 * permission names also seed the permissions of newly added roles.
	 */
	private final List<IFMEPermission> assignedResourcePermissions = new ArrayList<IFMEPermission>();
	private final List<IFMEPermission> assignedCategoryPermissions = new ArrayList<IFMEPermission>();
	private final CoreConnection security;
	/**
	 * Dependency problems from the last call of the matching setter; each call clears them first,
	 * and validate reports them.
	 */
	private final Collection<Problem> resourcePermissionsProblems = new LinkedList<Problem>();
	private final Collection<Problem> categoryPermissionsProblems = new LinkedList<Problem>();

	/**
	 * Null while the category is only being built; once it is set, the setters for name, display
	 * name and permissions refuse changes.
	 */
	private IFMECategory original;
	/**
	 * Null until a category exists, so roles wrapped before then carry a null listener until
	 * acquireIFMECategory injects one.
	 */
	private RolePermissionsListener adapter;
	private final SecurityPermissionsMeta spm;

	private Category(CoreConnection security, SecurityPermissionsMeta spm)
	{
		this(security, null, spm);
	}

	private Category(CoreConnection security, IFMECategory original, SecurityPermissionsMeta spm)
	{
		this.security = security;
		this.original = original;
		this.spm = spm;
		// With a wrapped category, the bean takes its current name, permissions and per-role
		// assignments into its own fields, so these fields do not follow later changes to the
		// wrapped object.
		if (original != null) {
			name = original.getName();
			displayName = original.getDisplayName();

			assignedResourcePermissions.addAll(original.getResourcePermissions());
			assignedCategoryPermissions.addAll(original.getCategoryPermissions());

			adapter = new RolePermissionsListener();

			for (String sRole : original.getAssignedUserRoles()) {
				roles.put(sRole, RolePermissions.wrap(adapter, sRole, original.getAssignedPermissions(sRole)));
			}
		}
	}

	public static Category create(CoreConnection security, SecurityPermissionsMeta spm)
		throws FMEServerException
	{
		return new Category(security, spm);
	}

	public static Category create(CoreConnection security, SecurityPermissionsMeta spm, IFMECategory original)
		throws FMEServerException
	{
		// Returns null rather than an empty bean when there is no category to wrap.
		return original == null ? null : new Category(security, original, spm);
	}

	@ApiModelProperty(value = "Unique name of the category", required = true)
	public String getName()
	{
		return name;
	}

	@ApiModelProperty(value = "Friendly name of the category", required = true)
	public String getDisplayName()
	{
		return displayName;
	}

	@Hide(detail = DetailLevel.low)
	@ApiModelProperty(value = "The set of permissions that apply to resource members of the category", required = true)
	@Wrapped(child = "resourcePermission", dialect = SyntaxDialect.CollectionWrapped)
	public Collection<String> getResourcePermissions()
	{
		// Exposes the names of the resolved permissions through FilteredCollection, whose form
		// maps each IFMEPermission to its name.
		return new FilteredCollection<String, IFMEPermission>(assignedResourcePermissions) {
			@Override
			protected String form(IFMEPermission object) {
				return object.getName();
			}
		};
	}

	@Hide(detail = DetailLevel.low)
	@Wrapped(child = "categoryPermission", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of permissions that apply to the category globally", required = true)
	public Collection<String> getCategoryPermissions()
	{
		return new FilteredCollection<String, IFMEPermission>(assignedCategoryPermissions) {
			@Override
			protected String form(IFMEPermission object) {
				return object.getName();
			}
		};
	}

	@Hide(detail = DetailLevel.low)
	@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of roles assigned to the category", required = true)
	public Collection<String> getRoles()
	{
		// The Hashtable key set is backed by the map, so it follows later role additions and
		// removals.
		return roles.keySet();
	}

	public void setName(String name)
	{
        // Allowed only before a category exists; after create with an original, or after
        // acquireIFMECategory, this throws UnsupportedOperationException.
        if (original != null)
			throw new UnsupportedOperationException();
		this.name = name;
	}

	public void setDisplayName(String displayName)
	{		
		if (original != null)
			throw new UnsupportedOperationException();
		this.displayName = displayName;
	}

	public void setResourcePermissions(Collection<String> resourcePermissions)
	{		
		if (original != null)
			throw new UnsupportedOperationException();
		resourcePermissionsProblems.clear();
		assignedResourcePermissions.clear();
		// Each name is resolved through the permissions metadata, and unknown ones become
		// dependency problems instead of failing; for example [a, x] with only a known gives one
		// permission and one problem for x.
		for (String sPermName : resourcePermissions) {
			if (spm.hasResourcePermission(sPermName))
				assignedResourcePermissions.add(spm.getResourcePermission(sPermName));
			else
				resourcePermissionsProblems.add(Problem.of("resourcePermissions", Reason.dependency, sPermName));
		}
	}

	public void setCategoryPermissions(Collection<String> categoryPermissions)
	{		
		if (original != null)
			throw new UnsupportedOperationException();
		categoryPermissionsProblems.clear();
		assignedCategoryPermissions.clear();
		for (String sPermName : categoryPermissions) {			
			if (spm.hasCategoryPermission(sPermName))
				assignedCategoryPermissions.add(spm.getCategoryPermission(sPermName));
			else
				categoryPermissionsProblems.add(Problem.of("categoryPermissions", Reason.dependency, sPermName));
		}
	}

	public void setRoles(Collection<String> roles)
	{
		// Diffs the wanted roles against the current ones: current {A, B} and wanted {B, C} give
		// setNew {C} and setDiscard {A}, while B keeps its permissions.
		Set<String> setNew = new HashSet<String>(roles);
		Set<String> setDiscard = new HashSet<String>(this.roles.keySet());
		setNew.removeAll(this.roles.keySet());
		setDiscard.removeAll(roles);

		// New roles start with the names of the category permissions assigned at this moment.
		List<String> perm = new ArrayList<String>();
		for (IFMEPermission permission : assignedCategoryPermissions) {
			perm.add(permission.getName());
		}

		for (String sRemoval : setDiscard)
			this.roles.remove(sRemoval);

		for (String sNew : setNew)
			this.roles.put(sNew, RolePermissions.wrap(adapter, sNew, perm));

		// Discarded roles are also cleared on the wrapped category with an empty list; with no
		// category yet, they are only dropped from the map.
		if (original != null) {
			for (String sRemoval : setDiscard)
				original.setAssignedPermissions(Collections.singletonList(sRemoval), Arrays.asList(new String[0]));
		}
	}

	/**
	 * Creates the category on the server if it does not exist yet, and attaches the role
	 * listeners to the roles collected so far.
	 *
	 * @return The underlying category.
	 */
	public IFMECategory acquireIFMECategory()
	{
		// Creates the category only once; later calls return the same category without creating
		// another.
		if (original == null) {
            original = security.createCategory(name, displayName, assignedCategoryPermissions,  assignedResourcePermissions);
			adapter = new RolePermissionsListener();
			// Roles collected before creation were wrapped with a null listener, so each one is
			// given the new listener here.
			for (RolePermissions rp : roles.values())
				rp.inject(adapter);
		}
		return original;
	}

	public boolean removeRole(String sRole)
	{
		// The result reports whether the role was in the map, but the empty assignment is sent to
		// the wrapped category either way.
		boolean b = roles.containsKey(sRole);
		roles.remove(sRole);
		if (original != null)
			original.setAssignedPermissions(Collections.singletonList(sRole), Arrays.asList(new String[0]));
		return b;
	}

	public void addRoles(Collection<String> vsRoles)
	{
		// Roles already present are skipped, so their permissions stay as they are; new ones get
		// the current category permission names.
		Set<String> setNew = new HashSet<String>(vsRoles);
		setNew.removeAll(roles.keySet());
		List<String> perm = new ArrayList<String>();
		for (IFMEPermission permission : assignedCategoryPermissions) {
			perm.add(permission.getName());
		}

		for (String sNew : setNew)
			roles.put(sNew, RolePermissions.wrap(adapter, sNew, perm));
	}

	public void setRolePermissions(String sRole, Collection<String> vsPermissions)
	{
		// An existing role has its permissions replaced through its wrapper; an unknown role is
		// added with the given permissions.
		if (roles.containsKey(sRole))
			roles.get(sRole).setPermissions(vsPermissions);
		else
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
	}

	@ApiModelProperty(value = "The permissions per role for assigned for this security category", required = true)
	public void setRolePermissions(RolePermissions role)
	{
		// When the role is unknown, the passed object itself is stored after the listener is
		// injected, so later edits to it go through this category's listener.
		if (roles.containsKey(role.getName()))
			roles.get(role.getName()).setPermissions(role.getPermissions());
		else {
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}

	public void addRolePermissions(String sRole, Collection<String> vsPermissions)
	{
		if (roles.containsKey(sRole))
			roles.get(sRole).addPermissions(vsPermissions);
		else
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
	}

	public void addRolePermissions(RolePermissions role)
	{
		if (roles.containsKey(role.getName()))
			roles.get(role.getName()).addPermissions(role.getPermissions());
		else {
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}

	public boolean removeRolePermission(String sRole, String sPermission)
	{
		// Returns false for an unknown role without contacting the category; otherwise the
		// wrapper's own result is returned.
		if (roles.containsKey(sRole))
			return roles.get(sRole).removePermission(sPermission);
		return false;
	}

	public RolePermissions getRolePermissions(String sRole)
	{
		return roles.get(sRole);
	}

	@Override
	public void validate(List<Problem> problems)
	{
		// A missing-permissions problem is added only when there are no dependency problems, so a
		// list made only of unknown names is reported as dependency problems, not as required.
		if (assignedCategoryPermissions.isEmpty() && categoryPermissionsProblems.isEmpty())
			problems.add(Problem.of("categoryPermissions", Reason.required));
		if (assignedResourcePermissions.isEmpty() && resourcePermissionsProblems.isEmpty())
			problems.add(Problem.of("resourcePermissions", Reason.required));
		problems.addAll(categoryPermissionsProblems);
		problems.addAll(resourcePermissionsProblems);
		if (getName() == null || getName().isEmpty())
			problems.add(Problem.of("name", Reason.required));
	}
}
