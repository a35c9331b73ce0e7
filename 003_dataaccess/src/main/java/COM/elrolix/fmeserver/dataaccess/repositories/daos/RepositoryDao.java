/*
 * Looks up a repository's numeric id by its name, using the SQL statement registered under
 * getRepositoryIDByName.
 */
package COM.elrolix.fmeserver.dataaccess.repositories.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;

import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
public class RepositoryDao extends SafeJdbcDaoSupport {

    public RepositoryDao(
            final DataSource dataSource,
            final SqlStatements sqlStatements
    ) {
        super(dataSource, sqlStatements);
    }

    /**
     * The name is bound as the single parameter; the Optional comes from the inherited
     * queryForObject helper.
     */
    public Optional<Long> getId(final String name) {
        final String sql = getSqlStatement("getRepositoryIDByName");
        return queryForObject(sql, Long.class, name);
    }
}
