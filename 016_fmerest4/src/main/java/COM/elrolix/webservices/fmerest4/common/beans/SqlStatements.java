/*
 * Looks up SQL text by keyword in a ResourceBundle supplied at construction.
 */
package COM.elrolix.webservices.fmerest4.common.beans;

import java.util.ResourceBundle;

public class SqlStatements {

  private final ResourceBundle sqlStatementsBundle_;

  public SqlStatements(ResourceBundle bundle) {
    sqlStatementsBundle_ = bundle;
  }

  public String getSqlStatement(String stmtKeyword) {
    // An unknown keyword throws MissingResourceException.
    return sqlStatementsBundle_.getString(stmtKeyword);
  }
}
