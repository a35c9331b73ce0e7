/*
 * Turns optional role and category filters into a StatementComponents holding a WHERE-clause
 * fragment without the WHERE word, a keyword built from baseKeyword plus a suffix, and the bind
 * values in placeholder order.
 */
package COM.elrolix.fmeserver.database;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AppResourceFilterUtil {
    public static StatementComponents buildFilteredStatement(String baseKeyword, Object roleID, Long categoryID) {
        String whereClause = "";
        String keyword = baseKeyword;
        List<Object> parameters = new ArrayList<>();

        if (roleID != null) {
            whereClause += "aar.role_id = ? ";
            keyword += "Role";
            parameters.add(roleID);
        }
        if (categoryID != null) {
            // AND is added only after a role condition. With role 5 and category 7 the result is
            // "aar.role_id = ? AND a.category_id = ? ", keyword base+"RoleCategory", parameters
            // [5, 7].
            if (StringUtils.isNotEmpty(whereClause)) {
                whereClause += "AND ";
            }
            whereClause += "a.category_id = ? ";
            keyword += "Category";
            parameters.add(categoryID);
        }

        StatementComponents components = new StatementComponents();
        components.keyword = keyword;
        components.where = whereClause;
        components.parameters = parameters;
        return components;
    }
}
