/*
 * Serves as the base for the DAOs. It attaches the DataSource, resolves SQL text by keyword, and
 * adds Optional and Map helpers on top of JdbcTemplate.
 */
package COM.elrolix.webservices.fmerest4.data.common;

import COM.elrolix.webservices.fmerest4.common.beans.SqlStatements;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class SafeJdbcDaoSupport extends JdbcDaoSupport {

    private final SqlStatements sqlStatements_;

    protected SafeJdbcDaoSupport(DataSource dataSource, SqlStatements sqlStatements) {
        // Setting the DataSource creates the JdbcTemplate that subclasses get from
        // getJdbcTemplate, so it must happen before any query.
        setDataSource(dataSource);
        sqlStatements_ = sqlStatements;
    }

    protected String getSqlStatement(String keyword) {
        return sqlStatements_.getSqlStatement(keyword);
    }

    /**
     * Zero rows give an empty Optional and one row gives its mapped value. More than one row
     * throws from singleResult, and a mapper that returns null also gives an empty Optional.
     */
    protected <T> Optional<T> queryForObject(String sql, RowMapper<T> mapper, Object... args) {
        return Optional.ofNullable(
                DataAccessUtils.singleResult(
                        getJdbcTemplate().query(
                                sql,
                                mapper,
                                args)));
    }

    /**
     * Each row adds its key and value to the map, and the list that query returns is thrown away.
     * If two rows produce equal keys, the later row replaces the earlier one.
     */
    protected <T, U> Map<T, U> queryForMap(String sql, RowMapper<T> keyMapper, RowMapper<U> valueMapper, Object... args) {
        Map<T, U> map = new HashMap<>();
        getJdbcTemplate().query(
                sql,
                (rs, rowNum) -> map.put(keyMapper.mapRow(rs, rowNum), valueMapper.mapRow(rs, rowNum)),
                args);
        return map;
    }

    protected String queryForConfigProperty(String property) {
        String sql = getSqlStatement("getConfigProp");
        // Reads column 2 of the row for the named property. A missing property gives "", so a
        // caller cannot tell it apart from a stored empty value.
        return queryForObject(sql, (rs, rowNum) -> rs.getString(2), property).orElse("");
    }
}
