/*
 * Fixes Page's element type to SharedResource, passing items, total count, limit and offset
 * unchanged to Page's constructor.
 */
package COM.elrolix.webservices.fmerest4.resources.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

// A page of resource connections.
public class SharedResourcePage extends Page<SharedResource>
{
    public SharedResourcePage(Collection<SharedResource> orig, long totalCount, long limit, long offset)
    {
        super(orig, totalCount, limit, offset);
    }
}
