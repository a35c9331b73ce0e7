/*
 * Counts the engines tied to one tag id with the getNumEnginesForTagById statement, binding the id
 * as its only parameter and returning the count as a Long.
 */
package COM.elrolix.fmeserver.dataaccess.engines.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
public class EngineTagDao extends SafeJdbcDaoSupport {

    public EngineTagDao(DataSource dataSource, SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
    }

    public Long countForTag(long tagId) {
        return getJdbcTemplate().queryForObject(
            getSqlStatement("getNumEnginesForTagById"), Long.class, tagId);
    }

}
