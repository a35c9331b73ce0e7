/*
 * Builds the WHERE text for listing application resources from the filters that are present.
 */
package COM.elrolix.fmeserver.database;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The WHERE clause of an application-resource listing: by owner and/or by category name, one
 * "?" placeholder per given filter, owner first.
 */
public class SecurityResourcesDbUtils {
    /**
     * No filters give an empty string. Both filters give "WHERE a.owner = ? AND c.name = ?", so
     * the caller binds the owner before the category name. The statement must define the aliases a
     * and c.
     */
    public static String buildWhereClause(UUID owner, String categoryName) {
        List<String> conditions = new ArrayList<>();
        if (owner != null) {
            conditions.add("a.owner = ?");
        }
        if (categoryName != null) {
            conditions.add("c.name = ?");
        }
        return conditions.isEmpty() ? "" : "WHERE " + String.join(" AND ", conditions);
    }
}
