/*
 * Page of SharedResourceResponse items, passing the items, total count, limit and offset unchanged
 * to the generic Page constructor.
 */
package COM.elrolix.webservices.fmerest4.resources.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class SharedResourcePage extends Page<SharedResourceResponse> {
    public SharedResourcePage(Collection<SharedResourceResponse> orig, long totalCount, long limit, long offset) {
        super(orig, totalCount, limit, offset);
    }
}
