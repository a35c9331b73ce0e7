/*
 * Fixes the generic Page to ClientSessionResponse and passes entries, total, limit and offset
 * straight to Page's constructor.
 */
package COM.elrolix.webservices.fmerest4.licensing.models;

import COM.elrolix.webservices.fmerest4.common.models.Page;

import java.util.Collection;

public class ClientSessionPage extends Page<ClientSessionResponse> {
    public ClientSessionPage(Collection<ClientSessionResponse> orig, long totalCount, long limit, long offset) {
        super(orig, totalCount, limit, offset);
    }
}
