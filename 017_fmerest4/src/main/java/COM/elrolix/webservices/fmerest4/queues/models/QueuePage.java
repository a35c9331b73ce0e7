/*
 * Typed page of QueueResponse items that passes the items, total count, limit and offset straight
 * to the shared Page base.
 */
package COM.elrolix.webservices.fmerest4.queues.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class QueuePage extends Page<QueueResponse> {

    public QueuePage(Collection<QueueResponse> orig, long totalCount, long limit, long offset) {
        super(orig, totalCount, limit, offset);
    }
}
