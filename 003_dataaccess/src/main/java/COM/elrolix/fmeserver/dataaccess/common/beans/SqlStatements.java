/*
 * Wraps a ResourceBundle of SQL text; getSqlStatement returns the text for a key, and
 * ResourceBundle throws MissingResourceException for unknown keys.
 */
package COM.elrolix.fmeserver.dataaccess.common.beans;

import java.util.ResourceBundle;

public class SqlStatements {

    private final ResourceBundle sqlStatementsBundle_;

    public SqlStatements(ResourceBundle bundle) {
        sqlStatementsBundle_ = bundle;
    }

    public String getSqlStatement(String stmtKeyword) {
        return sqlStatementsBundle_.getString(stmtKeyword);
    }
}
