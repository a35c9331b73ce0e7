/*
 * Wraps a collection of engine rule responses as one page, handing the total count, limit and
 * offset unchanged to the shared Page base.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class EngineRulePage extends Page<EngineRuleResponse> {
    public EngineRulePage(
        Collection<EngineRuleResponse> orig,
        long totalCount,
        long limit,
        long offset)
    {
        super(orig, totalCount, limit, offset);
    }
}
