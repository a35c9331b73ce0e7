/*
 * Builds the statement keyword, the WHERE text and the bound values that restrict a tag listing to
 * the given tag types.
 */
package COM.elrolix.fmeserver.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE clause that limits a tag (queue) listing to the given tag types ("STANDARD",
 * "STREAM"), bound as their stored numbers.
 */
public class TagsFilterUtil {
    /**
     * The index in this list is the stored number: STANDARD is 0 and STREAM is 1.
     */
    private static final List<String> kTagTypes = java.util.Arrays.asList("STANDARD", "STREAM");

    /**
     * Each type name is appended to the keyword in list order. For example, ["STREAM"] with base
     * "getTags" gives keyword "getTagsSTREAM", where "WHERE t.type IN (?)" and parameter 1. An
     * empty list gives the base keyword and no WHERE. An unknown type throws before anything is
     * returned.
     */
    public static StatementComponents buildTagStatement(List<String> types, String baseKeyword) {
        StatementComponents components = new StatementComponents();
        List<Object> parameters = new ArrayList<>();
        StringBuilder keyword = new StringBuilder(baseKeyword);
        for (String type : types) {
            int value = kTagTypes.indexOf(type);
            if (value < 0) {
                throw new IllegalArgumentException("Unknown tag type: " + type);
            }
            keyword.append(type);
            parameters.add(value);
        }
        components.keyword = keyword.toString();
        components.where = types.isEmpty() ? "" : "WHERE " + DynamicSQLStatement.dynamicInStatement("t.type", types.size());
        components.parameters = parameters;
        return components;
    }
}
