/*
 * Wraps a server application resource as a request bean and keeps a map of per-role
 * RolePermissions in step with it. Every RolePermissions in the map is bound to the shared
 * adapter, so a change made through the bean methods updates the local list and then writes that
 * role's permission list back to the wrapped resource. Scalar fields pass straight through to the
 * wrapped resource, and validate adds one problem to the caller's list for each missing required
 * field.
 */
package COM.elrolix.webservices.fmerest.legacy.request.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Resource implements IBeanValidator {

	private IFMEApplicationResource original;

	/**
	 * Maps role name to its permissions. Hashtable rejects null keys, so a null role name passed
	 * to a lookup or put here throws NullPointerException.
	 */
	private final Map<String,RolePermissions> roles = new Hashtable<String,RolePermissions>();

	/**
	 * Listener given to each RolePermissions in the map; it turns every local change into a
	 * setAssignedPermissions call on the wrapped resource for that single role.
	 */
	private final RolePermissions.IListener adapter = new RolePermissions.IListener() {

		@Override
		public void applyBackwardsRole(String sRole) {
			original.setAssignedPermissions(Collections.singletonList(sRole),null);
		}

		@Override
		public void setPermissions(String sRole, Collection<String> permissions) {
			original.setAssignedPermissions(Collections.singletonList(sRole),new ArrayList<String>(permissions));
		}

		@Override
		public void replacePermissions(String sRole, Collection<String> permissions) {
			// Keeping only current entries that are also in the new list, then adding the new
			// list, leaves exactly the new permissions without duplicates: current [a,b] and new
			// [b,c] give {b,c}.
			final Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.retainAll(permissions);
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole),new ArrayList<String>(newPerms));
		}

		@Override
		public void addPermissions(String sRole, Collection<String> permissions) {
			// Merging through a set drops permissions that are already assigned and does not keep
			// list order.
			final Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole),new ArrayList<String>(newPerms));
		}

		@Override
		public void removePermission(String sRole, String sPermission) {
			final List<String> newPerms = new ArrayList<String>(original.getAssignedPermissions(sRole));
			newPerms.remove(sPermission);
			original.setAssignedPermissions(Collections.singletonList(sRole),newPerms);
		}
	};

	/**
	 * Wrapping a role with a non-null list calls replacePermissions, which writes that same list
	 * straight back; a null list from the server puts the role in the no-list mode instead.
	 */
	private Resource( IFMEApplicationResource original) {
		super();
		this.original = original;

		// The adapter reads the original field, so that field must be assigned before this loop
		// fires the first callback.
		for (String sRole : original.getAssignedUserRoles()) {
			this.roles.put(sRole, RolePermissions.wrap(adapter, sRole, original.getAssignedPermissions(sRole)));
		}
	}

	static public Resource create(IFMESecurityManager security) {
		return new Resource(security.createApplicationResource(null, null, null, null));
	}

	static public Resource create(IFMESecurityManager security, String sCategory) {
		return new Resource(security.createApplicationResource(null, null, null, sCategory));
	}

	static public Resource wrap(IFMESecurityManager security, IFMEApplicationResource original) {
		return original==null?null:new Resource(original);
	}

	/**
	 * Returns null for a null resource. Otherwise it first mirrors the resource's existing roles,
	 * then blanks the client ID and display name and empties the assigned roles.
	 */
	static public Resource clear(IFMESecurityManager security, IFMEApplicationResource original) {
		if (original == null) { return null; }
		Resource resource = new Resource(original);
		resource.clear();
		return resource;
	}

	private void clear() {
		original.setClientID(""); //$NON-NLS-1$
		original.setDisplayName(""); //$NON-NLS-1$
		original.setAssignedUserRoles(Arrays.asList(new String[0]));
	}

	public String getID() {
		// String concatenation turns a null part into "null": category "Ops" and name "run" give
		// "Ops/run", and a null category gives "null/run".
		return original.getCategory()+'/'+original.getName();
	}

	public String getName() {
		return original.getName();
	}

	public void setName(String name) {
		original.setName(name);
	}

	public String getClientID() {
		return original.getClientID();
	}

	public void setClientID(String clientID) {
		original.setClientID(clientID);
	}

	public String getDisplayName() {
		return original.getDisplayName();
	}

	public void setDisplayName(String displayName) {
		original.setDisplayName(displayName);
	}

	public String getCategory() {
		return original.getCategory();
	}

	public void setCategory(String category) {
		original.setCategory(category);
	}

	/**
	 * Returns the live key view of the map, so removing a key through it also removes that role.
	 */
	@Wrapped(child="role", dialect=SyntaxDialect.CollectionWrapped)
	public Collection<String> getRoles() {
		return roles.keySet();
	}

	/**
	 * Diffs the request against the map. With current {a,b} and request [b,c], role a is dropped
	 * and gets an empty list on the server, c is added with no list and starts in the no-list
	 * mode, and b keeps its permissions.
	 */
	public void setRoles(Collection<String> roles) {
		final Set<String> setNew = new HashSet<String>(roles);
		final Set<String> setDiscard = new HashSet<String>(this.roles.keySet());
		setNew.removeAll(this.roles.keySet());
		setDiscard.removeAll(roles);

		for (String sRemoval : setDiscard) {
			this.roles.remove(sRemoval);
		}

		for (String sNew : setNew) {
			this.roles.put(sNew, RolePermissions.wrap(adapter,sNew));
		}

		if (original != null) {
			// assign an empty permission list to each discarded role
			for (String sRemoval : setDiscard) {
				original.setAssignedPermissions(Collections.singletonList(sRemoval), Arrays.asList(new String[0]));
			}
		}
	}

	/**
	 * Returns whether the role was in the map, but writes an empty permission list to the server
	 * even when it was not.
	 */
	public boolean removeRole(String sRole) {
		final boolean b = roles.containsKey(sRole);
		roles.remove(sRole);

		if (original != null) {
			// assign an empty permission list to the removed role
			original.setAssignedPermissions(Collections.singletonList(sRole), Arrays.asList(new String[0]));
		}
		return b;
	}

	public void addRoles(Collection<String> vsRoles) {
		final Set<String> setNew = new HashSet<String>(vsRoles);
		setNew.removeAll(this.roles.keySet());

		for (String sNew : setNew) {
			this.roles.put(sNew,RolePermissions.wrap(adapter,sNew));
		}
	}

	public void setRolePermissions(String sRole, Collection<String> vsPermissions) {
		if (roles.containsKey(sRole)) {
			roles.get(sRole).setPermissions(vsPermissions);
		}
		else {
			roles.put(sRole, RolePermissions.wrap(adapter,sRole,vsPermissions));
		}
	}

	/**
	 * An existing entry takes only the passed role's permissions. An unknown role is bound to this
	 * adapter and then stored; inject throws IllegalStateException if that role already has a
	 * listener.
	 */
	public void setRolePermissions(RolePermissions role) {
		if (roles.containsKey(role.getName())) {
			roles.get(role.getName()).setPermissions(role.getPermissions());
		}
		else {
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}

	/**
	 * For an existing role, the local list appends the entries as given while the adapter writes a
	 * merged set. A null collection changes nothing there.
	 */
	public void addRolePermissions(String sRole, Collection<String> vsPermissions) {
		if (roles.containsKey(sRole)) {
			roles.get(sRole).addPermissions(vsPermissions);
		}
		else {
			roles.put(sRole, RolePermissions.wrap(adapter,sRole,vsPermissions));
		}
	}

	public void addRolePermissions(RolePermissions role) {
		if (roles.containsKey(role.getName())) {
			roles.get(role.getName()).addPermissions(role.getPermissions());
		}
		else {
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}

	public boolean removeRolePermission(String sRole, String sPermission) {
		if (roles.containsKey(sRole)) {
			return roles.get(sRole).removePermission(sPermission);
		}
		return false;
	}

	public RolePermissions getRolePermissions(String sRole) {
		return roles.get(sRole);
	}

	public IFMEApplicationResource getOriginal() {
		return original;
	}

	/**
	 * Reads only the wrapped resource, not the local role map. Each null or empty name, display
	 * name, client ID, category or assigned-role list adds one Problem with Reason.missing, so
	 * five blank fields yield five problems.
	 */
	@Override
	public void validate(List<Problem> problems)
	{
		if(original.getName() == null || original.getName().isEmpty())
		{
			problems.add(Problem.of("name", Reason.missing));   //$NON-NLS-1$
		}

		if(original.getDisplayName() == null || original.getDisplayName().isEmpty())
		{
			problems.add(Problem.of("displayName", Reason.missing));    //$NON-NLS-1$
		}

		if(original.getClientID() == null || original.getClientID().isEmpty())
		{
			problems.add(Problem.of("clientID", Reason.missing));       //$NON-NLS-1$
		}

		if(original.getCategory() == null || original.getCategory().isEmpty())
		{
			problems.add(Problem.of("category", Reason.missing));     //$NON-NLS-1$
		}

		if(original.getAssignedUserRoles() == null || original.getAssignedUserRoles().isEmpty())
		{
			problems.add(Problem.of("roles", Reason.missing));      //$NON-NLS-1$
		}
	}
}
