/*
 * Holds one automation as AutomationsDao reads it. The id is the one the caller looked up, the
 * tags come from a separate tag query, and the rest comes from the automation's own row.
 */
package COM.elrolix.fmeserver.dataaccess.automations.models;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AutomationJdbc
{
    public final UUID id;
    public final String name;
    /**
     * Filled from the separate tag query and stored as passed. An automation with no tags gets an
     * empty list from queryForList, not null.
     */
    public final List<String> tags;
    public final Date dateCreated;
    public final Date dateUpdated;
    public final boolean isEnabled;
    public final String owner;


    public AutomationJdbc(final UUID id,
                          final String name,
                          final List<String> tags,
                          final Date dateCreated,
                          final Date dateUpdated,
                          final boolean isEnabled,
                          final String owner)
    {
        this.id = id;
        this.name = name;
        this.tags = tags;
        this.dateCreated = dateCreated;
        this.dateUpdated = dateUpdated;
        this.isEnabled = isEnabled;
        this.owner = owner;
    }
}
