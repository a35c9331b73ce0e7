/*
 * Wraps a server IFMEApplicationResource as a marshalable REST bean and passes the scalar getters
 * and setters straight through to it. Role permissions are held in a local map with one
 * RolePermissions wrapper per role. Every wrapper is bound to the shared adapter listener, which
 * turns per-role changes into setAssignedPermissions calls on the wrapped object. Instances come
 * only from the static factories, which fill the map from the wrapped object's assigned roles.
 * validate reads the wrapped object directly rather than the map, so it judges what that object
 * reports.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;
import COM.elrolix.webservices.fmerest.v3.resources.security.beans.collections.RolePermissions;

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
  /**
   * The wrapped resource. Every property accessor and the adapter read and write through it, and
   * in this class it is assigned only in the constructor.
   */
  private IFMEApplicationResource               original;
  /**
   * Maps each role name to its permission wrapper. Hashtable rejects null keys and values, so a
   * null role name passed to put, get or containsKey throws NullPointerException. getRoles and
   * getRolePermissions() return live views of this map.
   */
  private final Map<String, RolePermissions>    roles   = new Hashtable<String, RolePermissions>();
  /**
   * Shared callback for every wrapper in roles. Each handler addresses one role by passing a
   * one-element role list to setAssignedPermissions on the wrapped object.
   */
  private final RolePermissions.IListener       adapter = new RolePermissions.IListener()
                                                        {

                                                          @Override
                                                          public
                                                              void
                                                              applyBackwardsRole(String sRole)
                                                          {
                                                            // Sends the role with a null permission list; how
                                                            // null is treated is left to setAssignedPermissions.
                                                            original.setAssignedPermissions(Collections
                                                                .singletonList(sRole), null);
                                                          }

                                                          @Override
                                                          public
                                                              void
                                                              setPermissions(
                                                                             String sRole,
                                                                             Collection<String> permissions)
                                                          {
                                                            // The collection is cast to List, so a caller that
                                                            // hands in some other Collection gets a
                                                            // ClassCastException here.
                                                            original.setAssignedPermissions(Collections
                                                                      .singletonList(sRole),
                                                                                            (List<String>) permissions);
                                                          }

                                                          @Override
                                                          public
                                                              void
                                                              replacePermissions(
                                                                                 String sRole,
                                                                                 Collection<String> permissions)
                                                          {
                                                            // Starts from the role's current permissions.
                                                            // retainAll drops any that are not in the new
                                                            // collection, and addAll adds the rest, so the
                                                            // stored set equals the given permissions without
                                                            // duplicates. For example, current {read, write} and
                                                            // given {write, run} give {write}, then {write,
                                                            // run}.
                                                            Set<String> newPerms = new HashSet<String>(
                                                                                                       original
                                                                                                           .getAssignedPermissions(sRole));
                                                            newPerms.retainAll(permissions);
                                                            newPerms
                                                                .addAll(permissions);
                                                            // The set is copied into an ArrayList because
                                                            // setAssignedPermissions takes a List. The order of
                                                            // the HashSet is not preserved.
                                                            original
                                                                .setAssignedPermissions(Collections
                                                                      .singletonList(sRole),
                                                                                        new ArrayList<String>(
                                                                                                              newPerms));
                                                          }

                                                          @Override
                                                          public
                                                              void
                                                              addPermissions(
                                                                             String sRole,
                                                                             Collection<String> permissions)
                                                          {
                                                            // Takes the union of current and added permissions,
                                                            // and the HashSet drops repeats. For example,
                                                            // current {read} plus {read, run} stores {read,
                                                            // run}.
                                                            Set<String> newPerms = new HashSet<String>(
                                                                                                       original
                                                                                                           .getAssignedPermissions(sRole));
                                                            newPerms
                                                                .addAll(permissions);
                                                            original
                                                                .setAssignedPermissions(Collections
                                                                      .singletonList(sRole),
                                                                                        new ArrayList<String>(
                                                                                                              newPerms));
                                                          }

                                                          @Override
                                                          public
                                                              void
                                                              removePermission(
                                                                               String sRole,
                                                                               String sPermission)
                                                          {
                                                            // List.remove(Object) drops only the first match and
                                                            // leaves the list unchanged if the permission is
                                                            // absent. The full list is written back either way.
                                                            List<String> newPerms = new ArrayList<String>(
                                                                                                          original
                                                                                                              .getAssignedPermissions(sRole));
                                                            newPerms
                                                                .remove(sPermission);
                                                            original
                                                                .setAssignedPermissions(Collections
                                                                      .singletonList(sRole),
                                                                                        newPerms);
                                                          }
                                                        };

  /**
   * Private, so instances come only through create, wrap and clear. Seeds roles with one wrapper
   * per assigned user role, each filled from getAssignedPermissions for that role. A null original
   * throws here.
   */
  private
      Resource(IFMEApplicationResource original)
  {
    this.original = original;

    for (String sRole : original.getAssignedUserRoles())
      roles.put(sRole,
                RolePermissions.wrap(adapter, sRole, original
                    .getAssignedPermissions(sRole)));
  }

  /**
   * Asks the connection for a new application resource with all four arguments null, then wraps
   * it.
   */
  public static
      Resource
      create(CoreConnection security)
  {
    return new Resource(security.createApplicationResource(null, null, null,
                                                           null));
  }

  /**
   * Same as create(security), except that sCategory is passed as the fourth argument.
   */
  public static
      Resource
      create(CoreConnection security,
             String sCategory)
  {
    return new Resource(security.createApplicationResource(null, null, null,
                                                           sCategory));
  }

  /**
   * Returns null for a null original instead of reaching the constructor, which would throw on it.
   * FilteredResourceList.form depends on this for null elements.
   */
  public static
      Resource
      wrap(CoreConnection security,
           IFMEApplicationResource original)
  {
    return (original == null) ? null : new Resource(original);
  }

  /**
   * Wraps a non-null original and then blanks it through the private clear. The returned bean and
   * the wrapped object both start with no roles.
   */
  public static
      Resource
      clear(IFMESecurityManager security,
            IFMEApplicationResource original)
  {
    if (original == null)
      return null;

    Resource resource = new Resource(original);
    resource.clear();
    return resource;
  }

  /**
   * Empties the client ID, display name and assigned user role list on the wrapped object and
   * drops every local wrapper. Name, category and owner keep their values.
   */
  private
      void
      clear()
  {
    original.setClientID("");
    original.setDisplayName("");
    original.setAssignedUserRoles(Arrays.asList(new String[0]));
    roles.clear();
  }

  /**
   * The scalar properties below read and write the wrapped object directly and keep no local copy,
   * so a change shows at once through getOriginal.
   */
  @ApiModelProperty(value = "Unique name of the resource", required = true)
  public
      String
      getName()
  {
    return original.getName();
  }

  public
      void
      setName(String name)
  {
    original.setName(name);
  }

  @ApiModelProperty(value = "Unique name for the resource (used internally, for connecting to FME Server)", required = true)
  public
      String
      getClientID()
  {
    return original.getClientID();
  }

  public
      void
      setClientID(String clientID)
  {
    original.setClientID(clientID);
  }

  @ApiModelProperty(value = "A friendly name for the resource", required = true)
  public
      String
      getDisplayName()
  {
    return original.getDisplayName();
  }

  public
      void
      setDisplayName(String displayName)
  {
    original.setDisplayName(displayName);
  }

  @ApiModelProperty(value = "The category to which the resource belongs", required = true)
  public
      String
      getCategory()
  {
    return original.getCategory();
  }

  public
      void
      setCategory(String category)
  {
    original.setCategory(category);
  }

  @ApiModelProperty(value = "The owner of the resource", required = true)
  public
      String
      getOwner()
  {
    return original.getOwner();
  }

  public
      void
      setOwner(String owner)
  {
    original.setOwner(owner);
  }

  @Hide(detail = DetailLevel.low)
  @Wrapped(child = "role", dialect = SyntaxDialect.CollectionWrapped)
  @ApiModelProperty(value = "The roles assigned to this security resource", required = true)
  public
      Collection<String>
      getRoles()
  {
    // Live key set of roles: it changes as roles are added or removed, and removing a name from it
    // also removes that role's wrapper.
    return roles.keySet();
  }

  /**
   * Makes the local role set match the given collection. A null collection throws
   * NullPointerException when the HashSet is built.
   */
  public
      void
      setRoles(Collection<String> roles)
  {
    // setNew ends with names not yet held, and setDiscard ends with names held but not given. For
    // example, held {A, B} and given {B, C} give setNew {C} and setDiscard {A}, while B keeps its
    // wrapper and permissions.
    Set<String> setNew = new HashSet<String>(roles);
    Set<String> setDiscard = new HashSet<String>(this.roles.keySet());
    setNew.removeAll(this.roles.keySet());
    setDiscard.removeAll(roles);

    for (String sRemoval : setDiscard)
      this.roles.remove(sRemoval);

    // New roles get a wrapper built from the name alone, bound to adapter.
    for (String sNew : setNew)
      this.roles.put(sNew, RolePermissions.wrap(adapter, sNew));

    // Removing map entries does not touch the wrapped object, so this step sets each discarded
    // role's permissions there to an empty list.
    if (original != null)
      for (String sRemoval : setDiscard)
        original.setAssignedPermissions(Collections.singletonList(sRemoval),
                                        Arrays.asList(new String[0]));
  }

  /**
   * Returns whether the role was held. Its permissions on the wrapped object are cleared either
   * way, even for a role this bean never held.
   */
  public
      boolean
      removeRole(String sRole)
  {
    boolean b = roles.containsKey(sRole);
    roles.remove(sRole);

    if (original != null)
      original.setAssignedPermissions(Collections.singletonList(sRole),
                                      Arrays.asList(new String[0]));

    return b;
  }

  /**
   * Adds wrappers only for names not already held and never removes any, so existing permissions
   * survive. For example, held {A} and given {A, B} adds only B. This method makes no direct call
   * on the wrapped object.
   */
  public
      void
      addRoles(Collection<String> vsRoles)
  {
    Set<String> setNew = new HashSet<String>(vsRoles);
    setNew.removeAll(roles.keySet());
    for (String sNew : setNew)
      roles.put(sNew, RolePermissions.wrap(adapter, sNew));
  }

  public
      void
      setRolePermissions(String sRole,
                         Collection<String> vsPermissions)
  {
    // A known role has its wrapper's permissions replaced, and an unknown role gets a new wrapper
    // built from the given permissions.
    if (roles.containsKey(sRole))
      roles.get(sRole).setPermissions(vsPermissions);
    else
      roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
  }

  /**
   * For an unknown role, the caller's object itself is stored once inject binds it to adapter, not
   * a copy. For a known role, only its permissions are copied into the existing wrapper, and the
   * passed object is not kept.
   */
  public
      void
      setRolePermissions(RolePermissions role)
  {
    if (roles.containsKey(role.getName()))
      roles.get(role.getName()).setPermissions(role.getPermissions());
    else
    {
      role.inject(adapter);
      roles.put(role.getName(), role);
    }
  }

  /**
   * Merges into a known role's wrapper, while an unknown role gets a new wrapper built from the
   * given permissions.
   */
  public
      void
      addRolePermissions(String sRole,
                         Collection<String> vsPermissions)
  {
    if (roles.containsKey(sRole))
      roles.get(sRole).addPermissions(vsPermissions);
    else
      roles.put(sRole, RolePermissions.wrap(adapter, sRole, vsPermissions));
  }

  /**
   * Works like setRolePermissions(RolePermissions), but it merges into a known role instead of
   * replacing its permissions.
   */
  public
      void
      addRolePermissions(RolePermissions role)
  {
    if (roles.containsKey(role.getName()))
      roles.get(role.getName()).addPermissions(role.getPermissions());
    else
    {
      role.inject(adapter);
      roles.put(role.getName(), role);
    }
  }

  /**
   * Returns false for an unknown role without touching the wrapped object; otherwise it returns
   * the wrapper's own result.
   */
  public
      boolean
      removeRolePermission(String sRole,
                           String sPermission)
  {
    if (roles.containsKey(sRole))
      return roles.get(sRole).removePermission(sPermission);
    else
      return false;
  }

  /**
   * Null when the role is not held.
   */
  public
      RolePermissions
      getRolePermissions(String sRole)
  {
    return roles.get(sRole);
  }

  @ApiModelProperty(value = "The permissions per role assigned for this resource", required = true)
  public
      Collection<RolePermissions>
      getRolePermissions()
  {
    return roles.values();
  }

  /**
   * Applies each entry through setRolePermissions(RolePermissions), so roles missing from the
   * collection are kept, not removed. A null collection throws NullPointerException.
   */
  public
      void
      setRolePermissions(Collection<RolePermissions> permissions)
  {
    for (RolePermissions rolePermission : permissions)
      setRolePermissions(rolePermission);
  }

  /**
   * Hidden from marshalling. Hands out the wrapped object itself, so edits made to it show through
   * this bean's scalar getters.
   */
  @Hide
  public
      IFMEApplicationResource
      getOriginal()
  {
    return original;
  }

  @Override
  public
      void
      validate(List<Problem> problems)
  {
    // Adds one Problem per field that is null or empty and does not stop at the first. Roles are
    // judged from the wrapped object's assigned user roles, not from the local map, so a role
    // counts only if the wrapped object reports it.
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
