/*
 * Maps the core server's finer job statuses onto the five statuses the services expose, in both
 * directions. Each constant holds the list of core statuses it stands for; toJdbc hands that list
 * out, and fromJdbc finds the constant whose list holds a given core status.
 */
package COM.elrolix.fmeserver.services.jobs;

import COM.elrolix.fmeserver.api.IFMEServerAPIConstants.FMEServerJobStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The status of a job as the services see it. Each groups one or more of the core server's job
 * statuses: a queued job is submitted or queued, a running one has been pulled by an engine, and a
 * failed one failed in the engine or in the job itself.
 */
public enum JobStatus {
    QUEUED("queued", Arrays.asList(FMEServerJobStatus.SUBMITTED, FMEServerJobStatus.QUEUED)),
    RUNNING("running", Collections.singletonList(FMEServerJobStatus.PULLED)),
    SUCCESS("success", Collections.singletonList(FMEServerJobStatus.SUCCESS)),
    FAILURE("failure", Arrays.asList(FMEServerJobStatus.FME_FAILURE, FMEServerJobStatus.JOB_FAILURE)),
    CANCELLED("cancelled", Collections.singletonList(FMEServerJobStatus.ABORTED));

    private final String value_;
    /**
     * The core statuses this constant groups. Each core status appears in only one constant's
     * list, so fromJdbc's answer doesn't depend on the declaration order.
     */
    private final List<FMEServerJobStatus> jdbc_;

    JobStatus(String value, List<FMEServerJobStatus> jdbc) {
        value_ = value;
        jdbc_ = jdbc;
    }

    /** The status name the core server's job directives and messages use. */
    public String getValue() {
        return value_;
    }

    /**
     * Returns the stored list itself, shared by every caller. Arrays.asList lists can't grow or
     * shrink and singletonList lists can't change at all, so callers must copy one before
     * modifying it.
     */
    public List<FMEServerJobStatus> toJdbc() {
        return jdbc_;
    }

    public boolean isFinished() {
        return this == SUCCESS || this == FAILURE || this == CANCELLED;
    }

    /**
     * Searches the five constants in turn; for example, JOB_FAILURE is found in FAILURE's list. A
     * status in no list, including null, throws IllegalArgumentException with the status's string
     * form.
     */
    public static JobStatus fromJdbc(FMEServerJobStatus status) {
        for (JobStatus jobStatus : values()) {
            if (jobStatus.jdbc_.contains(status)) {
                return jobStatus;
            }
        }
        throw new IllegalArgumentException(String.valueOf(status));
    }
}
