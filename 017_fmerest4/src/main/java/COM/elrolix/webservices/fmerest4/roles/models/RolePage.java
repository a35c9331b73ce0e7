/*
 * Page of RoleResponse results that only fixes the element type of the generic Page and forwards
 * all four values to it.
 */
package COM.elrolix.webservices.fmerest4.roles.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class RolePage extends Page<RoleResponse> {

    public RolePage(Collection<RoleResponse> results, long totalCount, long limit, long offset) {
        super(results, totalCount, limit, offset);
    }

}
