package COM.elrolix.fmeserver.dataaccess.common;

import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class SafeJdbcDaoSupport extends JdbcDaoSupport
{
    private final SqlStatements sqlStatements_;

    protected SafeJdbcDaoSupport(
            final DataSource dataSource,
            final SqlStatements sqlStatements)
    {
        // setDataSource creates the JdbcTemplate that every query in the subclasses uses, so it
        // must run before any of them.
        this.setDataSource(dataSource);
        this.sqlStatements_ = sqlStatements;
    }

    /**
     * Retrieves the fully scripted sql statement based on its keyword.
     *
     * @param keyword - the keyword for the desired sql statement.
     *
     * @return the fully scripted sql statement based on its keyword.
     */
    protected String getSqlStatement(final String keyword)
    {
        return sqlStatements_.getSqlStatement(keyword);
    }

    /**
     *
     * Execute the given query, returning an Optional containing the resulting object.
     *  If the query returns more than one row, a {@link org.springframework.dao.IncorrectResultSizeDataAccessException} is thrown.
     * If the query returns no rows, an empty Optional is returned.
     *
     * @param sql - the query string.
     * @param objectType - the type of the object to be returned.
     * @param args - the arguments to be used to fill the placeholder in the query string.
     * @param <T> - the type of the object to be returned.
     *
     * @return An Optional containing the resulting object.
     * If the query returns more than one row, a {@link org.springframework.dao.IncorrectResultSizeDataAccessException} is thrown.
     * If the query returns no rows, an empty Optional is returned.
     */
    protected <T> Optional<T> queryForObject(final String sql, final Class<T> objectType, final Object... args)
    {
        return queryForObject(sql, SingleColumnRowMapper.newInstance(objectType), args);
    }

    /**
     *
     * Execute the given query, returning an Optional containing the resulting object.
     *  If the query returns more than one row, a {@link org.springframework.dao.IncorrectResultSizeDataAccessException} is thrown.
     * If the query returns no rows, an empty Optional is returned.
     *
     * @param sql - the query string.
     * @param rowMapper - the RowMapper implementation to map a row results to a specific type.
     * @param args - the arguments to be used to fill the placeholder in the query string.
     * @param <T> - the type of the object to be returned.
     *
     * @return An Optional containing the resulting object.
     * If the query returns more than one row, a {@link org.springframework.dao.IncorrectResultSizeDataAccessException} is thrown.
     * If the query returns no rows, an empty Optional is returned.
     */
    protected <T> Optional<T> queryForObject(final String sql, final RowMapper<T> rowMapper, final Object... args)
    {
        // singleResult returns null for no rows and throws for more than one row. A row that maps
        // to null also gives an empty Optional, indistinguishable from no row.
        return Optional.ofNullable(
                DataAccessUtils.singleResult(
                        getJdbcTemplate().query(sql, rowMapper, args)));
    }

    protected <T, U> Map<T, U> queryForMap(
            final String keyValueQuery,
            final RowMapper<T> keyMapper,
            final RowMapper<U> mapper,
            final Object... args)
    {
        final Map<T, U> result = new HashMap<>();
        // The mapper's return value is ignored. Rows only fill the map. A repeated key keeps the
        // last row's value, and HashMap does not keep row order.
        getJdbcTemplate().query(keyValueQuery, (resultSet, index) -> result.put(keyMapper.mapRow(resultSet, index), mapper.mapRow(resultSet, index)), args );
        return result;
    }

    /**
     *
     * Retrieves an FMEServer configuration property based on its name.
     *
     * @param propertyName - the name of the configuration property
     *
     * @return the value of the configuration property corresponding to the given
     * name, or an empty string if the given name is invalid.
     */
    protected String queryForConfigProperty(final String propertyName)
    {
        final String sql = getSqlStatement("getConfigProp");

        return queryForObject(
                sql,
                (rs, rowNum) -> rs.getString(2),
                propertyName)
                        .orElse("");
    }

    /**
     * Gets a NULLable result from an SQL query.
     *
     * Note: JDBC returns 0 for SQL NULL on primitive getters, so wasNull()
     * is needed to distinguish between 0 and NULL.
     *
     * @param result the result set to read from
     * @param columnIndex the index of the column to read
     */
    protected Long getNullableLong(final ResultSet result, final int columnIndex) throws SQLException
    {
        // wasNull must be called right after getLong on the same column, because it reports on the
        // last value read.
        final Long value = result.getLong(columnIndex);
        return result.wasNull() ? null : value;
    }

    /**
     * Processes the "limit" and "offset" parameters passed by the client,
     * and modifies the given dynamic SQL statement accordingly.
     *
     * @param dynSQL the dynamic SQL statement to be executed
     * @param limit the "limit" parameter passed by the client
     * @param offset the "offset" parameter passed by the client
     * @return value to be passed for the "limit" parameter of
     * the PreparedStatement.
     */
    protected static long processLimitAndOffsetParameters(
            final DynamicSQLStatement dynSQL,
            final long limit,
            final long offset)
    {
        long limitArg = limit;

        // Adjust SQL statement and/or query parameters to pass the correct arguments
        if (dynSQL.hasLimitParam())
        {
            dynSQL.replaceLimitParam();
        }
        else if (dynSQL.hasOffsetPlusLimitParam())
        {
            // We should pass "offset" + "limit" as the "limit" in this case.
            dynSQL.replaceOffsetPlusLimitParam();
            // When the database wants an end row rather than a count, limit 10 with offset 20 is
            // passed as 30.
            limitArg = offset + limit;
        }

        // The offset placeholder is replaced in every case, whichever limit form the statement
        // uses.
        dynSQL.replaceOffset();
        return limitArg;
    }

    protected static String processWhereClause(
            final DynamicSQLStatement query,
            final IFMEIdentity fmeIdentity)
    {
        // Rewrites the where clause to filter on one column and returns the value to bind to its
        // single placeholder.
        switch (fmeIdentity.getLoginType())
        {
            case USER:
            {
                query.replaceWhereClause("a.user_name = ?");
                return fmeIdentity.getUserName();
            }

            case RESTRICTEDTOKEN:
            {
                query.replaceWhereClause("a.user_token = ?");
                // A restricted-token login with no token binds an empty string.
                return fmeIdentity.getRestrictedToken().orElse("");
            }

            default:
            {
                throw new IllegalArgumentException("Unexpected login type " + fmeIdentity.getLoginType());
            }
        }
    }
}
