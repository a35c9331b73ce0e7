/*
 * Records which roles hold which permissions on application resources and hands all storage to the
 * DAO. Adding a resource inserts its row, keeps the returned ID, and then expands each permission
 * of the resource's category into one grant for the super user role and one for the owner. Removal
 * and update check that exactly one row changed; otherwise they raise NOT_FOUND with a localized
 * message naming the resource. Lookups convert DAO models back into AppResourceSecurity values.
 */
package COM.elrolix.fmeserver.services.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.common.ResourcePermissionJdbc;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.security.daos.AppResourceSecurityDao;
import COM.elrolix.fmeserver.dataaccess.security.models.AppResourceAssignedRoleJdbc;
import COM.elrolix.fmeserver.dataaccess.security.models.AppResourceSecurityJdbc;
import COM.elrolix.fmeserver.security.IFMEInternalSecurityConstants;
import COM.elrolix.utility.MessageLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
@TransactionalWithCheckedExceptions
public class AppResourceSecurityService {
    private final AppResourceSecurityDao appResourceSecurityDao_;
    private final MessageLogger logger_;

    public AppResourceSecurityService(AppResourceSecurityDao appResourceSecurityDao, MessageLogger logger) {
        appResourceSecurityDao_ = appResourceSecurityDao;
        logger_ = logger;
    }

    /**
     * Resources owned by the internal super user account get neither a resource row nor role
     * grants. The owner check runs first, so a null owner throws NullPointerException here.
     */
    public void addSecurityPermissions(AppResourceSecurity appResourceSecurity) {
        // if the owner is SUPER USER, we don't need to do anything
        if (appResourceSecurity.owner.equals(IFMEInternalSecurityConstants.kFMEInternalSuperUserAccountID)) {
            return;
        }
        var appResourceSecurityJdbc = appResourceSecurity.fromService();
        // The ID returned by this insert keys the role rows added next, so the insert must come
        // before the grants.
        long appResourceID = appResourceSecurityDao_.insertAppResource(appResourceSecurityJdbc);
        addAppResourceAssignedRoles(appResourceID, appResourceSecurity);
    }

    /**
     * Example: a category with permissions 4 and 7 and owner U yields four rows in one batch call:
     * (id, super user role, 4), (id, super user role, 7), (id, U, 4) and (id, U, 7). A category
     * with no permissions yields an empty batch.
     */
    public void addAppResourceAssignedRoles(long appResourceID, AppResourceSecurity appResourceSecurity) {
        List<Long> permissionIDs = new ArrayList<>();
        var rsPermissions = appResourceSecurityDao_.getResourcePermissionsByCategoryName(appResourceSecurity.categoryName);
        for (ResourcePermissionJdbc permission: rsPermissions) {
            permissionIDs.add(permission.permissionId);
        }
        List<AppResourceAssignedRoleJdbc> permissions = new ArrayList<>();
        permissions.addAll(addPermissions(appResourceID, IFMEInternalSecurityConstants.kFMESuperUserRoleID, permissionIDs));
        // The owner UUID fills the same role-ID slot that the super user role ID fills above.
        permissions.addAll(addPermissions(appResourceID, appResourceSecurity.owner, permissionIDs));
        appResourceSecurityDao_.batchInsertAppResourceAssignedRole(permissions);
    }

    private List<AppResourceAssignedRoleJdbc> addPermissions(long appResourceID, UUID userRoleID, List<Long> permissionIDs) {
        List<AppResourceAssignedRoleJdbc> permissions = new ArrayList<>();
        for (Long permissionID: permissionIDs) {
            permissions.add(new AppResourceAssignedRoleJdbc(appResourceID, userRoleID, permissionID));
        }
        return permissions;
    }

    public void removeSecurityPermissions(String category, String name) throws FMEServerException {
        long result = appResourceSecurityDao_.deleteSecurityPermissions(category, name);
        // Any count other than one, including zero for a missing resource, is reported as
        // NOT_FOUND.
        if (result != 1) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(MessageConstants.kAppResourceDeleteError, new Object[]{name}));
        }
    }

    public void updateSecurityPermissions(AppResourceSecurity appResourceSecurity) throws FMEServerException {
        var appResourceSecurityJdbc = appResourceSecurity.fromService();
        long result = appResourceSecurityDao_.updateAppResource(appResourceSecurityJdbc);
        // As with removal, only exactly one changed row counts as success.
        if (result != 1) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(MessageConstants.kAppResourceUpdateError, new Object[]{appResourceSecurityJdbc.name}));
        }
    }

    public long getApplicationResourceIDByName(String categoryName, String appResourceName) {
        return appResourceSecurityDao_.geIDByName(categoryName, appResourceName);
    }

    public void deleteRolesByAppResourceID(long id) {
        appResourceSecurityDao_.deleteUserRoleByAppResourceID(id);
    }

    /**
     * Returns the resources the DAO lists for the given UUID, each converted field by field
     * through fromJdbc. An empty DAO result gives an empty list.
     */
    public List<AppResourceSecurity> getSecurityPermissions(UUID id) {
        var appResourcesJdbc = appResourceSecurityDao_.getAppResources(id);
        return appResourcesJdbc.stream().map(this::fromJdbc).collect(Collectors.toList());
    }

    private AppResourceSecurity fromJdbc(AppResourceSecurityJdbc appResourceSecurityJdbc) {
        return new AppResourceSecurity(
                appResourceSecurityJdbc.name,
                appResourceSecurityJdbc.displayName,
                appResourceSecurityJdbc.clientId,
                appResourceSecurityJdbc.categoryName,
                appResourceSecurityJdbc.owner);
    }

}
