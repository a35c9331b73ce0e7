/*
 * Wraps an application resource so the REST layer can read and edit it, with name, client ID,
 * display name and category read and written straight through to the wrapped
 * IFMEApplicationResource. Roles are held in a local map of RolePermissions objects whose listener
 * turns role-level edits into setAssignedPermissions calls on that same object. The factories
 * either obtain a fresh resource from the CoreConnection, wrap an existing one, or wrap one and
 * reset it. The constructor reads the assigned roles, so it needs a non-null resource; wrap and
 * clear return null instead of calling it with null.
 */
package COM.elrolix.webservices.fmerest.v2.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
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

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Marshal(name = "resource")
public class Resource implements IBeanValidator
{
	// Fields:
	//

	private IFMEApplicationResource original;
	/**
	 * Maps each role name to its permission wrapper and is filled from the resource's assigned
	 * roles at construction; as a Hashtable it rejects null names.
	 */
	private final Map<String, RolePermissions> roles = new Hashtable<String, RolePermissions>();
	/**
	 * Built together with the instance because a resource is wrapped from construction on; it
	 * reads original each time it is called.
	 */
	private final RolePermissions.IListener adapter = new RolePermissions.IListener()
	{
		@Override
		public void applyBackwardsRole(String sRole)
		{
			original.setAssignedPermissions(Collections.singletonList(sRole), null);
		}

		@Override
        public void setPermissions(String sRole, Collection<String> permissions) {
            // The collection is cast to List, so anything else throws ClassCastException.
            original.setAssignedPermissions(Collections.singletonList(sRole), (List<String>) permissions);
        }

		@Override
		public void replacePermissions(String sRole, Collection<String> permissions)
		{
			// Keeps the distinct incoming names; for example current {read, write} with incoming
			// [write, run] gives {write, run}, and an empty result is sent as an empty list, not
			// as null.
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.retainAll(permissions);
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<String>(newPerms));
		}

		@Override
		public void addPermissions(String sRole, Collection<String> permissions)
		{
			// Union with the current assignments; duplicates collapse in the set.
			Set<String> newPerms = new HashSet<String>(original.getAssignedPermissions(sRole));
			newPerms.addAll(permissions);
			original.setAssignedPermissions(Collections.singletonList(sRole), new ArrayList<String>(newPerms));
		}

