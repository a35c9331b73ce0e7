/*
 * Fetches one schedule task by category and name and maps its row into a ScheduleRow. The result
 * is a stream of zero or one row, built from the Optional that the inherited queryForObject
 * returns.
 */
package COM.elrolix.fmeserver.dataaccess.schedules.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.schedules.models.ScheduleRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class ScheduleDao extends SafeJdbcDaoSupport {

    /**
     * Reads the UUID values in columns 16 and 21.
     */
    private final UUIDDaoSupport uuidDaoSupport;

    public ScheduleDao(
            final DataSource dataSource,
            final SqlStatements sqlStatements,
            final UUIDDaoSupport uuidDaoSupport
    ) {
        super(dataSource, sqlStatements);
        this.uuidDaoSupport = uuidDaoSupport;
    }

    /**
     * category and name are bound, in that order, to the placeholders of getScheduleTaskByName.
     */
    public Stream<ScheduleRow> getTask(final String category, final String name) {
        return queryForObject(
                getSqlStatement("getScheduleTaskByName"),
                (rs, rowNum) -> map(rs),
                category,
                name
        ).map(Stream::of).orElse(Stream.empty());
    }

    /**
     * Columns are read out of order to match the argument order of ScheduleRow's constructor, so a
     * change to either the statement or the constructor must keep these positions aligned. For SQL
     * NULL, getInt and getLong give 0 and getBoolean gives false.
     */
    private ScheduleRow map(final ResultSet resultSet) throws SQLException {
        return new ScheduleRow(
                resultSet.getString(2),
                resultSet.getString(3),
                resultSet.getBoolean(12),
                resultSet.getString(13),
                uuidDaoSupport.toUuid(resultSet, 21),
                resultSet.getTimestamp(7),
                resultSet.getTimestamp(8),
                resultSet.getString(9),
                resultSet.getString(10),
                resultSet.getInt(11),
                resultSet.getInt(15),
                resultSet.getString(4),
                resultSet.getString(5),
                uuidDaoSupport.toUuid(resultSet, 16),
                resultSet.getString(6),
                resultSet.getBoolean(14),
                resultSet.getLong(17),
                resultSet.getLong(18),
                resultSet.getLong(19),
                resultSet.getLong(20)
        );
    }
}
