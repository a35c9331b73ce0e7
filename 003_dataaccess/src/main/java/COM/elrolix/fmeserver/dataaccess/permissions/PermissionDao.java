/*
 * Reads and changes which permissions roles hold, both on whole categories and on single items,
 * using SQL fetched by key from the shared statement set and run through Spring's JdbcTemplate.
 * Lookup methods turn category, permission and item names into numeric IDs, and the grant and
 * revoke methods take those IDs, so callers resolve names first. Role UUIDs pass through the
 * injected UUID helper before binding, and owner UUIDs pass through it again when rows are read.
 * The listing methods group rows by category, and the granted-item methods build a filtered
 * statement at run time.
 */
package COM.elrolix.fmeserver.dataaccess.permissions;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.database.AppResourceFilterUtil;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;
import COM.elrolix.fmeserver.database.StatementComponents;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class PermissionDao extends SafeJdbcDaoSupport {

    /**
     * Converts role and owner UUIDs between Java UUIDs and the form the database columns use.
     */
    private final UUIDDaoSupport uuidDaoSupport_;

    public PermissionDao(DataSource dataSource, SqlStatements sqlStatements, UUIDDaoSupport uuidDaoSupport) {
        super(dataSource, sqlStatements);
        uuidDaoSupport_ = uuidDaoSupport;
    }

    /**
     * Reads the ID from the first column of the matching row and returns it in the Optional that
     * the base-class queryForObject helper produces.
     */
    public Optional<Long> getCategoryID(String category) {
        String sql = getSqlStatement("getCategoryIDByName");
        return queryForObject(
                sql,
                (rs, rowNum) -> rs.getLong(1),
                category);
    }

    public Optional<Long> getPermissionID(String permission) {
        String sql = getSqlStatement("getPermissionIDByName");
        return queryForObject(
                sql,
                (rs, rowNum) -> rs.getLong(1),
                permission);
    }

    /**
     * Resolves a single ID from the category and permission names together, bound in that order.
     */
    public Optional<Long> getCategoryPermissionID(String category, String permission) {
        String sql = getSqlStatement("getCategoryPermissionID");
        return queryForObject(
                sql,
                (rs, rowNum) -> rs.getLong(1),
                category, permission);
    }

    /**
     * Works like getCategoryPermissionID, but runs the item-permission statement instead.
     */
    public Optional<Long> getItemPermissionID(String category, String permission) {
        String sql = getSqlStatement("getAppResourcePermissionID");
        return queryForObject(
                sql,
                (rs, rowNum) -> rs.getLong(1),
                category, permission);
    }

    /**
     * Binds the category before the item name, because an item is looked up within its category.
     */
    public Optional<Long> getItemID(String category, String item) {
        String sql = getSqlStatement("getAppResourceID");
        return queryForObject(
                sql,
                (rs, rowNum) -> rs.getLong(1),
                category, item);
    }

    /**
     * Maps the whole matching row through mapSecurityItemRow instead of reading only the ID.
     */
    public Optional<SecurityItemJdbc> getItem(String category, String item) {
        String sql = getSqlStatement("getAppResource");
        return queryForObject(
                sql,
                this::mapSecurityItemRow,
                category, item);
    }

    /**
     * The row mapper is used only for its side effect: each row adds its second column to the list
     * kept under its first column, and the list JdbcTemplate builds from the mapper's return
     * values is discarded. Because the map is a LinkedHashMap, categories keep the order in which
     * they first appear. For example, rows (A, read), (A, write), (B, run) give A with [read,
     * write], then B with [run]. Rows of the same category merge even if they are not adjacent.
     */
    public List<SecurityCategoryJdbc> getAvailableCategoryPermissions() {
        String sql = getSqlStatement("getCategoryPermissions");
        Map<String, List<String>> results = new LinkedHashMap<>();
        getJdbcTemplate().query(
                sql,
                (rs, rowNum) -> results.computeIfAbsent(rs.getString(1), key -> new ArrayList<>())
                        .add(rs.getString(2)));
        return results.entrySet().stream()
                .map(entry -> new SecurityCategoryJdbc(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Groups item permissions by category in the same way as getAvailableCategoryPermissions.
     */
    public List<SecurityCategoryJdbc> getAvailableItemPermissions() {
        String sql = getSqlStatement("getAppResourcePermissions");
        Map<String, List<String>> results = new LinkedHashMap<>();
        getJdbcTemplate().query(sql,
                (rs, rawRow) -> results
                        .computeIfAbsent(rs.getString(1), key -> new ArrayList<>())
                        .add(rs.getString(2)));
        return results.entrySet().stream()
                .map(entry -> new SecurityCategoryJdbc(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Uses the same grouping, limited to the one role whose converted UUID is bound as the only
     * parameter.
     */
    public List<SecurityCategoryJdbc> getGrantedCategoryPermissionsByRoleID(UUID roleID) {
        String sql = getSqlStatement("getGrantedCategoryPermissionsByRoleID");
        Map<String, List<String>> results = new LinkedHashMap<>();
        getJdbcTemplate().query(sql,
                (rs, rowNum) -> results.computeIfAbsent(rs.getString(1), key -> new ArrayList<>())
                        .add(rs.getString(2)),
                uuidDaoSupport_.fromUuid(roleID));
        return results.entrySet().stream()
                .map(entry -> new SecurityCategoryJdbc(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Binds the role first and the category second, and returns one permission name per row.
     */
    public List<String> getGrantedCategoryPermissionsByCategoryAndRoleID(UUID roleID, long categoryID) {
        String sql = getSqlStatement("getGrantedCategoryPermissionsByCategoryAndRoleID");
        return getJdbcTemplate().query(sql,
                (rs, rowNum) -> rs.getString(1),
                uuidDaoSupport_.fromUuid(roleID), categoryID);
    }

    /**
     * The bind order here is category, role, permission, and it must match the placeholders of the
     * named insert. The revoke statements below use different orders.
     */
    public void grantCategoryPermissionToRole(UUID roleID, long categoryID, long permissionID) {
        String sql = getSqlStatement("insertCategoryAssignedRole");
        getJdbcTemplate().update(sql, categoryID, uuidDaoSupport_.fromUuid(roleID), permissionID);
    }

    /**
     * Binds the category before the role, matching the named delete statement.
     */
    public void revokeCategoryPermissionsForRole(UUID roleID, long categoryID) {
        String sql = getSqlStatement("deletePermissionsByCategoryIDAndRoleID");
        getJdbcTemplate().update(sql, categoryID, uuidDaoSupport_.fromUuid(roleID));
    }

    /**
     * Unlike the grant, this binds the permission before the role.
     */
    public void revokeCategoryPermissionForRole(UUID roleID, long categoryID, long permissionID) {
        String sql = getSqlStatement("deletePermissionByCategoryPermissionAndRole");
        getJdbcTemplate().update(sql, categoryID, permissionID, uuidDaoSupport_.fromUuid(roleID));
    }

    /**
     * The filter helper returns a WHERE clause and its parameter list for this role and category.
     * The categoryID is boxed and handed over as is.
     */
    public List<SecurityItemJdbc> getGrantedItemsByRoleID(UUID roleID, Long categoryID, long limit, long offset) {
        StatementComponents components =
                AppResourceFilterUtil.buildFilteredStatement("getGrantedItemsByRoleID", uuidDaoSupport_.fromUuid(roleID), categoryID);
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getGrantedItemsByRoleID"));
        dynamicStatement.replaceWhereClause(components.where);
        // The limit returned here may differ from the one passed in, and it is the value that gets
        // bound. This call must come before getStatement so that the paging clause is in the SQL
        // that is read out.
        limit = processLimitAndOffsetParameters(dynamicStatement, limit, offset);
        String sql = dynamicStatement.getStatement();
        // Offset and then limit are appended after the filter parameters, to match the
        // placeholders in the order they appear. For example, filter parameters [role] are bound
        // as [role, offset, limit].
        components.parameters.add(offset);
        components.parameters.add(limit);
        return getJdbcTemplate().query(sql, this::mapSecurityItemRow, components.parameters.toArray());
    }

    /**
     * Uses the same filter as getGrantedItemsByRoleID but without paging, so the count covers the
     * whole unpaged listing. Spring's queryForObject throws if the query returns no row or more
     * than one row.
     */
    public long getNumGrantedItemsByRoleID(UUID roleID, Long categoryID) {
        StatementComponents components =
                AppResourceFilterUtil.buildFilteredStatement("getNumGrantedItemsByRoleID", uuidDaoSupport_.fromUuid(roleID), categoryID);
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getNumGrantedItemsByRoleID"));
        dynamicStatement.replaceWhereClause(components.where);
        String sql = dynamicStatement.getStatement();
        return getJdbcTemplate().queryForObject(sql, Long.class, components.parameters.toArray());
    }

    /**
     * Returns one permission name per row for the role and item, with the role bound first.
     */
    public List<String> getGrantedItemPermissionsByRoleAndItemID(UUID roleID, long itemID) {
        String sql = getSqlStatement("getGrantedItemPermissionsByRoleAndAppResID");
        return getJdbcTemplate().query(sql,
                (rs, rowNum) -> rs.getString(1),
                uuidDaoSupport_.fromUuid(roleID), itemID);
    }

    /**
     * As with the category grant, the bind order is item, role, permission.
     */
    public void grantItemPermissionToRole(UUID roleID, long itemID, long permissionID) {
        String sql = getSqlStatement("insertAppResourceAssignedRole");
        getJdbcTemplate().update(sql, itemID, uuidDaoSupport_.fromUuid(roleID), permissionID);
    }

    /**
     * Binds the item before the role, matching the named delete statement.
     */
    public void revokeItemPermissionsForRole(UUID roleID, long itemID) {
        String sql = getSqlStatement("deletePermissionsByAppResourceIDAndRoleID");
        getJdbcTemplate().update(sql, itemID, uuidDaoSupport_.fromUuid(roleID));
    }

    /**
     * As in the category revoke, the permission is bound before the role.
     */
    public void revokeItemPermissionForRole(UUID roleID, long itemID, long permissionID) {
        String sql = getSqlStatement("deletePermissionByAppResourcePermissionAndRole");
        getJdbcTemplate().update(sql, itemID, permissionID, uuidDaoSupport_.fromUuid(roleID));
    }

    /**
     * Maps columns 1, 2 and 3 to ID, category and name, column 5 to owner name, and column 4 to
     * the owner UUID. Because this column order differs from the constructor order, every
     * statement that feeds this mapper must keep this layout.
     */
    private SecurityItemJdbc mapSecurityItemRow(ResultSet rs, @SuppressWarnings("unused") int ignoredRowNum)
            throws SQLException {
        return new SecurityItemJdbc(rs.getLong(1),
                rs.getString(2),
                rs.getString(3),
                rs.getString(5), uuidDaoSupport_.toUuid(rs, 4));
    }
}
