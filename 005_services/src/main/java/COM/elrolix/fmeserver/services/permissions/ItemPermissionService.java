/*
 * Manages permissions that user roles hold on individual items within a category, mirroring
 * CategoryPermissionService at item level. Each role-scoped method checks the role, then the
 * category through CategoryPermissionService. Where an item is named, it resolves that item within
 * the category, and where permissions are named, it resolves each to an item-permission ID. Only
 * then does it read or write through PermissionDao. Lookups that fail throw FMEServerException
 * NOT_FOUND before any grant or revoke runs.
 */
package COM.elrolix.fmeserver.services.permissions;

import static COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType.NOT_FOUND;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.permissions.PermissionDao;
import COM.elrolix.fmeserver.dataaccess.permissions.SecurityItemJdbc;
import COM.elrolix.fmeserver.services.roles.UserRoleService;
import COM.elrolix.utility.MessageLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
@TransactionalWithCheckedExceptions
public class ItemPermissionService {

    private final PermissionDao permissionDao_;
    private final UserRoleService roleService_;
    private final CategoryPermissionService categoryPermissionService_;
    private final MessageLogger logger_;

    public ItemPermissionService(PermissionDao permissionDao, UserRoleService roleService,
            CategoryPermissionService categoryPermissionService, MessageLogger logger) {
        this.permissionDao_ = permissionDao;
        this.roleService_ = roleService;
        this.categoryPermissionService_ = categoryPermissionService;
        this.logger_ = logger;
    }

    /**
     * Get available item permissions
     */
    public List<CategoryPermission> getAvailable() {

        return permissionDao_.getAvailableItemPermissions().stream()
                .map(permission -> CategoryPermission.fromJdbc(permission)).collect(Collectors.toList());

    }

