/*
 * Page of tenant responses; the constructor hands the items, total count, limit and offset
 * straight to Page.
 */
package COM.elrolix.webservices.fmerest4.directories.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class DirectoriesPage extends Page<AzureADTenantResponse> {

    public DirectoriesPage(Collection<AzureADTenantResponse> original, long totalCount, long limit, long offset) {
        super(original, totalCount, limit, offset);
    }

}
