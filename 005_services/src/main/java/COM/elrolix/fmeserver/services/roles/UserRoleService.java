/*
 * Manages roles and their account assignments through three DAOs, and looks up linked LDAP info
 * for the detailed view. Each mutating method first checks that the role exists and, where
 * accounts are given, that every account exists. A failed check throws FMEServerException with
 * NOT_FOUND or CONFLICT before any write. Reads map JDBC rows to Role and attach assignments when
 * asked. Replacing assignments deletes all of a role's rows and then inserts the new set, while
 * assignAccountsToRole only adds the missing ones.
 */
package COM.elrolix.fmeserver.services.roles;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.dataaccess.accounts.UserAccountAssignedRolesDao;
import COM.elrolix.fmeserver.dataaccess.accounts.UserAccountDao;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.roles.UserRoleDao;
import COM.elrolix.fmeserver.dataaccess.roles.models.RoleJdbc;
import COM.elrolix.fmeserver.security.IFMEInternalSecurityConstants;
import COM.elrolix.fmeserver.services.common.utils.ValidationUtils;
import COM.elrolix.fmeserver.services.ldap.LDAPRoleInfo;
import COM.elrolix.fmeserver.services.ldap.LDAPService;
import COM.elrolix.utility.MessageLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
@TransactionalWithCheckedExceptions
public class UserRoleService {
  private final UserRoleDao userRoleDao;
  private final UserAccountAssignedRolesDao accountAssignedRolesDao;
  private final UserAccountDao accountDao;
  private final LDAPService ldapService;

  private final MessageLogger logger;

  public UserRoleService(
      UserRoleDao userRoleDao,
      UserAccountAssignedRolesDao accountAssignedRolesDao,
      UserAccountDao accountDao,
      LDAPService ldapService,
      MessageLogger logger){
    this.userRoleDao = userRoleDao;
    this.accountAssignedRolesDao = accountAssignedRolesDao;
    this.accountDao = accountDao;
    this.ldapService = ldapService;
    this.logger = logger;
  }

  /**
   * A limit of zero returns an empty list without a query. With summary false, each listed role
   * gets its assigned accounts through one extra query per role; with summary true, accounts stays
   * null.
   */
  public List<Role> getRoles(long limit, long offset, String serverName, boolean summary){
    if (limit == 0) {
      return Collections.emptyList();
    }

    List<Role> roles = userRoleDao.list(limit, offset, serverName)
        .stream().map(Role::toService)
        .collect(Collectors.toList());

    if (!summary){
      roles.forEach(role -> {
        role.accounts = accountAssignedRolesDao.getAssignedAccounts(role.id);
      });
    }
    return roles;
  }

  /**
   * A serverName that parses as a UUID is counted by ID and any other string by name; the unused
   * argument is passed as null.
   */
  public long getNumRoles(String serverName){
    if (ValidationUtils.isLegalUUID(serverName)) {
      return userRoleDao.getTotalCount(null, UUID.fromString(serverName));
    } else {
      return userRoleDao.getTotalCount(serverName, null);
    }
  }

  public Role getRole(UUID roleID) throws FMEServerException {
    Role role = Role.toService(getRoleEnsureExists(roleID));
    role.accounts = accountAssignedRolesDao.getAssignedAccounts(role.id);
    return role;
  }

  /**
   * Like getRole, but also attaches linked LDAP info, which is null when the LDAP lookup reports
   * NOT_FOUND.
   */
  public Role getRoleWithLdapInfo(UUID roleID) throws FMEServerException {
    Role role = Role.toService(getRoleEnsureExists(roleID));
    role.accounts = accountAssignedRolesDao.getAssignedAccounts(role.id);
    role.ldapInfo = getRoleWithLinkedLDAPInfo(role.name);
    return role;
  }

  /**
   * Only a runtime exception of type NOT_FOUND is read as having no linked LDAP role; any other
   * exception type propagates to the caller.
   */
  private LDAPRoleInfo getRoleWithLinkedLDAPInfo(String roleName) {
    LDAPRoleInfo ldapInfo = null;
    try{
      ldapInfo = ldapService.getLinkedLDAPRoleInfo(roleName);
    } catch(FMEServerRuntimeException e){
      if(e.getExceptionType() != FMEServerExceptionType.NOT_FOUND){
        throw e;
      }
    }
    return ldapInfo;
  }

  public boolean userRoleExists(UUID id){
    return userRoleDao.userRoleExists(id);
  }

  public void ensureUserRoleExists(UUID id) throws FMEServerException {
    if(!userRoleExists(id))
      throw new FMEServerException(FMEServerExceptionType.NOT_FOUND, logger.getMessage(403217));
  }

  public UUID addUserRole(NewRole role) throws FMEServerException {
    final UUID roleID = UUID.randomUUID();
    addUserRole(roleID, role);
    return roleID;
  }

