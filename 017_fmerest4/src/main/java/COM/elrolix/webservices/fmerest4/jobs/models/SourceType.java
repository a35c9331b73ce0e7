/*
 * Maps what submitted a job between the service's upper-case enum and the camel-case names the
 * REST API shows, in both directions, one case per constant.
 */
package COM.elrolix.webservices.fmerest4.jobs.models;

public enum SourceType {
    automations,
    workspaceSubscriptions,
    schedules,
    serverApps,
    streams;

    public static SourceType fromService(COM.elrolix.fmeserver.services.jobs.SourceType type) {
        // Each service constant has its own case; one with no case falls to default and gives null
        // rather than an exception.
        switch (type) {
            case AUTOMATIONS:
                return automations;
            case WORKSPACE_SUBSCRIPTIONS:
                return workspaceSubscriptions;
            case SCHEDULES:
                return schedules;
            case SERVER_APPS:
                return serverApps;
            case STREAMS:
                return streams;
            default:
                return null;
        }
    }

    /**
     * The inverse of fromService; for example, serverApps maps to SERVER_APPS and back to
     * serverApps.
     */
    public COM.elrolix.fmeserver.services.jobs.SourceType toService() {
        switch (this) {
            case automations:
                return COM.elrolix.fmeserver.services.jobs.SourceType.AUTOMATIONS;
            case workspaceSubscriptions:
                return COM.elrolix.fmeserver.services.jobs.SourceType.WORKSPACE_SUBSCRIPTIONS;
            case schedules:
                return COM.elrolix.fmeserver.services.jobs.SourceType.SCHEDULES;
            case serverApps:
                return COM.elrolix.fmeserver.services.jobs.SourceType.SERVER_APPS;
            case streams:
                return COM.elrolix.fmeserver.services.jobs.SourceType.STREAMS;
            default:
                throw new IllegalArgumentException(this.toString());
        }
    }
}
