/*
 * Lists the kinds of origin a job can have. Each constant carries a string value equal to its own
 * name, and JobsFilterUtil binds that value into the source_type condition.
 */
package COM.elrolix.fmeserver.dataaccess.jobs.models;

import org.apache.commons.lang.StringUtils;

public enum SourceType {
    AUTOMATIONS("AUTOMATIONS"),
    WORKSPACE_SUBSCRIPTIONS("WORKSPACE_SUBSCRIPTIONS"),
    SCHEDULES("SCHEDULES"),
    SERVER_APPS("SERVER_APPS"),
    STREAMS("STREAMS"),
    NONE("NONE");

    private final String value;

    SourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Blank input, including null and whitespace, gives NONE. Any other input must match a name
     * exactly, case included, or an IllegalArgumentException carrying the input is thrown; for
     * example, "schedules" throws.
     */
    public static SourceType getSourceType(String type) {
        if (StringUtils.isBlank(type)) {
            return NONE;
        }

        switch (type) {
            case "AUTOMATIONS": return AUTOMATIONS;
            case "WORKSPACE_SUBSCRIPTIONS": return WORKSPACE_SUBSCRIPTIONS;
            case "SCHEDULES": return SCHEDULES;
            case "SERVER_APPS": return SERVER_APPS;
            case "STREAMS": return STREAMS;
            default: throw new IllegalArgumentException(type);
        }
    }

}
