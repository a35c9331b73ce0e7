/*
 * Reads engine rows through named SQL statements and turns each into an EngineJdbc, which the
 * listing methods pair with a value from column 13. Each paged listing wraps its base statement in
 * a DynamicSQLStatement and hands it to processLimitAndOffsetParameters. It then binds offset and
 * the returned limit as the final parameters. listWithJob and listWithJobByTag share one base
 * statement: the first strips its join and where clause, and the second replaces them with a tag
 * join and filter. listNamesByTags groups engine names under a Long key.
 */
package COM.elrolix.fmeserver.dataaccess.engines.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.common.models.PairJdbc;
import COM.elrolix.fmeserver.dataaccess.engines.models.EngineJdbc;
import COM.elrolix.fmeserver.dataaccess.engines.models.EngineStateJdbc;
import COM.elrolix.fmeserver.dataaccess.engines.models.EngineTypeJdbc;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
public class EngineDao extends SafeJdbcDaoSupport {

    public EngineDao(DataSource dataSource, SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
    }

    /**
     * Columns are read by position 1 to 12, so every statement fed to this mapper must keep that
     * select order; columns 5 and 11 go through fromInteger, which throws IllegalArgumentException
     * for any value other than 0 or 1.
     */
    private EngineJdbc mapEngineRow(ResultSet rs, int rowNum) throws SQLException {
        return new EngineJdbc(
            rs.getLong(1),
            rs.getString(2),
            rs.getString(3),
            rs.getString(4),
            EngineTypeJdbc.fromInteger(rs.getInt(5)),
            rs.getInt(6),
            rs.getString(7),
            rs.getInt(8),
            rs.getInt(9),
            rs.getInt(10),
            EngineStateJdbc.fromInteger(rs.getInt(11)),
            rs.getTimestamp(12));
    }

    private PairJdbc<EngineJdbc, Long> mapEngineJobRow(ResultSet rs, int rowNum) throws SQLException {
        // The second value comes from column 13 through getNullableLong instead of rs.getLong, so
        // the job statements must select a 13th column after the engine columns.
        return PairJdbc.from(mapEngineRow(rs, rowNum), getNullableLong(rs, 13));
    }

    private PairJdbc<Long, String> mapEngineNameTagRow(ResultSet rs, int rowNum) throws SQLException {
        // The order is swapped: column 2 becomes the first element, the Long that listNamesByTags
        // groups on, and column 1 becomes the second element, the name.
        return PairJdbc.from(rs.getLong(2), rs.getString(1));
    }

    public Long count() {
        return getJdbcTemplate().queryForObject(
            getSqlStatement("getNumEngines"), Long.class);
    }

    public List<PairJdbc<EngineJdbc, Long>> listWithJob(long limit, long offset) {
        // A zero limit returns an empty list without querying; any other value, including a
        // negative one, goes on to processLimitAndOffsetParameters.
        if (limit == 0) { return Collections.emptyList(); }
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getEnginesWithRunningJob"));
        // The returned limitArg, not the raw limit, is bound, and it comes after offset, so the
        // paged statement's last two placeholders must take offset, then limit.
        long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);
        // Dropping the join and where clause turns the shared base statement into an unfiltered
        // list of all engines.
        String sql = dynamicStatement.removeJoin().removeWhereClause().getStatement();
        return getJdbcTemplate().query(sql, this::mapEngineJobRow, offset, limitArg);
    }

    public List<PairJdbc<EngineJdbc, Long>> listUnassignedToStream(long limit, long offset) {
        if (limit == 0) { return Collections.emptyList(); }
        DynamicSQLStatement statement = new DynamicSQLStatement(getSqlStatement("getActiveEnginesUnassignedToStream"));
        long limitArg = processLimitAndOffsetParameters(statement, limit, offset);
        // Unlike listWithJob, the statement is used unchanged apart from paging.
        String sql = statement.getStatement();
        return getJdbcTemplate().query(sql, this::mapEngineJobRow, offset, limitArg);
    }

    public long countUnassignedToStream() {
        return getJdbcTemplate().queryForObject(
            getSqlStatement("getNumActiveEnginesUnassignedToStream"), Long.class);
    }

    public List<PairJdbc<EngineJdbc, Long>> listWithJobByTag(Long tagId, long limit, long offset) {
        if (limit == 0) { return Collections.emptyList(); }
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getEnginesWithRunningJob"));
        long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);
        // The replacement where clause adds one placeholder ahead of the paging ones, which is why
        // tagId is bound before offset and limitArg.
        String sql = dynamicStatement
            .replaceJoin("JOIN fme_engine_tags t ON e.name = t.engine_instance")
            .replaceWhereClause("WHERE t.tag_id = ?")
            .getStatement();
        return getJdbcTemplate().query(sql, this::mapEngineJobRow, tagId, offset, limitArg);
    }

    public Map<Long, List<String>> listNamesByTags(List<Long> tagIds) {
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getEngineNamesByTags"));
        // One IN placeholder is generated per tag id, and tagIds.toArray() supplies them in list
        // order; a null list fails here with NullPointerException.
        dynamicStatement.replaceWhereClause("WHERE " + DynamicSQLStatement.dynamicInStatement("t.tag_id", tagIds.size()));
        return getJdbcTemplate()
            .query(dynamicStatement.getStatement(), this::mapEngineNameTagRow, tagIds.toArray())
            .stream()
            .collect(Collectors.groupingBy(PairJdbc::getFirst, Collectors.mapping(PairJdbc::getSecond, Collectors.toList())));
    }

}
