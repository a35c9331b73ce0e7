/*
 * A REST page of JobResponse items that passes its items, total count, limit and offset straight
 * to Page.
 */
package COM.elrolix.webservices.fmerest4.jobs.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class JobPage extends Page<JobResponse> {
    public JobPage(Collection<JobResponse> items, long totalCount, long limit, long offset) {
        super(items, totalCount, limit, offset);
    }
}
