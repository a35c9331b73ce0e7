/*
 * Looks up the LDAP link of one account or role by its name through a bundled statement. The
 * leading columns of the row are returned as strings, wrapped in an Optional by the shared
 * queryForObject helper.
 */
package COM.elrolix.fmeserver.dataaccess.ldap;

import COM.elrolix.fmeserver.dataaccess.common.SafeJdbcDaoSupport;
import COM.elrolix.fmeserver.dataaccess.common.beans.SqlStatements;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.stereotype.Repository;

/**
 * The stored links of accounts and roles to entries of an LDAP server. Each row is returned as
 * its column values, in the order of the statement's select list.
 */
@Repository
public class LDAPLinkDao extends SafeJdbcDaoSupport {
    public LDAPLinkDao(DataSource dataSource, SqlStatements sqlStatements) {
        super(dataSource, sqlStatements);
    }

    /** authentication id, distinguished name, name, full name, e-mail, server name. */
    public Optional<String[]> getAccountLink(String accountName) {
        // Reads six columns, so the select list must hold at least six, in the order listed above.
        return queryForObject(getSqlStatement("getLDAPAccountLinkByAccountName"), (rs, i) -> columns(rs, 6), accountName);
    }

    /** distinguished name, name, server name. */
    public Optional<String[]> getRoleLink(String roleName) {
        return queryForObject(getSqlStatement("getLDAPRoleLinkByRoleName"), (rs, i) -> columns(rs, 3), roleName);
    }

    /**
     * Reads columns 1 to count with getString, so SQL NULL becomes null in the array. A count
     * larger than the select list makes the driver throw SQLException.
     */
    private static String[] columns(ResultSet rs, int count) throws SQLException {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = rs.getString(i + 1);
        }
        return values;
    }
}