    /**
     * Get all granted item permissions for a role, optionally filtered by category
     */
    public List<ItemPermission> getForRole(UUID roleID, String category, long limit, long offset)
            throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);

        // A null or empty category, as judged by StringUtils.isEmpty, passes a null ID so the DAO
        // query is not filtered by category. Any other name must exist or NOT_FOUND is thrown.
        Long categoryID = StringUtils.isEmpty(category) ? null
                : categoryPermissionService_.ensureCategoryExists(category);
        // Applies limit and offset to the items, not to the permissions. Each returned item then
        // costs one extra query to load its granted permission names.
        List<SecurityItemJdbc> items = permissionDao_.getGrantedItemsByRoleID(roleID, categoryID, limit, offset);

        List<ItemPermission> itemPermissions = new ArrayList<>();
        for (SecurityItemJdbc item : items) {
            List<String> permissions = permissionDao_.getGrantedItemPermissionsByRoleAndItemID(roleID,
                    item.itemID);
            itemPermissions.add(ItemPermission.toService(item, permissions));
        }

        return itemPermissions;

    }

    /**
     * Return total number of granted items, ignoring pagination
     */
    public long getTotalCountForRole(UUID roleID, String category) throws FMEServerException {
        roleService_.ensureUserRoleExists(roleID);

        // Uses the same category filter as the paged getForRole but no limit or offset, so callers
        // can pair the two for pagination totals.
        Long categoryID = StringUtils.isEmpty(category) ? null
                : categoryPermissionService_.ensureCategoryExists(category);
        return permissionDao_.getNumGrantedItemsByRoleID(roleID, categoryID);
    }

    /**
     * Get item permissions for a role/item/category
     */
    public ItemPermission getForRole(UUID roleID, String category, String item) throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        // The returned ID is not needed here; the call only ensures that an unknown category
        // reports its own error rather than an item-not-found error.
        categoryPermissionService_.ensureCategoryExists(category);

        // Loads the full item row, not just its ID, because the owner and name fields go into the
        // result.
        SecurityItemJdbc itemJdbc = permissionDao_.getItem(category, item)
                .orElseThrow(() -> new FMEServerException(NOT_FOUND,
                        logger_.getMessage(MessageConstants.kSecurityItemNotExist, new Object[]{item, category})));

        // An item that exists but has no grants for this role yields an empty permission list
        // rather than an error.
        List<String> permissions = permissionDao_.getGrantedItemPermissionsByRoleAndItemID(roleID, itemJdbc.itemID);

        return ItemPermission.toService(itemJdbc, permissions);

    }

    /**
     * Grant item permissions for a role (add to existing permissions)
     */
    public void grantForRole(UUID roleID, String category, String item, List<String> permissions)
            throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        categoryPermissionService_.ensureCategoryExists(category);
        long itemID = ensureItemExists(category, item);
        // All permission names are validated before the private grantForRole writes anything, so
        // the request is all-or-nothing at this level.
        Map<String, Long> permissionIDs = ensurePermissionsExists(category, permissions);

        grantForRole(roleID, itemID, permissionIDs);

    }

    /**
     * Inserts only permissions that are not already granted on the item for this role. Holding
     * ["run"] and asking for run and view adds just view. Role and item are assumed to have been
     * checked by the caller.
     */
    private void grantForRole(UUID roleID, long itemID, Map<String, Long> permissionIDs) {

        if (permissionIDs.isEmpty()) {
            return;
        }

        List<String> grantedPermissions = permissionDao_.getGrantedItemPermissionsByRoleAndItemID(roleID, itemID);

        for (String permission : permissionIDs.keySet()) {

            if (!grantedPermissions.contains(permission)) {
                permissionDao_.grantItemPermissionToRole(roleID, itemID, permissionIDs.get(permission));
            }
        }

    }

    /**
     * Replace granted permissions for a role/item (removes original permissions)
     */
    public void replaceForRole(UUID roleID, String category, String item, List<String> permissions)
            throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        categoryPermissionService_.ensureCategoryExists(category);
        long itemID = ensureItemExists(category, item);
        // Validates before revoking, so a bad name leaves current grants intact. An empty list
        // clears every grant on the item for this role.
        Map<String, Long> permissionIDs = ensurePermissionsExists(category, permissions);

        permissionDao_.revokeItemPermissionsForRole(roleID, itemID);
        grantForRole(roleID, itemID, permissionIDs);

    }

    /**
     * Remove all permissions for a role/item
     */
    public void revokeForRole(UUID roleID, String category, String item) throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        categoryPermissionService_.ensureCategoryExists(category);
        long itemID = ensureItemExists(category, item);

        permissionDao_.revokeItemPermissionsForRole(roleID, itemID);

    }

    /**
     * Remove specific permission by role/item
     */
    public void revokeForRole(UUID roleID, String category, String item, String permission)
            throws FMEServerException {

        roleService_.ensureUserRoleExists(roleID);
        categoryPermissionService_.ensureCategoryExists(category);
        long itemID = ensureItemExists(category, item);
        // Confirms that the permission is defined for items of this category, giving NOT_FOUND
        // instead of a silent no-op for a wrong name.
        long permissionID = ensurePermissionExist(category, permission);

        permissionDao_.revokeItemPermissionForRole(roleID, itemID, permissionID);
    }

    /**
     * Resolves an item by category and name together, so the same item name in another category is
     * not matched.
     */
    private long ensureItemExists(String category, String item) throws FMEServerException {

        return permissionDao_.getItemID(category, item)
                .orElseThrow(() -> new FMEServerException(NOT_FOUND,
                        logger_.getMessage(MessageConstants.kSecurityItemNotExist, new Object[]{item, category})));

    }

    private Map<String, Long> ensurePermissionsExists(String category, List<String> permissions)
            throws FMEServerException {

        // Duplicate names in the request map to one key, so each permission is granted once.
        Map<String, Long> permissionIDs = new HashMap<>();

        for (String permission : permissions) {

            long permissionID = ensurePermissionExist(category, permission);
            permissionIDs.put(permission, permissionID);
        }

        return permissionIDs;
    }

    /**
     * Performs the same two-step check as the category service, except that the second lookup uses
     * getItemPermissionID. A permission valid only at category level therefore fails here with the
     * does-not-belong message.
     */
    private long ensurePermissionExist(String category, String permission) throws FMEServerException {

        permissionDao_.getPermissionID(permission)
                .orElseThrow(() -> new FMEServerException(NOT_FOUND,
                        logger_.getMessage(MessageConstants.kSecurityPermissionNotExist, new Object[]{permission})));

        return permissionDao_.getItemPermissionID(category, permission)
                .orElseThrow(() -> new FMEServerException(NOT_FOUND,
                        logger_.getMessage(MessageConstants.kSecurityPermissionNotBelongToCategory, new Object[]{permission, category})));

    }

}
