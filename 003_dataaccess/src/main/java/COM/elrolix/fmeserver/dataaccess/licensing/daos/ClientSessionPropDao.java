/*
 * Looks up a single client session property row by its type. It binds the type's integer code and
 * maps the returned row by column position.
 */
package COM.elrolix.fmeserver.dataaccess.licensing.daos;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;
import COM.elrolix.fmeserver.dataaccess.licensing.models.ClientSessionPropJdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

@Repository
public class ClientSessionPropDao extends SafeJdbcDaoSupport {
    public ClientSessionPropDao(DataSource dataSource, SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
    }

    public Optional<ClientSessionPropJdbc> get(ClientSessionPropJdbc.ClientSessionPropType propType) {
        String sql = getSqlStatement("getClientSessionPropByType");

        return queryForObject(sql, this::mapRow, propType.getPropType());
    }

    private ClientSessionPropJdbc mapRow(ResultSet rs, int i) throws SQLException {
        // Column 1 holds the type code, which is converted back to the enum. It is followed by a
        // timestamp and two strings, matching the order of the ClientSessionPropJdbc constructor.
        return new ClientSessionPropJdbc(ClientSessionPropJdbc.convertClientSessionPropType(rs.getInt(1)), rs.getTimestamp(2), rs.getString(3), rs.getString(4));
    }
}
