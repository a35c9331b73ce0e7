/*
 * A mutable holder whose fields start as empty strings and an empty list, so an unset part adds no
 * text and no bound values.
 */
package COM.elrolix.fmeserver.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a filtered statement that the filter builders produce: the statement keyword,
 * the table, WHERE and ORDER BY texts, and the values bound to the "?" placeholders they hold,
 * in placeholder order.
 */
public class StatementComponents {
    public String keyword = "";
    public String where = "";
    public String tables = "";
    public String orderBy = "";
    public List<Object> parameters = new ArrayList<>();
}
