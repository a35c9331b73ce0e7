/*
 * Reads and writes app resource security rows, using SQL text looked up by key and run through the
 * inherited JDBC template. Before an update or insert, category names and resource names are
 * turned into numeric IDs by separate lookups. Owner and role UUIDs pass through the UUID support
 * helper both when bound as parameters and when read back from result columns. Role assignments
 * are written as one batch, with each list element binding one row. Single-row reads use
 * queryForObject, so a missing category, role or resource makes the call throw instead of
 * returning a default.
 */
package COM.elrolix.fmeserver.dataaccess.security.daos;

import COM.elrolix.fmeserver.dataaccess.common.ResourcePermissionJdbc;
import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.security.models.AppResourceAssignedRoleJdbc;
import COM.elrolix.fmeserver.dataaccess.security.models.AppResourceSecurityJdbc;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;
import COM.elrolix.fmeserver.database.SecurityResourcesDbUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

/**
 * DAO for the various security apis to support each API
 */
@Repository
@TransactionalWithCheckedExceptions
public class AppResourceSecurityDao extends SafeJdbcDaoSupport {

    /**
     * Converts UUIDs to bindable parameter values and back from result columns; every insert,
     * query and row mapper in this class uses it.
     */
    private final UUIDDaoSupport uuidDaoSupport_;

    /**
     * @param ds : The data source supplier
     */
    public AppResourceSecurityDao(DataSource ds, SqlStatements sqlStatements, UUIDDaoSupport uuidDaoSupport) {
        super(ds, sqlStatements);
        uuidDaoSupport_ = uuidDaoSupport;
    }

    /**
     * Returns how many rows the delete removed, which is zero when no resource has this category
     * and name.
     */
    public long deleteSecurityPermissions(String categoryName, String name) {
        final String sql = getSqlStatement("removeAppResourceByName");
        final Object[] inputs = { categoryName, name };

        return (getJdbcTemplate().update(sql, inputs));
    }

    public long updateAppResource(AppResourceSecurityJdbc appResourceSecurityJdbc) {
        final String sql = getSqlStatement("updateAppResourceByID");
        // The values follow the statement's placeholder order, and the last one is the ID of the
        // row to change. The same name both finds that row and is written back, so this method
        // cannot rename a resource. Either lookup throws if the category or the resource is
        // missing.
        final Object[] inputs = { appResourceSecurityJdbc.name, appResourceSecurityJdbc.displayName,
                appResourceSecurityJdbc.clientId, getCategoryID(appResourceSecurityJdbc.categoryName),
                uuidDaoSupport_.fromUuid(appResourceSecurityJdbc.owner),
                getAppResourceIDByName(appResourceSecurityJdbc.categoryName, appResourceSecurityJdbc.name) };
        return (getJdbcTemplate().update(sql, inputs));
    }

    public long insertAppResource(AppResourceSecurityJdbc appResourceSecurityJdbc) {
        // The category ID is looked up before the statement creator runs, so a failed lookup
        // throws before anything is inserted.
        long categoryID = getCategoryID(appResourceSecurityJdbc.categoryName);
        KeyHolder keyHolder = new GeneratedKeyHolder();
        getJdbcTemplate().update((connection) -> {
            // Naming the appresource_id column asks the driver to return that generated key into
            // keyHolder.
            final PreparedStatement ps = connection.prepareStatement(getSqlStatement("addAppResource"),
                    new String[] { "appresource_id" });
            ps.setString(1, appResourceSecurityJdbc.name);
            ps.setString(2, appResourceSecurityJdbc.displayName);
            ps.setString(3, appResourceSecurityJdbc.clientId);
            ps.setLong(4, categoryID);
            ps.setObject(5, uuidDaoSupport_.fromUuid(appResourceSecurityJdbc.owner));
            return ps;
        }, keyHolder);
        // Returns the generated appresource_id of the new row.
        return keyHolder.getKey().longValue();
    }

    public void batchInsertAppResourceAssignedRole(List<AppResourceAssignedRoleJdbc> roleAssignments) {
        String sql = getSqlStatement("insertAppResourceAssignedRole");
        // Runs one batched execution in which the setter binds each list element in turn.
        getJdbcTemplate().batchUpdate(sql, insertAppResBatchSetter(roleAssignments));
    }

