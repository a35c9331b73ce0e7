/*
 * Fixes Page's element type to EngineHostResponse, giving the engine-host listing its own named
 * paged response model.
 */
package COM.elrolix.webservices.fmerest4.deployment.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class EngineHostPage extends Page<EngineHostResponse>
{
    public EngineHostPage(Collection<EngineHostResponse> orig, long totalCount, long limit, long offset)
    {
        super(orig, totalCount, limit, offset);
    }
}
