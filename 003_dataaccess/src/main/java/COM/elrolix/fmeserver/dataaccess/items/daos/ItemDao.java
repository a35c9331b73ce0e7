/*
 * Looks up an item id by repository id and item name with the getItemIDByName statement, using the
 * base class's queryForObject, which wraps the result in an Optional.
 */
package COM.elrolix.fmeserver.dataaccess.items.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;

import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
public class ItemDao extends SafeJdbcDaoSupport {

    public ItemDao(DataSource dataSource, SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
    }

    public Optional<Long> getId(Long repositoryId, String name) {
        String sql = getSqlStatement("getItemIDByName");
        return queryForObject(sql, Long.class, repositoryId, name);
    }

}
