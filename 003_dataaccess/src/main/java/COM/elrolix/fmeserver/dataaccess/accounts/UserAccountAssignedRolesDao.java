/*
 * Keeps the links between user accounts and roles. It inserts account–role pairs, reads either
 * side of a link as a map, and deletes links by account, by role or by a single pair. Each UUID
 * goes through UUIDDaoSupport on the way in and out, and each SQL text is looked up by key in the
 * statements bundle.
 */
package COM.elrolix.fmeserver.dataaccess.accounts;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class UserAccountAssignedRolesDao extends SafeJdbcDaoSupport {

  private final UUIDDaoSupport uuidDaoSupport_;
  
  public UserAccountAssignedRolesDao(DataSource dataSource, SqlStatements sqlStatementsBundle, UUIDDaoSupport uuidDaoSupport) {
    super(dataSource, sqlStatementsBundle);
    uuidDaoSupport_ = uuidDaoSupport;
  }
  
  /**
   * A null collection does nothing. Otherwise each role ID becomes its own insert through
   * assignRoleToAccount, in the collection's iteration order.
   */
  public void assignRolesToAccount(UUID accountID, Collection<UUID> roleIDs) {
    if (roleIDs != null) {
      roleIDs.forEach(roleID -> assignRoleToAccount(accountID, roleID));
    }
  }

  /**
   * Same as assignRolesToAccount with the role fixed: a null collection is skipped, and each
   * account ID gets one insert.
   */
  public void assignAccountsToRole(Collection<UUID> accountIDs, UUID roleID) {
    if (accountIDs != null) {
      accountIDs.forEach(accountID -> assignRoleToAccount(accountID, roleID));
    }
  }

  /**
   * The account ID is bound first and the role ID second, so the statement's placeholders must
   * follow that order.
   */
  public void assignRoleToAccount(UUID accountID, UUID roleID) {
    String sql = this.getSqlStatement("insertUserAccountAssignedRole");
    getJdbcTemplate().update(sql,
        uuidDaoSupport_.fromUuid(accountID),
        uuidDaoSupport_.fromUuid(roleID));
  }
 
  /**
   * For each row, column 1 is read as the UUID key and column 2 as the text value, and queryForMap
   * gathers the pairs.
   */
  public Map<UUID, String> getAssignedRoles(UUID accountID) {
    String sql = this.getSqlStatement("getAssignedUserRolesByAccountID");
    return queryForMap(sql,
        (resultSet, i) -> uuidDaoSupport_.toUuid(resultSet, 1),
        (resultSet, i) -> resultSet.getString(2),
        uuidDaoSupport_.fromUuid(accountID));
  }

  /**
   * Mirror of getAssignedRoles, filtered by role: column 1 holds the account UUID key and column 2
   * the text value.
   */
  public Map<UUID, String> getAssignedAccounts(UUID roleID) {
    String sql = this.getSqlStatement("getAssignedUserAccountsByRoleID");
    return queryForMap(sql,
        (resultSet, i) -> uuidDaoSupport_.toUuid(resultSet, 1),
        (resultSet, i) -> resultSet.getString(2),
        uuidDaoSupport_.fromUuid(roleID));
  }

  public void deleteAssignedRolesByAccountID(UUID accountID) {
    String sql = this.getSqlStatement("deleteAssignedRolesByUserAccountID");
    getJdbcTemplate().update(sql, uuidDaoSupport_.fromUuid(accountID));
  }

  /**
   * Removes only the one account–role pair; the account's other links stay in place.
   */
  public void deleteAssignedRoleByAccountID(UUID accountID, UUID roleID) {
    String sql = this.getSqlStatement("deleteAssignedRolesByAccountIDAndRoleID");
    getJdbcTemplate().update(sql, uuidDaoSupport_.fromUuid(accountID), uuidDaoSupport_.fromUuid(roleID));
  }

  public void deleteAssignedAccountsByRoleID(UUID roleID) {
    String sql = this.getSqlStatement("deleteAssignedUserAccountsByRoleID");
    getJdbcTemplate().update(sql, uuidDaoSupport_.fromUuid(roleID));
  }
}
