/*
 * Reads and writes user roles through SQL statements looked up by key from SqlStatements. Listing
 * and counting start from a stored statement, swap in a WHERE clause built by
 * buildFilteredStatement, and bind that filter's parameters. Single-role lookups and writes bind
 * the id after converting it with UUIDDaoSupport. mapRow turns rows into RoleJdbc and is shared by
 * every query that returns roles.
 */
package COM.elrolix.fmeserver.dataaccess.roles;

import static COM.elrolix.fmeserver.dataaccess.roles.models.RoleJdbc.Type.LDAP;
import static COM.elrolix.fmeserver.dataaccess.roles.models.RoleJdbc.Type.SYSTEM;
import static COM.elrolix.fmeserver.database.UserRoleFilterUtil.buildFilteredStatement;
import static java.util.Collections.emptyList;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.roles.models.NewRoleJdbc;
import COM.elrolix.fmeserver.dataaccess.roles.models.RoleJdbc;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;
import COM.elrolix.fmeserver.database.StatementComponents;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class UserRoleDao extends SafeJdbcDaoSupport {

    /**
     * These are keys into SqlStatements, not SQL text; getSqlStatement resolves them to the
     * statements themselves.
     */
    private static final String GET_USER_ROLES = "getUserRoles";
    private static final String GET_NUM_USER_ROLES = "getNumUserRoles";
    private static final String GET_USER_ROLE_BY_ID = "getUserRoleByID";
    private static final String ADD_USER_ROLE = "addUserRole";
    private static final String GET_USER_ROLE_ID_BY_NAME = "getUserRoleIDByName";
    private static final String REMOVE_USER_ROLE_BY_ID = "removeUserRoleByID";
    private static final String GET_USER_ROLE_NAME_BY_ID = "getUserRoleNameByID";

    /**
     * Converts UUIDs to the database's id form and back; it is used for every id binding and every
     * id read.
     */
    private final UUIDDaoSupport uuidDaoSupport;

    public UserRoleDao(
            DataSource dataSource,
            SqlStatements sqlStatements,
            final UUIDDaoSupport uuidDaoSupport
    ) {
        super(dataSource, sqlStatements);
        this.uuidDaoSupport = uuidDaoSupport;
    }

    public List<RoleJdbc> list(final long limit, final long offset, final String serverName) {
        // A zero limit returns an empty list without touching the database.
        if (limit == 0) {
            return emptyList();
        }

        final StatementComponents statementComponents = buildFilteredStatement(GET_USER_ROLES, serverName, false, false);

        final DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement(GET_USER_ROLES));
        dynamicStatement.replaceWhereClause(statementComponents.where);

        // The returned value, not limit itself, is what gets bound as the row limit.
        final long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);
        final String sql = dynamicStatement.getStatement();

        // Offset and limit are appended after the filter parameters, so their placeholders must
        // come last in the statement, offset first and then limit.
        statementComponents.parameters.add(offset);
        statementComponents.parameters.add(limitArg);

        return getJdbcTemplate().query(sql, this::mapRow, statementComponents.parameters.toArray());
    }

    /**
     * Unlike list, the filter here also takes a tenant id. The count is read with the template's
     * queryForObject rather than the Optional-returning helper.
     */
    public long getTotalCount(final String serverName, final UUID tenantID) {
        final StatementComponents statementComponents = buildFilteredStatement(GET_NUM_USER_ROLES, serverName, false, false, tenantID);

        final DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement(GET_NUM_USER_ROLES));
        dynamicStatement.replaceWhereClause(statementComponents.where);

        final String sql = dynamicStatement.getStatement();

        return getJdbcTemplate().queryForObject(sql, Long.class, statementComponents.parameters.toArray());
    }

    public Optional<RoleJdbc> get(final UUID id) {
        final String sql = getSqlStatement(GET_USER_ROLE_BY_ID);
        return queryForObject(sql, this::mapRow, uuidDaoSupport.fromUuid(id));
    }

    public void addUserRole(final NewRoleJdbc userRole) {
        final String sql = getSqlStatement(ADD_USER_ROLE);
        getJdbcTemplate().update(
                sql,
                uuidDaoSupport.fromUuid(userRole.id),
                userRole.name,
                userRole.internal
        );
    }

    /**
     * Reads the id from the first column of the matching row.
     */
    public Optional<UUID> getRoleID(final String name) {
        final String sql = getSqlStatement(GET_USER_ROLE_ID_BY_NAME);
        return queryForObject(
                sql,
                (rs, rowNum) -> uuidDaoSupport.toUuid(rs, 1),
                name
        );
    }

    public void delete(final UUID id) {
        final String sql = getSqlStatement(REMOVE_USER_ROLE_BY_ID);
        getJdbcTemplate().update(
                sql,
                uuidDaoSupport.fromUuid(id)
                );
    }

    /**
     * Uses the same name lookup as getRoleID and only checks whether a row came back.
     */
    public boolean userRoleExists(final String name) {
        final String sql = getSqlStatement(GET_USER_ROLE_ID_BY_NAME);
        final Optional<UUID> maybeId = queryForObject(
                sql,
                (rs, rowNum) -> uuidDaoSupport.toUuid(rs, 1),
                name
        );
        return maybeId.isPresent();
    }

    /**
     * Checks existence by id by asking for the role's name.
     */
    public boolean userRoleExists(final UUID id) {
        final String sql = getSqlStatement(GET_USER_ROLE_NAME_BY_ID);

        final Optional<String> result = queryForObject(
                sql,
                String.class,
                uuidDaoSupport.fromUuid(id)
        );
        return result.isPresent();
    }

    /**
     * Column 1 is the id, column 2 the name and column 4 the internal flag. A null column 3 marks
     * a SYSTEM role, and any non-null value, even an empty string, marks it LDAP.
     */
    private RoleJdbc mapRow(final ResultSet resultSet, final int ignored) throws SQLException {
        return new RoleJdbc(
                uuidDaoSupport.toUuid(resultSet, 1),
                resultSet.getString(2),
                resultSet.getBoolean(4),
                resultSet.getString(3) == null ? SYSTEM : LDAP
        );
    }
}