  /**
   * Checks run in order: a taken name gives CONFLICT, then each account in a non-null set must
   * exist, so nothing is written if either check fails. The role row is inserted before its
   * assignments.
   */
  public void addUserRole(UUID roleID, NewRole role) throws FMEServerException {
    ensureRoleNotExist(role.name);

    if(role.accounts != null)
      ensureAccountsExists(role.accounts);

    userRoleDao.addUserRole(NewRole.toJdbc(roleID, role));
    accountAssignedRolesDao.assignAccountsToRole(role.accounts, roleID);
  }

  /**
   * A null account set skips the existence check. Otherwise all of the role's current assignments
   * are removed and replaced by the given set.
   */
  public void updateUserRole(UUID roleID, UpdateRole role) throws FMEServerException {
    ensureRoleExists(roleID);

    if(role.accounts != null)
      ensureAccountsExists(role.accounts);

    accountAssignedRolesDao.deleteAssignedAccountsByRoleID(roleID);
    accountAssignedRolesDao.assignAccountsToRole(role.accounts, roleID);
  }

  public Optional<UUID> getRoleID(String role){
    return userRoleDao.getRoleID(role);
  }

  /**
   * A missing role fails with NOT_FOUND before the superuser check. The superuser role gives
   * UNPROCESSABLE_REQUEST and is never deleted here.
   */
  public void deleteRole(UUID roleID) throws FMEServerException {
    ensureRoleExists(roleID);
    if (roleID.equals(IFMEInternalSecurityConstants.kFMESuperUserRoleID)) {
      throw new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST,
          logger.getMessage(404198));
    }
    userRoleDao.delete(roleID);
  }

  /**
   * Throws NOT_FOUND for an unknown role rather than returning an empty map.
   */
  public Map<UUID,String> getAccountsAssignedToRole(UUID roleID) throws FMEServerException {
    getRoleEnsureExists(roleID);
    return accountAssignedRolesDao.getAssignedAccounts(roleID);
  }

  /**
   * Adds only the accounts that are not yet assigned and keeps the existing ones. Example: with
   * {A, B} assigned and {B, C} requested, one insert for C leaves {A, B, C}.
   */
  public void assignAccountsToRole(UUID roleID, Set<UUID> accountIDs) throws FMEServerException {
    ensureRoleExists(roleID);
    ensureAccountsExists(accountIDs);

    Set<UUID> oldAccounts = getAccountsAssignedToRole(roleID).keySet();
    for (UUID accountID: accountIDs) {
      if (oldAccounts.contains(accountID)) {
        continue;
      }
      accountAssignedRolesDao.assignRoleToAccount(accountID, roleID);
    }
  }

  /**
   * Every given account is validated before the delete, so an unknown account leaves the current
   * assignments unchanged.
   */
  public void replaceAccountsAssignedToRole(UUID roleID, Set<UUID> accountIDs) throws FMEServerException {
    ensureRoleExists(roleID);
    ensureAccountsExists(accountIDs);

    accountAssignedRolesDao.deleteAssignedAccountsByRoleID(roleID);
    accountAssignedRolesDao.assignAccountsToRole(accountIDs, roleID);
  }

  /**
   * Both the role and the account must exist, otherwise NOT_FOUND is thrown before the delete.
   */
  public void unassignAccountToRole(UUID roleID, UUID accountID) throws FMEServerException {
    ensureRoleExists(roleID);
    ensureAccountExists(accountID);

    accountAssignedRolesDao.deleteAssignedRoleByAccountID(accountID, roleID);
  }

  /**
   * Fetches the row and throws NOT_FOUND if it is absent, so callers get the row and the existence
   * check from one query.
   */
  private RoleJdbc getRoleEnsureExists(UUID roleID) throws FMEServerException {
    return userRoleDao.get(roleID).orElseThrow(()->
      new FMEServerException(FMEServerExceptionType.NOT_FOUND, logger.getMessage(403217))
    );
  }

  /**
   * Duplicates are detected by role name; a name already in use gives CONFLICT.
   */
  private void ensureRoleNotExist(String name) throws FMEServerException {
    if (userRoleDao.userRoleExists(name)) {
      throw new FMEServerException(FMEServerExceptionType.CONFLICT, logger.getMessage(403212));
    }
  }

  private void ensureRoleExists(UUID roleID) throws FMEServerException {
    if (!userRoleDao.userRoleExists(roleID)) {
      throw new FMEServerException(FMEServerExceptionType.NOT_FOUND, logger.getMessage(403217));
    }
  }

  /**
   * Stops at the first missing account and throws NOT_FOUND for it.
   */
  private void ensureAccountsExists(Collection<UUID> accountIDs) throws FMEServerException {
    for (UUID accountID: accountIDs) {
      ensureAccountExists(accountID);
    }
  }

  private void ensureAccountExists(UUID accountID) throws FMEServerException {
    if (!accountDao.exists(accountID)) {
      throw new FMEServerException(FMEServerExceptionType.NOT_FOUND,
          logger.getMessage(403214));
    }
  }
}
