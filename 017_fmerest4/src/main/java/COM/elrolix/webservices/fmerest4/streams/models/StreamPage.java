/*
 * Page of StreamResponse items whose constructor fixes the element type and passes items, total
 * count, limit and offset straight to Page.
 */
package COM.elrolix.webservices.fmerest4.streams.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class StreamPage extends Page<StreamResponse>
{
    public StreamPage(
            Collection<StreamResponse> orig,
            long totalCount,
            long limit,
            long offset)
    {
        super(orig, totalCount, limit, offset);
    }
}
