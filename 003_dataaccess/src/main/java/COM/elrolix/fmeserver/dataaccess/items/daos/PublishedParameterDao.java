/*
 * Reads the published parameters of one item using the bundled statement
 * getPublishedParametersByItemID. Each row is mapped by column position into a
 * PublishedParameterJdbc.
 */
package COM.elrolix.fmeserver.dataaccess.items.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.items.models.PublishedParameterJdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

/**
 * The published parameters of a repository item (workspace).
 */
@Repository
public class PublishedParameterDao extends SafeJdbcDaoSupport {
    public PublishedParameterDao(DataSource dataSource, SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
    }

    /**
     * The item id is the only bound argument. An item with no parameters gives an empty list.
     */
    public List<PublishedParameterJdbc> list(long itemId) {
        String sql = getSqlStatement("getPublishedParametersByItemID");
        return getJdbcTemplate().query(sql, this::mapRow, itemId);
    }

    /**
     * Depends on the select-list order: column 1 is the long id, columns 2 to 7 are strings,
     * column 8 is a boolean and column 9 is a string. Reordering the statement's columns silently
     * changes which field gets which value. SQL NULL in column 8 reads as false.
     */
    private PublishedParameterJdbc mapRow(ResultSet rs, int rowNum) throws SQLException {
        return new PublishedParameterJdbc(rs.getLong(1),
                rs.getString(2),
                rs.getString(3),
                rs.getString(4),
                rs.getString(5),
                rs.getString(6),
                rs.getString(7),
                rs.getBoolean(8),
                rs.getString(9));
    }
}
