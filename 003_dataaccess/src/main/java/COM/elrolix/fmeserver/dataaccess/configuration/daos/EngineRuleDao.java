/*
 * Reads and writes engine assignment rules, each kept as one rule row plus queue-name rows keyed
 * by the rule's UUID. SQL text is looked up by key through getSqlStatement, and the injected
 * UUIDDaoSupport converts ids to and from column values. Reads map the rule row, then call
 * getAssignedQueues to add its queues; writes pair the rule statement with insertAssignedQueues or
 * deleteAssignRuleQueues. Calls through the Spring proxy run in a transaction that rolls back on
 * unchecked exceptions and FMEServerException.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.configuration.models.EngineRuleJdbc;
import COM.elrolix.fmeserver.dataaccess.configuration.models.EngineRuleType;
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
public class EngineRuleDao extends SafeJdbcDaoSupport {

    /**
     * Converts ids both ways: to bind every id parameter, and to read column 1 of rule rows.
     */
    private final UUIDDaoSupport uuidDaoSupport;

    public EngineRuleDao(
            DataSource dataSource,
            UUIDDaoSupport uuidDaoSupport,
            SqlStatements sqlStatements) {

        super(dataSource, sqlStatements);

        this.uuidDaoSupport = uuidDaoSupport;
    }

    public long size() {
        String sql = getSqlStatement("getNumEngineAssignRules");

        return getJdbcTemplate().queryForObject(sql, Long.class);
    }

    /**
     * A limit of 0 returns an empty list without touching the database.
     */
    public List<EngineRuleJdbc> list(long limit, long offset) {
        if (limit == 0) {
            return Collections.emptyList();
        }

        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getEngineAssignRulesNoStreams"));
        // The helper adjusts the statement for paging and returns the limit value to bind; the
        // query binds offset before that value.
        long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);
        String sql = dynamicStatement.getStatement();

        // Each returned rule then costs one more query for its queues, so a page of 50 rules
        // issues 51 queries.
        List<EngineRuleJdbc> engineRules = getJdbcTemplate().query(sql, this::mapEngineRuleRow, offset, limitArg);

        // Populate the queues field
        engineRules.forEach(this::getAssignedQueues);
        return engineRules;
    }

    /**
     * An empty Optional means no row matched; only a found rule triggers the queue query.
     */
    public Optional<EngineRuleJdbc> get(UUID id) {
        String sql = getSqlStatement("getEngineAssignRuleById");
        Optional<EngineRuleJdbc> engineRule = queryForObject(sql, this::mapEngineRuleRow, uuidDaoSupport.fromUuid(id));

        // Populate the queues field
        engineRule.ifPresent(this::getAssignedQueues);
        return engineRule;
    }

    /**
     * Writes the rule row first, then one row per queue name; a failing queue insert rolls back
     * the rule insert within the transaction.
     */
    public void insert(EngineRuleJdbc engineRule) {
        String sql = getSqlStatement("insertEngineAssignRule");
        getJdbcTemplate().update(sql,
                uuidDaoSupport.fromUuid(engineRule.id),
                engineRule.name,
                engineRule.type.asInteger(),
                engineRule.rule,
                engineRule.isEnabled);

        insertAssignedQueues(engineRule);
    }

    /**
     * Replaces the queue rows wholesale (delete all, reinsert the current list) before updating
     * the rule row. The result counts only the rule-row update, so it is false when no rule has
     * this id even though the queue statements have already run.
     */
    public boolean update(EngineRuleJdbc engineRule) {
        deleteAssignRuleQueues(engineRule.id);
        insertAssignedQueues(engineRule);

        String sql = getSqlStatement("updateEngineAssignRule");
        return getJdbcTemplate().update(sql,
                engineRule.name,
                engineRule.type.asInteger(),
                engineRule.rule,
                engineRule.isEnabled,
                uuidDaoSupport.fromUuid(engineRule.id)) > 0;
    }

    /**
     * Only the rule delete statement runs here; deleteAssignRuleQueues is not called. True when at
     * least one row was removed.
     */
    public boolean delete(UUID id) {
        String sql = getSqlStatement("deleteEngineAssignRuleById");
        return getJdbcTemplate().update(sql, uuidDaoSupport.fromUuid(id)) > 0;
    }

    /**
     * Changes only the enabled flag; the flag is bound before the id.
     */
    public boolean update(UUID id, boolean isEnabled) {
        String sql = getSqlStatement("updateEngineAssignRuleIsEnabled");
        return getJdbcTemplate().update(sql, isEnabled, uuidDaoSupport.fromUuid(id)) > 0;
    }

    /**
     * Maps columns 1 to 5 as id, name, type code, rule and enabled flag; queues start empty and
     * are filled afterwards by getAssignedQueues.
     */
    private EngineRuleJdbc mapEngineRuleRow(ResultSet rs, int rowNum) throws SQLException {
        UUID id = uuidDaoSupport.toUuid(rs, 1);
        return new EngineRuleJdbc(
                id,
                rs.getString(2), // name,
                EngineRuleType.convertType(rs.getInt(3)), //type,
                rs.getString(4), // rule,
                Collections.emptyList(),
                rs.getBoolean(5) // isEnabled
        );
    }

    private String mapEngineQueueRow(ResultSet rs, int rowNum) throws SQLException {
        return rs.getString(1);
    }

    /**
     * Adds the stored queue names to the passed rule's queues instead of returning them.
     */
    private void getAssignedQueues(EngineRuleJdbc engineRule) {
        String sql = getSqlStatement("getEngineAssignRuleQueuesById");
        List<String> engineQueues = getJdbcTemplate().query(sql, this::mapEngineQueueRow, uuidDaoSupport.fromUuid(engineRule.id));
        engineRule.queues.addAll(engineQueues);
    }

    /**
     * One insert per queue name in list order: an empty list writes nothing, and a repeated name
     * is sent twice.
     */
    private void insertAssignedQueues(EngineRuleJdbc engineRule) {
        for (String queue : engineRule.queues) {
            getJdbcTemplate().update(getSqlStatement("insertEngineAssignRuleQueue"), uuidDaoSupport.fromUuid(engineRule.id), queue);
        }
    }

    /**
     * False when the rule had no queue rows, which update treats as a normal case.
     */
    public boolean deleteAssignRuleQueues(UUID id) {
        String sql = getSqlStatement("deleteEngineAssignRuleQueuesById");
        return getJdbcTemplate().update(sql, uuidDaoSupport.fromUuid(id)) > 0;
    }
}
