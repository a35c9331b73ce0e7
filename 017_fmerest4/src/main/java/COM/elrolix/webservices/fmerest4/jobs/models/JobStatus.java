/*
 * Maps job status both ways between the service's upper-case enum and the lower-case names the
 * REST API shows, one case per constant, so a status added on either side needs a case added here.
 */
package COM.elrolix.webservices.fmerest4.jobs.models;

public enum JobStatus {
    queued,
    running,
    success,
    failure,
    cancelled;

    public static JobStatus fromService(COM.elrolix.fmeserver.services.jobs.JobStatus status) {
        // Returning null rather than failing lets optional status fields, such as that of an
        // unfinished job result, pass through as null.
        if (status == null) {
            return null;
        }
        switch (status) {
            case QUEUED:
                return queued;
            case RUNNING:
                return running;
            case SUCCESS:
                return success;
            case FAILURE:
                return failure;
            case CANCELLED:
                return cancelled;
            default:
                // A service status with no case here fails loudly with its own name as the message
                // rather than mapping to a wrong value.
                throw new IllegalArgumentException(status.toString());
        }
    }

    /**
     * The inverse of fromService; for example, running maps to RUNNING and back to running.
     */
    public COM.elrolix.fmeserver.services.jobs.JobStatus toService() {
        switch (this) {
            case queued:
                return COM.elrolix.fmeserver.services.jobs.JobStatus.QUEUED;
            case running:
                return COM.elrolix.fmeserver.services.jobs.JobStatus.RUNNING;
            case success:
                return COM.elrolix.fmeserver.services.jobs.JobStatus.SUCCESS;
            case failure:
                return COM.elrolix.fmeserver.services.jobs.JobStatus.FAILURE;
            case cancelled:
                return COM.elrolix.fmeserver.services.jobs.JobStatus.CANCELLED;
            default:
                throw new IllegalArgumentException(this.toString());
        }
    }
}