    private BatchPreparedStatementSetter insertAppResBatchSetter(final List<AppResourceAssignedRoleJdbc> roleAssignments) {
        return new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int row) throws SQLException {
                // Binds the resource ID, the role UUID and the permission ID in that order; row
                // runs from 0 to getBatchSize minus one.
                ps.setLong(1, roleAssignments.get(row).appResourceID);
                ps.setObject(2, uuidDaoSupport_.fromUuid(roleAssignments.get(row).userRoleID));
                ps.setLong(3, roleAssignments.get(row).permissionID);
            }

            @Override
            public int getBatchSize() {
                // The batch size equals the list length, so each assignment is written exactly
                // once.
                return roleAssignments.size();
            }
        };
    }

    public List<ResourcePermissionJdbc> getResourcePermissionsByCategoryName(String categoryName) {
        final String sql = getSqlStatement("getResourcePermissionsByCategoryName");
        // Each result row goes through mapResourcePermissionRow, and an empty list comes back when
        // nothing matches.
        return getJdbcTemplate().query(sql, this::mapResourcePermissionRow, new Object[] { categoryName });
    }

    public UUID getUserRoleIDByName(String userRoleName) {
        final String sql = getSqlStatement("getUserRoleIDByName");
        // Reads the role UUID from column 1 and throws unless exactly one role has this name.
        return getJdbcTemplate().queryForObject(sql, (ResultSet rs, int rowNum) -> uuidDaoSupport_.toUuid(rs, 1),
                new Object[] { userRoleName });
    }

    public void deleteUserRoleByAppResourceID(long appResourceID) {
        final String sql = getSqlStatement("deleteRolesByAppResourceID");
        // Removes every role assignment that belongs to the given resource ID.
        getJdbcTemplate().update(sql, new Object[] { appResourceID });
    }

    /**
     * Returns the app resources matching the provided owner ID
     */
    public List<AppResourceSecurityJdbc> getAppResources(UUID appResourceOwner) {
        final DynamicSQLStatement dynamicSQLStatement = new DynamicSQLStatement(getSqlStatement("getAllAppResources"));

        // The where clause is built from the owner with a null second argument, and the query
        // below binds the owner UUID as its only parameter.
        dynamicSQLStatement.replaceWhereClause(SecurityResourcesDbUtils.buildWhereClause(appResourceOwner, null));

        final String sql = dynamicSQLStatement.getStatement();

        return getJdbcTemplate().query(sql, this::mapAppResourceRow,
                new Object[] { uuidDaoSupport_.fromUuid(appResourceOwner) });
    }

    /**
     * Runs the same lookup as getAppResourceIDByName but is public, and it throws when no resource
     * matches.
     */
    public long geIDByName(String categoryName, String name) {
        final String sql = getSqlStatement("getAppResourceIDByName");
        return getJdbcTemplate().queryForObject(sql, long.class, new Object[] { categoryName, name });
    }

    private long getCategoryID(String categoryName) {
        final String sql = getSqlStatement("getCategoryIDByName");
        // The result is fetched as a Long and unboxed, so it relies on the ID column not being
        // null.
        return getJdbcTemplate().queryForObject(sql, new Object[] { categoryName }, long.class).longValue();
    }

    private ResourcePermissionJdbc mapResourcePermissionRow(ResultSet rs, int row) throws SQLException {
        // Columns 1 to 3 are passed to the constructor in order: a long, then two strings.
        return new ResourcePermissionJdbc(rs.getLong(1),
                rs.getString(2),
                rs.getString(3));
    }

    private AppResourceSecurityJdbc mapAppResourceRow(ResultSet rs, int row) throws SQLException {
        // Column 1 is skipped. Columns 2 to 5 supply the name, display name, client ID and
        // category name, and column 6 supplies the owner UUID, in the constructor's order.
        return new AppResourceSecurityJdbc(rs.getString(2),
                rs.getString(3),
                rs.getString(4),
                rs.getString(5),
                uuidDaoSupport_.toUuid(rs, 6));
    }

    /**
     * Supplies the row ID for updateAppResource and uses the same SQL key as geIDByName.
     */
    private long getAppResourceIDByName(String categoryName, String name) {
        final String sql = getSqlStatement("getAppResourceIDByName");
        return getJdbcTemplate().queryForObject(sql, new Object[] { categoryName, name }, long.class);
    }
}
