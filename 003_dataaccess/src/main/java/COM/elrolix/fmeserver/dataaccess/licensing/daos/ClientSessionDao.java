/*
 * Reads and writes client session rows through Spring's JdbcTemplate. Each SQL text is fetched by
 * key, and UUID ids are converted to the database form through uuidDaoSupport before binding.
 * Single-row updates report success as a changed-row count above zero, and mapRow rebuilds a
 * ClientSessionJdbc from a row by column position. The two conflict helpers pair an insert with an
 * increment, running the second only when the first throws a DataAccessException.
 */
package COM.elrolix.fmeserver.dataaccess.licensing.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.UUIDDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.licensing.models.ClientSessionJdbc;
import COM.elrolix.fmeserver.database.DynamicSQLStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository
public class ClientSessionDao extends SafeJdbcDaoSupport {
    private UUIDDaoSupport uuidDaoSupport;

    public ClientSessionDao(DataSource dataSource, UUIDDaoSupport uuidDaoSupport, SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
        this.uuidDaoSupport = uuidDaoSupport;
    }

    public Optional<ClientSessionJdbc> get(UUID id) {
        String sql =  getSqlStatement("getClientSessionById");
        return queryForObject(sql, this::mapRow, uuidDaoSupport.fromUuid(id));
    }

    public List<ClientSessionJdbc> list(long limit, long offset) {
        // A zero limit returns an empty list without touching the database.
        if (limit == 0) return Collections.emptyList();

        DynamicSQLStatement dynamicStatement = new DynamicSQLStatement(getSqlStatement("getClientSessions"));
        // The helper adjusts the statement for limit and offset and returns the limit value to
        // bind. Offset is bound first and limitArg second, which is the order the placeholders in
        // getClientSessions must follow.
        long limitArg = processLimitAndOffsetParameters(dynamicStatement, limit, offset);

        String sql = dynamicStatement.getStatement();
        return getJdbcTemplate().query(sql, this::mapRow, offset, limitArg);
    }

    public long size() {
        String sql = getSqlStatement("getNumClientSessions");
        return getJdbcTemplate().queryForObject(sql, Long.class);
    }

    public void insert(ClientSessionJdbc clientSession) {
        String sql = getSqlStatement("insertClientSession");

        // Argument order must match the insertClientSession placeholders. Session type and client
        // type are stored as their integer codes.
        getJdbcTemplate().update(sql, uuidDaoSupport.fromUuid(clientSession.id), clientSession.sessionType.asInteger(), clientSession.name, clientSession.expiry, clientSession.expirySecondsFromNow, clientSession.clientBuildString, clientSession.clientBuildNumber, clientSession.clientPlatform, clientSession.clientType.asInteger(), clientSession.clientNum, clientSession.lastUpdated, clientSession.lastUpdatedUser);
    }

    public boolean update(UUID id, Date expiry, Date lastUpdated, String lastUpdateUser) {
        String sql = getSqlStatement("updateClientSessionById");

        return getJdbcTemplate().update(sql, expiry, lastUpdated, lastUpdateUser, uuidDaoSupport.fromUuid(id)) > 0;
    }

    /**
     * Works like the Date overload, but sets the expiry as a count of seconds from now, through a
     * different statement.
     */
    public boolean update(UUID id, long expiry_secsfromnow, Date lastUpdated, String lastUpdateUser) {
        String sql = getSqlStatement("updateClientSessionExpirySecsFromNowById");

        return getJdbcTemplate().update(sql, expiry_secsfromnow, lastUpdated, lastUpdateUser, uuidDaoSupport.fromUuid(id)) > 0;
    }

    public long numNotExpired() {
        String sql = getSqlStatement("getNumClientSessionsNotExpired");

        // The current time is bound as the only parameter, so sessions are counted against the
        // moment of the call.
        return getJdbcTemplate().queryForObject(sql, Long.class, new Date());
    }

    /**
     * Any DataAccessException from the insert, not only a duplicate key, sends control to the
     * increment, and the increment's boolean result is discarded.
     */
    public void insertOnConflictDoUpdate(ClientSessionJdbc clientSession) {
        try {
            insert(clientSession);
        } catch (DataAccessException e) {
            updateLicenseIncrementClientNumById(clientSession.id, clientSession.expiry, clientSession.lastUpdated, clientSession.lastUpdatedUser);
        }
    }

    /**
     * The insert runs only if the increment throws. An increment that matches no row returns false
     * without throwing, so in that case nothing is inserted.
     */
    public void updateOnConflictDoInsert(ClientSessionJdbc clientSession) {
        try {
            updateLicenseIncrementClientNumById(clientSession.id, clientSession.expiry, clientSession.lastUpdated, clientSession.lastUpdatedUser);
        } catch (DataAccessException e) {
            insert(clientSession);
        }
    }

    public boolean updateLicenseDecrementClientNumById(UUID id, Date lastUpdated, String lastUpdateUser) {
        String sql = getSqlStatement("updateClientSessionDecrementClientNumById");

        return getJdbcTemplate().update(sql, lastUpdated, lastUpdateUser, uuidDaoSupport.fromUuid(id)) > 0;
    }

    public boolean updateLicenseIncrementClientNumById(UUID id, Date expiry, Date lastUpdated, String lastUpdateUser) {
        String sql = getSqlStatement("updateClientSessionIncrementClientNumById");

        return getJdbcTemplate().update(sql, expiry, lastUpdated, lastUpdateUser, uuidDaoSupport.fromUuid(id)) > 0;
    }

    public boolean updateClientSessionExpiryById(UUID id, Date expiry) {
        String sql = getSqlStatement("updateClientSessionExpiryById");

        return getJdbcTemplate().update(sql, expiry, uuidDaoSupport.fromUuid(id)) > 0;
    }

    public boolean updateClientSessionExpiryClientNumById(UUID id, Date expiry, int clientNum) {
        String sql = getSqlStatement("updateClientSessionExpiryClientNumById");

        return getJdbcTemplate().update(sql, expiry, clientNum, uuidDaoSupport.fromUuid(id)) > 0;
    }

    /**
     * Columns are read by position, 1 to 12, in the order of the ClientSessionJdbc constructor:
     * id, session type code, name, expiry, expiry seconds, build string, build number, platform,
     * client type code, client number, last-updated time and last-updated user. Every select that
     * uses this mapper must return its columns in that order.
     */
    private ClientSessionJdbc mapRow(ResultSet rs, int i) throws SQLException {
        ClientSessionJdbc cs = new ClientSessionJdbc(
                uuidDaoSupport.toUuid(rs, 1),
                ClientSessionJdbc.convertSessionType(rs.getInt(2)),
                rs.getString(3),
                rs.getTimestamp(4),
                rs.getInt(5),
                rs.getString(6),
                rs.getInt(7),
                rs.getString(8),
                ClientSessionJdbc.convertClientType(rs.getInt(9)),
                rs.getInt(10),
                rs.getTimestamp(11),
                rs.getString(12)
                );

        return cs;
    }
}
