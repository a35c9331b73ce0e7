/*
 * Wraps the service's page of job log lines as a REST Page, carrying the total count, limit and
 * offset over unchanged.
 */
package COM.elrolix.webservices.fmerest4.jobs.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A page of parsed job log lines, each as the log parser gives it.
 */
public class JobLogLinePage extends Page<Object> {
    public JobLogLinePage(Collection<Object> items, long totalCount, long limit, long offset) {
        super(items, totalCount, limit, offset);
    }

    public static JobLogLinePage fromService(COM.elrolix.fmeserver.services.jobs.JobLogLinePage page) {
        // The lines are copied into a new ArrayList, so the page's items are a separate list from
        // the service page's lines.
        return new JobLogLinePage(new ArrayList<>(page.lines), page.totalCount, page.limit, page.offset);
    }
}
