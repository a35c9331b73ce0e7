/*
 * Reads and changes category-level permissions for user roles through PermissionDao. Each
 * role-scoped method first checks that the role exists, then resolves the category name to its ID.
 * Grant, replace and single-permission revoke also resolve every permission name to its ID,
 * throwing FMEServerException NOT_FOUND on the first unknown name. Only after all of these lookups
 * succeed does any grant or revoke reach the DAO. ensureCategoryExists is public so that
 * ItemPermissionService can validate categories the same way.
 */
package COM.elrolix.fmeserver.services.permissions;

import static COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType.NOT_FOUND;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.permissions.PermissionDao;
import COM.elrolix.fmeserver.services.roles.UserRoleService;
import COM.elrolix.utility.MessageLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
@TransactionalWithCheckedExceptions
public class CategoryPermissionService {

    private final PermissionDao permissionDao_;
    private final UserRoleService roleService_;
    private final MessageLogger logger_;

    public CategoryPermissionService(PermissionDao permissionDao, UserRoleService roleService, MessageLogger logger) {
        this.permissionDao_ = permissionDao;
        this.roleService_ = roleService;
        this.logger_ = logger;
    }

    /**
     * Get available permissions
     */
    public List<CategoryPermission> getAvailable() {

        // Lists every category with the permission names it supports, whether or not any role
        // holds them; no role is involved.
        return permissionDao_.getAvailableCategoryPermissions().stream()
                .map(permission -> CategoryPermission.fromJdbc(permission)).collect(Collectors.toList());

    }

    /**
     * Get all category permissions for a role
     */
    public List<CategoryPermission> getForRole(UUID roleID) throws FMEServerException {

        // Throws before the query when the role is missing, rather than returning an empty list
        // that would look like a role with no grants.
        roleService_.ensureUserRoleExists(roleID);

        return permissionDao_.getGrantedCategoryPermissionsByRoleID(roleID).stream()
                .map(permission -> CategoryPermission.fromJdbc(permission)).collect(Collectors.toList());
    }

    /**
     * Get category permission for a role/category
     */
    public CategoryPermission getForRole(UUID roleID, String category) throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        long categoryID = ensureCategoryExists(category);

        List<String> permissions = permissionDao_.getGrantedCategoryPermissionsByCategoryAndRoleID(roleID, categoryID);

        // The category field echoes the caller's string; only the permission list comes from the
        // DAO.
        return new CategoryPermission(category, permissions);

    }

    /**
     * Grants permission for a role/category (add to existing permissions)
     */
    public void grantForRole(UUID roleID, String category, List<String> permissions) throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        long categoryID = ensureCategoryExists(category);
        // Runs before any write, so one bad name in the list rejects the whole request and nothing
        // is granted.
        Map<String, Long> permissionIDs = ensurePermissionsExists(category, permissions);

        grantForRole(roleID, categoryID, permissionIDs);

    }

    /**
     * Adds only the permissions the role does not already hold in this category. For example, if
     * the role has ["read"] and the map has read and write, only write is inserted. Callers must
     * validate the role and category first, because this method checks neither.
     */
    private void grantForRole(UUID roleID, long categoryID, Map<String, Long> permissionIDs) {

        // An empty map means there is nothing to add, so the query of current grants is skipped.
        if (permissionIDs.isEmpty()) {
            return;
        }

        // The granted list is fetched once before the loop and is not refreshed while rows are
        // inserted. Each map key occurs once, so no name is inserted twice in one call.
        List<String> grantedPermissions = permissionDao_.getGrantedCategoryPermissionsByCategoryAndRoleID(roleID,
                categoryID);

        for (String permission : permissionIDs.keySet()) {

            if (!grantedPermissions.contains(permission)) {
                permissionDao_.grantCategoryPermissionToRole(roleID, categoryID, permissionIDs.get(permission));
            }
        }

    }

    /**
     * Replaces granted permissions for a role/category, remove permissions absent from list
     */
    public void replaceForRole(UUID roleID, String category, List<String> permissions) throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        long categoryID = ensureCategoryExists(category);
        // Validation happens before the revoke, so a request with an unknown permission leaves the
        // existing grants untouched. An empty list passes validation, revokes everything, and then
        // grants nothing, leaving the category empty for the role.
        Map<String, Long> permissionIDs = ensurePermissionsExists(category, permissions);

        permissionDao_.revokeCategoryPermissionsForRole(roleID, categoryID);
        grantForRole(roleID, categoryID, permissionIDs);

    }

    /**
     * Remove all permissions for a role/category
     */
    public void revokeForRole(UUID roleID, String category) throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        long categoryID = ensureCategoryExists(category);

        permissionDao_.revokeCategoryPermissionsForRole(roleID, categoryID);

    }

    /**
     * Remove specific permission by role/category
     */
    public void revokeForRole(UUID roleID, String category, String permission) throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        long categoryID = ensureCategoryExists(category);
        // Checks that the name exists and belongs to this category before deleting. The DAO delete
        // is then called even if the role never held the permission.
        long permissionID = ensurePermissionExist(category, permission);

        permissionDao_.revokeCategoryPermissionForRole(roleID, categoryID, permissionID);

    }

    /**
     * Returns the numeric category ID used by every DAO write. An unknown name becomes NOT_FOUND
     * with a localized message naming the category.
     */
    public long ensureCategoryExists(String category) throws FMEServerException {

        return permissionDao_.getCategoryID(category)
                .orElseThrow(() -> new FMEServerException(NOT_FOUND,
                        logger_.getMessage(MessageConstants.kSecurityCategoryNotExist, new Object[]{category})));

    }

    private Map<String, Long> ensurePermissionsExists(String category, List<String> permissions)
            throws FMEServerException {

        // Repeated names in the input collapse to one key, so the same ID is never granted twice.
        Map<String, Long> permissionIDs = new HashMap<>();

        for (String permission : permissions) {

            long permissionID = ensurePermissionExist(category, permission);
            permissionIDs.put(permission, permissionID);
        }

        return permissionIDs;
    }

    /**
     * Uses two lookups so the two failures give different messages. First it checks that the
     * permission name exists at all; then it checks that the name is defined for the given
     * category. The value of the first lookup is discarded.
     */
    private long ensurePermissionExist(String category, String permission) throws FMEServerException {

        permissionDao_.getPermissionID(permission)
                .orElseThrow(() -> new FMEServerException(NOT_FOUND,
                        logger_.getMessage(MessageConstants.kSecurityPermissionNotExist, new Object[]{permission})));

        // The ID returned is the category-specific permission ID from getCategoryPermissionID, not
        // the global ID from the first lookup. This is the ID that grant and revoke store.
        return permissionDao_.getCategoryPermissionID(category, permission)
                .orElseThrow(() -> new FMEServerException(NOT_FOUND,
                        logger_.getMessage(MessageConstants.kSecurityPermissionNotBelongToCategory, new Object[]{permission, category})));
    }

}
