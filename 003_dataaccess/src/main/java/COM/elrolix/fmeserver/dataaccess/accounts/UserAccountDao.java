/*
 * Reads and writes user-account rows. It covers lookups by ID or name, paged and counted listings
 * filtered by server name, inserts, full or partial updates, deletes, and the token-role map. Rows
 * are turned into objects by mapRow or mapRowSummary strictly by column position 1 to 12, so any
 * statement they read must return its columns in that order. Listings start from a stored
 * statement and swap in the WHERE clause built by UserAccountFilterUtil. Paging is then applied,
 * and the server name is bound only when it is non-empty.
 */
package COM.elrolix.fmeserver.dataaccess.accounts;

import COM.elrolix.fmeserver.dataaccess.accounts.models.AccountJdbc;
import COM.elrolix.fmeserver.dataaccess.accounts.models.AccountSummaryJdbc;
import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;
import COM.elrolix.fmeserver.database.StatementComponents;
import COM.elrolix.fmeserver.database.UserAccountFilterUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class UserAccountDao extends SafeJdbcDaoSupport {

  private final UUIDDaoSupport uuidDaoSupport_;

  public UserAccountDao(DataSource dataSource, SqlStatements sqlStatementsBundle, UUIDDaoSupport uuidDaoSupport) {
    super(dataSource, sqlStatementsBundle);
    uuidDaoSupport_ = uuidDaoSupport;
  }

  /**
   * Uses JdbcTemplate.queryForObject directly, so a missing ID throws
   * EmptyResultDataAccessException instead of returning empty.
   */
  public String getName(UUID userUUID) {
    return getJdbcTemplate().queryForObject(
        this.getSqlStatement("getUserAccountNameByID"),
        (resultSet, i) -> resultSet.getString(1),
        new Object[] { uuidDaoSupport_.fromUuid(userUUID) }
    );
  }

  /**
   * As with getName, an unknown name throws instead of yielding null.
   */
  public UUID getId(String name) {
    return getJdbcTemplate().queryForObject(
        this.getSqlStatement("getUserAccountIDByName"),
        (resultSet, i) -> uuidDaoSupport_.toUuid(resultSet, 1),
        name
    );
  }

  /**
   * The inherited queryForObject returns an Optional, so an unknown ID gives an empty result
   * rather than an exception.
   */
  public Optional<AccountJdbc> get(UUID uuid) {
    String sql = getSqlStatement("getUserAccountByID");
    Object accountId = uuidDaoSupport_.fromUuid(uuid);
    return this.queryForObject(sql, this::mapRow, new Object[] { accountId });
  }

  public Optional<String> getEnabledAccountNameCaseInsensitive(String username) {
    String sql = this.getSqlStatement("getEnabledUserAccountNameByNameCaseInsensitive");
    return this.queryForObject(sql, (resultSet, i) -> resultSet.getString(1), new Object[] { username });
  }

  /**
   * A limit of 0 returns an empty list without touching the database, so list(0, 20, "s") never
   * runs a query.
   */
  public List<AccountJdbc> list(long limit, long offset, String serverName) {
    if (limit == 0) {
      return Collections.emptyList();
    }

    StatementComponents components = UserAccountFilterUtil.buildFilteredStatement("getUserAccounts", serverName);
    DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getUserAccounts"));
    dynamicStatement.replaceWhereClause(components.where);
    // The limit returned by processLimitAndOffsetParameters replaces the argument and is the value
    // that gets bound.
    limit = processLimitAndOffsetParameters(dynamicStatement, limit, offset);

    String sql = dynamicStatement.getStatement();
    // Bind order is offset then limit, with serverName placed first when present, so the filter
    // placeholder comes before the paging placeholders.
    if (StringUtils.isEmpty(serverName)) {
      return getJdbcTemplate().query(sql, this::mapRow, offset, limit);
    } else {
      return getJdbcTemplate().query(sql, this::mapRow, serverName, offset, limit);
    }
  }

  /**
   * Runs the same getUserAccounts statement, filter and paging as list, but maps each row to the
   * summary form.
   */
  public List<AccountSummaryJdbc> listSummary(long limit, long offset, String serverName) {
    if (limit == 0) {
      return Collections.emptyList();
    }

    StatementComponents components = UserAccountFilterUtil.buildFilteredStatement("getUserAccounts", serverName);
    DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getUserAccounts"));
    dynamicStatement.replaceWhereClause(components.where);
    limit = processLimitAndOffsetParameters(dynamicStatement, limit, offset);

    String sql = dynamicStatement.getStatement();
    if (StringUtils.isEmpty(serverName)) {
      return getJdbcTemplate().query(sql, this::mapRowSummary, offset, limit);
    } else {
      return getJdbcTemplate().query(sql, this::mapRowSummary, serverName, offset, limit);
    }
  }

  /**
   * Binds every parameter the filter builder collected, in its order, and reads the single count
   * value as a Long.
   */
  public long getTotalCount(String serverName, UUID tenantId) {
    StatementComponents components = UserAccountFilterUtil.buildFilteredStatement("getNumUserAccounts", serverName, tenantId);
    DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getNumUserAccounts"));
    dynamicStatement.replaceWhereClause(components.where);

    String sql = dynamicStatement.getStatement();
    return getJdbcTemplate().queryForObject(sql, Long.class, components.parameters.toArray());
  }

  /**
   * The ID is bound first, followed by the other ten fields in the order the addUserAccount
   * placeholders expect.
   */
  public void create(AccountJdbc account) {
    String sqlStatement = getSqlStatement("addUserAccount");

    getJdbcTemplate().update(sqlStatement,
        uuidDaoSupport_.fromUuid(account.id),
        account.userName,
        account.password,
        account.aUID,
        account.version,
        account.fullName,
        account.email,
        account.enabled,
        account.sharingEnabled,
        account.passwordModifiedDate,
        account.passwordChangeNeeded
    );
  }

  /**
   * True when the case-insensitive lookup returns an ID; an empty result gives false.
   */
  public boolean existsCaseInsensitive(String username) {
    String sql = this.getSqlStatement("getUserAccountIDByNameCaseInsensitive");
    return this.queryForObject(sql, (resultSet, i) -> uuidDaoSupport_.toUuid(resultSet, 1), new Object[] { username }).isPresent();
  }

  /**
   * Reuses the name-by-ID query: a returned name means the row exists.
   */
  public boolean exists(UUID id) {
    String sql = this.getSqlStatement("getUserAccountNameByID");
    return this.queryForObject(sql, String.class, uuidDaoSupport_.fromUuid(id)).isPresent();
  }

  /**
   * The ID is bound last because it fills the WHERE placeholder after the ten column values.
   */
  public void updateByID(AccountJdbc account) {
    String sql = getSqlStatement("updateUserAccountByID");
    getJdbcTemplate().update(sql,
        account.userName,
        account.password,
        account.aUID,
        account.version,
        account.fullName,
        account.email,
        account.enabled,
        account.sharingEnabled,
        account.passwordModifiedDate,
        account.passwordChangeNeeded,
        uuidDaoSupport_.fromUuid(account.id)
    );
  }

  /**
   * Leaves password, aUID, version and passwordModifiedDate untouched, while passwordChangeNeeded
   * is still written.
   */
  public void updateNoPasswordByID(AccountJdbc account) {
    String sql = getSqlStatement("updateUserAccountNoPasswordByID");
    getJdbcTemplate().update(sql,
        account.userName,
        account.fullName,
        account.email,
        account.enabled,
        account.sharingEnabled,
        account.passwordChangeNeeded,
        uuidDaoSupport_.fromUuid(account.id)
    );
  }

  public void updateEnabledState(UUID uuid, boolean enable) {
    String sqlStatement = getSqlStatement("updateUserAccountIsEnabledByID");
    getJdbcTemplate().update(sqlStatement, enable, uuidDaoSupport_.fromUuid(uuid));
  }

  public void updatePasswordChangeNeeded(UUID uuid, boolean passwordChangeNeeded) {
    String sqlStatement = getSqlStatement("updateUserAccountPasswordChangeNeededByID");
    getJdbcTemplate().update(sqlStatement, passwordChangeNeeded, uuidDaoSupport_.fromUuid(uuid));
  }

  public void updateEmail(UUID uuid, String email) {
    String sqlStatement = getSqlStatement("updateUserAccountEmailByID");
    getJdbcTemplate().update(sqlStatement, email, uuidDaoSupport_.fromUuid(uuid));
  }

  /**
   * The fifth bound value is a fixed false, so callers cannot choose it when setting a new
   * password.
   */
  public void updatePassword(UUID uuid, String password, String aUID, int version, Date passwordModifiedDate) {
    String sqlStatement = getSqlStatement("updateUserAccountPasswordByID");
    getJdbcTemplate().update(sqlStatement,
        password,
        aUID,
        version,
        passwordModifiedDate,
        false,
        uuidDaoSupport_.fromUuid(uuid)
    );
  }

  public void delete(UUID id) {
    String sql = getSqlStatement("removeUserAccountByID");
    getJdbcTemplate().update(sql, uuidDaoSupport_.fromUuid(id));
  }

  public Map<UUID, String> getAccountTokenRoles(UUID userID) {
    String sql = this.getSqlStatement("getTokenRolesByAccountID");
    return queryForMap(sql,
        (resultSet, i) -> uuidDaoSupport_.toUuid(resultSet, 1),
        (resultSet, i) -> resultSet.getString(2),
        uuidDaoSupport_.fromUuid(userID));
  }

  /**
   * Columns 3 and 7 map SQL NULL to an empty string. getInt and getBoolean yield 0 and false for
   * NULL. Column 12 is only tested for NULL: NULL gives SYSTEM and any value gives LDAP.
   */
  private AccountJdbc mapRow(ResultSet resultSet, int rowNumber) throws SQLException {
    return new AccountJdbc(uuidDaoSupport_.toUuid(resultSet, 1),
        resultSet.getString(2),
        resultSet.getString(3) == null ? "" : resultSet.getString(3),
        resultSet.getString(4),
        resultSet.getString(5),
        resultSet.getInt(6),
        resultSet.getString(7) == null ? "" : resultSet.getString(7),
        resultSet.getBoolean(8),
        resultSet.getBoolean(9),
        resultSet.getTimestamp(10),
        resultSet.getBoolean(11),
        resultSet.getString(12) == null ? AccountJdbc.Type.SYSTEM : AccountJdbc.Type.LDAP);
  }

  /**
   * Reads only columns 1, 2, 3, 7, 8, 9 and 12 of the same wide row, so getUserAccounts must still
   * return all twelve columns in position.
   */
  private AccountSummaryJdbc mapRowSummary(ResultSet resultSet, int rowNumber) throws SQLException {
    return new AccountSummaryJdbc(uuidDaoSupport_.toUuid(resultSet, 1),
        resultSet.getString(2),
        resultSet.getString(3) == null ? "" : resultSet.getString(3),
        resultSet.getString(7) == null ? "" : resultSet.getString(7),
        resultSet.getBoolean(8),
        resultSet.getBoolean(9),
        resultSet.getString(12) == null ? AccountJdbc.Type.SYSTEM : AccountJdbc.Type.LDAP);
  }

}
