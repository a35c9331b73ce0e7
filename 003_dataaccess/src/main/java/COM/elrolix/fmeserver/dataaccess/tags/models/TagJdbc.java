/*
 * Immutable row model for one tag: its text, priority, default flag and type are all set once by
 * the constructor and read through public final fields.
 */
package COM.elrolix.fmeserver.dataaccess.tags.models;

public class TagJdbc {
    final public String name;
    final public String description;
    final public int priority;
    final public boolean isDefault;
    final public TagTypeJdbc type;

    public TagJdbc(String name, String description, int priority, boolean isDefault, TagTypeJdbc type) {
        this.name = name;
        this.description = description;
        this.priority = priority;
        this.isDefault = isDefault;
        this.type = type;
    }
}
