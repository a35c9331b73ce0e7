/*
 * Keeps a flat set of engine assignment rule property names, each handled as a single string with
 * no id or other columns. Every method runs one keyed statement inside the transaction set by the
 * class annotation.
 */
package COM.elrolix.fmeserver.dataaccess.configuration.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class EngineRulePropsDao extends SafeJdbcDaoSupport {

    /**
     * @param dataSource    the datasource to use
     * @param sqlStatements the sql statements to use
     */
    public EngineRulePropsDao(DataSource dataSource,
                              SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
    }

    public List<String> list() {
        return getJdbcTemplate().queryForList(getSqlStatement("getEngineAssignRuleProps"), String.class);
    }

    /**
     * True when the lookup by name returns a row; an empty Optional means the name is absent.
     */
    public boolean exists(String name) {
        return queryForObject(getSqlStatement("getEngineAssignRulePropByName"), String.class, name).isPresent();
    }

    public void insert(String name) {
        getJdbcTemplate().update(getSqlStatement("insertEngineAssignRuleProp"), name);
    }

    /**
     * True when at least one row was removed, false for an unknown name.
     */
    public boolean delete(String name) {
        return getJdbcTemplate().update(getSqlStatement("deleteEngineAssignRuleProp"), name) > 0;
    }
}
