/*
 * An immutable page of job-log lines. totalCount counts every line the filters pass, not only this
 * page, so a caller can compare it with offset plus limit to tell whether more pages follow.
 */
package COM.elrolix.fmeserver.services.jobs;

import java.util.List;

/**
 * One page of the parsed lines of a job log, with the number of lines the filters let through.
 */
public class JobLogLinePage {
    public final List<?> lines;
    public final long totalCount;
    public final long limit;
    public final long offset;

    public JobLogLinePage(List<?> lines, long totalCount, long limit, long offset) {
        this.lines = lines;
        this.totalCount = totalCount;
        this.limit = limit;
        this.offset = offset;
    }
}