		@Override
		public void removePermission(String sRole, String sPermission)
		{
			List<String> newPerms = new ArrayList<String>(original.getAssignedPermissions(sRole));
			newPerms.remove(sPermission);
			original.setAssignedPermissions(Collections.singletonList(sRole), newPerms);
		}
	};


	// Factories:
	//

	private Resource(IFMEApplicationResource original)
	{
		this.original = original;
		for (String sRole : original.getAssignedUserRoles())
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, original.getAssignedPermissions(sRole)));
	}

	public static Resource create(CoreConnection security)
	{
		// Both create overloads pass null for every field except, in the second one, the category.
		return new Resource(security.createApplicationResource(null, null, null, null));
	}

	public static Resource create(CoreConnection security, String sCategory)
	{
		return new Resource(security.createApplicationResource(null, null, null, sCategory));
	}

	public static Resource wrap(CoreConnection security, IFMEApplicationResource original)
	{
		return original == null ? null : new Resource(original);
	}

	public static Resource clear(IFMESecurityManager security, IFMEApplicationResource original)
	{
		if (original == null)
			return null;
		// Wraps the resource first so the role map is filled, then clear empties both the map and
		// the resource's fields.
		Resource resource = new Resource(original);
		resource.clear();
		return resource;
	}

	private void clear()
	{
		// Name and category are kept; the client ID and display name become empty strings, and all
		// user roles are dropped.
		original.setClientID("");
		original.setDisplayName("");
		original.setAssignedUserRoles(Arrays.asList(new String[0]));
		roles.clear();
	}


	// Accessors:
	//

	@ApiModelProperty(value = "Unique name for the resource", required = true)
	public String getName()
	{
		return original.getName();
	}

	public void setName(String name)
	{
		original.setName(name);
	}

	@ApiModelProperty(value = "Unique name for the resource (used internally, for connecting to FME Server)", required = true)
	public String getClientID()
	{
		return original.getClientID();
	}

	public void setClientID(String clientID)
	{
		original.setClientID(clientID);
	}

	@ApiModelProperty(value = "A friendly name for the resource", required = true)
	public String getDisplayName()
	{
		return original.getDisplayName();
	}

	public void setDisplayName(String displayName)
	{
		original.setDisplayName(displayName);
	}

	@ApiModelProperty(value = "The category to which the resource belongs", required = true)
	public String getCategory()
	{
		return original.getCategory();
	}

	public void setCategory(String category)
	{
		original.setCategory(category);
	}

	@Hide(detail = DetailLevel.low)
	@Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "The set of roles assigned to this security resource", required = true)
	public Collection<String> getRoles()
	{
		return roles.keySet();
	}

	public void setRoles(Collection<String> roles)
	{
		// Same diff as in the category bean: current {A, B} and wanted {B, C} discard A and add C,
		// but here new roles start with no permissions.
		Set<String> setNew = new HashSet<String>(roles);
		Set<String> setDiscard = new HashSet<String>(this.roles.keySet());
		setNew.removeAll(this.roles.keySet());
		setDiscard.removeAll(roles);

		for (String sRemoval : setDiscard)
			this.roles.remove(sRemoval);

		for (String sNew : setNew)
			this.roles.put(sNew, RolePermissions.wrap(adapter, sNew));

		if (original != null)
		{
			// Removed roles are cleared on the resource by sending an empty permission list.
			for (String sRemoval : setDiscard)
				original.setAssignedPermissions(Collections.singletonList(sRemoval), Arrays.asList(new String[0]));
		}
	}

	public boolean removeRole(String sRole)
	{
		// Reports whether the role was in the map; the clearing call is made even when it was not.
		boolean b = roles.containsKey(sRole);
		roles.remove(sRole);
		if (original != null)
			original.setAssignedPermissions(Collections.singletonList(sRole), Arrays.asList(new String[0]));
		return b;
	}

	public void addRoles(Collection<String> vsRoles)
	{
		Set<String> setNew = new HashSet<String>(vsRoles);
		setNew.removeAll(roles.keySet());

		for (String sNew : setNew)
			roles.put(sNew, RolePermissions.wrap(adapter, sNew));
	}

	public void setRolePermissions(String sRole, Collection<String> vsPermissions)
	{
		if (roles.containsKey(sRole))
			roles.get(sRole).setPermissions(vsPermissions);
		else
			roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
	}

	@ApiModelProperty(value = "The permissions per role for assigned for this resource", required = true)
	public void setRolePermissions(RolePermissions role)
	{
		// An unknown role object is stored as is after the listener is injected, so later edits to
		// it reach this resource.
		if (roles.containsKey(role.getName()))
			roles.get(role.getName()).setPermissions(role.getPermissions());
		else
		{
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
		else
		{
			role.inject(adapter);
			roles.put(role.getName(), role);
		}
	}

	public boolean removeRolePermission(String sRole, String sPermission)
	{
		// Unknown roles give false without touching the resource.
		if (roles.containsKey(sRole))
			return roles.get(sRole).removePermission(sPermission);
		return false;
	}

	public RolePermissions getRolePermissions(String sRole)
	{
		return roles.get(sRole);
	}

	@Hide
	public IFMEApplicationResource getOriginal()
	{
		return original;
	}


	// Maintenance:
	//

	@Override
	public void validate(List<Problem> problems)
	{
		// Each required field is read from the wrapped resource; roles are checked against its
		// assigned user roles, not against the local map returned by getRoles.
		if (original.getName() == null || original.getName().isEmpty())
			problems.add(Problem.of("name", Reason.required));
		if (original.getDisplayName() == null || original.getDisplayName().isEmpty())
			problems.add(Problem.of("displayName", Reason.required));
		if (original.getClientID() == null || original.getClientID().isEmpty())
			problems.add(Problem.of("clientID", Reason.required));
		if (original.getCategory() == null || original.getCategory().isEmpty())
			problems.add(Problem.of("category", Reason.required));
		if (original.getAssignedUserRoles() == null || original.getAssignedUserRoles().isEmpty())
			problems.add(Problem.of("roles", Reason.required));
	}
}
