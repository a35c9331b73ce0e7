/*
 * Page of engine responses; the constructor hands the items, total count, limit and offset
 * straight to Page.
 */
package COM.elrolix.webservices.fmerest4.engines.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class EnginePage extends Page<EngineResponse> {

    public EnginePage(Collection<EngineResponse> orig, long totalCount, long limit, long offset) {
        super(orig, totalCount, limit, offset);
    }

}
