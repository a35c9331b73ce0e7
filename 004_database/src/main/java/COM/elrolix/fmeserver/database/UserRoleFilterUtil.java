/*
 * Builds a StatementComponents for role queries from up to three conditions joined by AND: an
 * internal flag, exclusion of roles that are user accounts, and either a server name or a tenant.
 * The four-argument overload passes a null tenant. The fragment has no WHERE word, and each
 * condition ends with a space so the next can be appended.
 */
package COM.elrolix.fmeserver.database;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class UserRoleFilterUtil {
    public static StatementComponents buildFilteredStatement(String baseKeyword,
                                                             String serverName,
                                                             Boolean internal,
                                                             Boolean includeUserRoles) {
        return buildFilteredStatement(baseKeyword,
                serverName,
                internal,
                includeUserRoles,
                null);
    }

    public static StatementComponents buildFilteredStatement(String baseKeyword,
                                                             String serverName,
                                                             Boolean internal,
                                                             Boolean includeUserRoles,
                                                             UUID tenantId) {
        String whereClause = "";
        String keyword = baseKeyword;
        List<Object> parameters = new ArrayList<>();
        if (internal != null) {
            whereClause += "internal = ? ";
            keyword += "Internal";
            parameters.add(internal);
        }
        // Only an explicit false excludes; null or true adds nothing. This condition binds no
        // value, so it adds to the keyword without adding to parameters.
        if (includeUserRoles != null && !includeUserRoles) {
            if (StringUtils.isNotEmpty(whereClause)) {
                whereClause += "AND ";
            }
            whereClause += "r.role_id NOT IN (SELECT useraccount_id FROM fme_useraccount) ";
            keyword += "ExcludeUserRoles";
        }
        // A non-blank server name suppresses the tenant filter. Example: internal=true,
        // includeUserRoles=false and tenant t give "internal = ? AND r.role_id NOT IN (...) AND
        // ar.tenant_id = ? ", keyword base+"InternalExcludeUserRolesTenant", parameters [true, t].
        if (StringUtils.isNotBlank(serverName)) {
            if (StringUtils.isNotEmpty(whereClause)) {
                whereClause += "AND ";
            }
            whereClause += "ls.name = ? ";
            keyword += "Server";
            parameters.add(serverName);
        } else if (tenantId != null) {
            if (StringUtils.isNotEmpty(whereClause)) {
                whereClause += "AND ";
            }
            whereClause += "ar.tenant_id = ? ";
            keyword += "Tenant";
            parameters.add(tenantId);
        }
        StatementComponents components = new StatementComponents();
        components.keyword = keyword;
        components.where = whereClause;
        components.parameters = parameters;
        return components;
    }
}
