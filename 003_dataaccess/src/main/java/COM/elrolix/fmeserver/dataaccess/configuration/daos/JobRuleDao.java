/*
 * Reads and writes job routing rules stored as single rows, with UUID ids converted by the
 * injected UUIDDaoSupport and SQL text looked up by key through getSqlStatement. Every read goes
 * through mapRow, while each write binds its values in the order its keyed statement expects. The
 * four-argument update swaps order ids between two rules. Calls through the Spring proxy run in a
 * transaction that rolls back on unchecked exceptions and FMEServerException.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.configuration.models.InsertJobRuleJdbc;
import COM.elrolix.fmeserver.dataaccess.configuration.models.JobRuleJdbc;
import COM.elrolix.fmeserver.dataaccess.configuration.models.JobRuleType;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class JobRuleDao extends SafeJdbcDaoSupport {
    private final UUIDDaoSupport uuidDaoSupport;

    /**
     * @param dataSource    the datasource to use
     * @param sqlStatements the sql statements to use
     */
    public JobRuleDao(DataSource dataSource,
                       UUIDDaoSupport uuidDaoSupport,
                       SqlStatements sqlStatements) {

        super(dataSource, sqlStatements);

        this.uuidDaoSupport = uuidDaoSupport;
    }

    /**
     * Maps columns 1 to 7 as id, name, type code, rule, exported expression, tag id and enabled
     * flag; getLong yields 0 for a null tag id.
     */
    private JobRuleJdbc mapRow(ResultSet rs, int rowNum) throws SQLException {
        JobRuleJdbc jobRule = new JobRuleJdbc(uuidDaoSupport.toUuid(rs, 1),
                rs.getString(2), // name
                JobRuleType.convertType(rs.getInt(3)), // type
                rs.getString(4), // rule
                rs.getString(5), // exportedExpression
                rs.getLong(6), // tagId
                rs.getBoolean(7) // isEnabled
        );
        return jobRule;
    }

    public long size() {
        String sql = getSqlStatement("getNumJobRouteRules");
        return getJdbcTemplate().queryForObject(sql, Long.class);
    }

    /**
     * A limit of 0 returns an empty list without a query; otherwise offset is bound before the
     * limit value returned by the helper.
     */
    public List<JobRuleJdbc> list(long limit, long offset) {
        if (limit == 0) {
            return Collections.emptyList();
        }

        // Read the SQL statement
        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getJobRouteRules"));
        long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);

        String sql = dynamicStatement.getStatement();

        return getJdbcTemplate().query(sql, this::mapRow, offset, limitArg);
    }

    /**
     * Returns every rule whose type code matches, with no paging.
     */
    public List<JobRuleJdbc> list(JobRuleType type) {
        String sql = getSqlStatement("getJobRouteRulesByType");

        return getJdbcTemplate().query(sql, this::mapRow, type.asInteger());
    }

    public Optional<JobRuleJdbc> get(UUID id) {
        String sql = getSqlStatement("getJobRouteRuleById");
        return queryForObject(sql, this::mapRow, uuidDaoSupport.fromUuid(id));
    }

    /**
     * Binds six values; the exported expression read by mapRow is not among them.
     */
    public void insert(InsertJobRuleJdbc jobRule) {
        String sql = getSqlStatement("insertJobRouteRule");

        getJdbcTemplate().update(sql,
                uuidDaoSupport.fromUuid(jobRule.id),
                jobRule.name,
                jobRule.type.asInteger(),
                jobRule.rule,
                jobRule.tagId,
                jobRule.isEnabled);
    }

    /**
     * Overwrites name, type, rule, tag id and enabled flag of one rule, with the id bound last;
     * true when a row matched.
     */
    public boolean update(UUID id, String name, JobRuleType type, String rule, long tagId, boolean isEnabled) {
        String sql = getSqlStatement("updateJobRouteRule");
        return getJdbcTemplate().update(sql, name, type.asInteger(), rule, tagId, isEnabled, uuidDaoSupport.fromUuid(id)) > 0;
    }

    /**
     * Binds the rule text and then the id to the updateJobRouteRuleExp statement; true when a row
     * matched.
     */
    public boolean updateJobRouteRuleExp(UUID id, String rule) {
        String sql = getSqlStatement("updateJobRouteRuleExp");
        return getJdbcTemplate().update(sql, rule, uuidDaoSupport.fromUuid(id)) > 0;
    }

    public boolean delete(UUID id) {
        String sql = getSqlStatement("deleteJobRouteRuleById");
        return getJdbcTemplate().update(sql, uuidDaoSupport.fromUuid(id)) > 0;
    }

    /**
     * Rule id1 receives orderId2 and rule id2 receives orderId1: with id1 at 3 and id2 at 5, id1
     * ends at 5 and id2 at 3. The current order ids must be passed in, since they are not read
     * here. A false result, when either rule is missing, does not undo the other update because no
     * exception is thrown.
     */
    public boolean update(UUID id1, long orderId1, UUID id2, long orderId2) {
        String sql = getSqlStatement("updateJobRouteRuleOrderId");

        // Swap the orderId values between the two rules
        int update1 = getJdbcTemplate().update(sql, orderId2, uuidDaoSupport.fromUuid(id1));
        int update2 = getJdbcTemplate().update(sql, orderId1, uuidDaoSupport.fromUuid(id2));

        return update1 > 0 && update2 > 0;
    }

    /**
     * Changes only the enabled flag; the flag is bound before the id.
     */
    public boolean update(UUID id, boolean isEnabled) {
        String sql = getSqlStatement("updateJobRouteRuleIsEnabled");
        return getJdbcTemplate().update(sql, isEnabled, uuidDaoSupport.fromUuid(id)) > 0;
    }
}
