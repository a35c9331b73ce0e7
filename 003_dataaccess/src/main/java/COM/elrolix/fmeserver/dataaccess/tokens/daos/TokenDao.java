/*
 * Token updates keyed by account: each method looks up a named SQL statement and runs it through
 * the JdbcTemplate, binding the account UUID as converted by the shared UUIDDaoSupport.
 */
package COM.elrolix.fmeserver.dataaccess.tokens.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;

import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
@TransactionalWithCheckedExceptions
public class TokenDao extends SafeJdbcDaoSupport
{
    /**
     * Turns a UUID into the bind value the SQL statements expect for account columns.
     */
    private final UUIDDaoSupport uuidDaoSupport;

    public TokenDao(final DataSource dataSource,
                    final SqlStatements sqlStatements,
                    final UUIDDaoSupport uuidDaoSupport)
    {
        super(dataSource, sqlStatements);
        this.uuidDaoSupport = uuidDaoSupport;
    }

    /**
     * Binds false first and then the converted account id, so the placeholders in
     * "disableUserTokenByUser" must appear in that order.
     */
    public void disableTokenByAccountID(final UUID accountID)
    {
        final String sql = getSqlStatement("disableUserTokenByUser");

        getJdbcTemplate().update(
            sql,
            false,
            uuidDaoSupport.fromUuid(accountID));
    }

    /**
     * Deletes whatever rows "removeUserToken" matches for the account; if none match, the update
     * changes nothing.
     */
    public void deleteByAccountID(final UUID accountID)
    {
        final String sql = getSqlStatement("removeUserToken");

        getJdbcTemplate().update(
            sql,
            uuidDaoSupport.fromUuid(accountID));
    }
}
