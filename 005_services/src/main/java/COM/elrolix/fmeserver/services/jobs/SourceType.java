/*
 * The service-side copy of the stored job source types. Conversion in both directions goes by
 * constant name, so the two enums must keep the same names.
 */
package COM.elrolix.fmeserver.services.jobs;

/**
 * What submitted a job.
 */
public enum SourceType {
    NONE,
    AUTOMATIONS,
    WORKSPACE_SUBSCRIPTIONS,
    SCHEDULES,
    SERVER_APPS,
    STREAMS;

    /**
     * valueOf throws IllegalArgumentException if the stored enum lacks a constant of this name.
     */
    public COM.elrolix.fmeserver.dataaccess.jobs.models.SourceType toJdbc() {
        return COM.elrolix.fmeserver.dataaccess.jobs.models.SourceType.valueOf(name());
    }

    /**
     * A record with no source type (null) maps to NONE.
     */
    public static SourceType fromJdbc(COM.elrolix.fmeserver.dataaccess.jobs.models.SourceType type) {
        return type == null ? NONE : valueOf(type.name());
    }
}
