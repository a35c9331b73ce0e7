/*
 * Builds a StatementComponents for user-account queries that filters by at most one of server name
 * or tenant. The two short overloads pass null for the other filter and delegate to the
 * three-argument form. Unlike the other builders, the clause here includes the WHERE word.
 */
package COM.elrolix.fmeserver.database;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class UserAccountFilterUtil {
    public static StatementComponents buildFilteredStatement(String baseKeyword,
                                                             String serverName) {
        return buildFilteredStatement(baseKeyword, serverName, null);
    }

    public static StatementComponents buildFilteredStatement(String baseKeyword,
                                                             UUID tenantId) {
        return buildFilteredStatement(baseKeyword, null, tenantId);
    }

    public static StatementComponents buildFilteredStatement(String baseKeyword,
                                                             String serverName,
                                                             UUID tenantId) {
        String whereClause = "";
        String keyword = baseKeyword;
        List<Object> parameters = new ArrayList<>();
        // Server name takes precedence: a non-blank name ignores tenantId, so passing both yields
        // only "WHERE ls.name = ?" with keyword base+"Server". A blank or whitespace-only name
        // falls through to the tenant check.
        if (StringUtils.isNotBlank(serverName)) {
            whereClause = "WHERE ls.name = ?";
            keyword += "Server";
            parameters.add(serverName);
        } else if (tenantId != null) {
            whereClause = "WHERE au.tenant_id = ?";
            keyword += "Tenant";
            parameters.add(tenantId);
        }
        // With neither filter, where stays empty, keyword equals baseKeyword and parameters is an
        // empty list.
        StatementComponents components = new StatementComponents();
        components.keyword = keyword;
        components.where = whereClause;
        components.parameters = parameters;
        return components;
    }
}
