/*
 * Value object that carries an application resource's name, display name, client ID, category and
 * owner UUID between the service layer and the data-access layer.
 */
package COM.elrolix.fmeserver.services.security;

import COM.elrolix.fmeserver.dataaccess.security.models.AppResourceSecurityJdbc;

import java.util.UUID;

public class AppResourceSecurity {
    public final String name;
    public final String displayName;
    public final String clientId;
    public final String categoryName;
    public final UUID owner;

    public AppResourceSecurity(String name, String displayName, String clientId, String categoryName, UUID owner) {
        this.name = name;
        this.displayName = displayName;
        this.clientId = clientId;
        this.categoryName = categoryName;
        this.owner = owner;
    }

    /**
     * Copies every field unchanged into the data-access model that the service uses for inserts
     * and updates.
     */
    public AppResourceSecurityJdbc fromService() {
        return new AppResourceSecurityJdbc(name, displayName, clientId, categoryName, owner);
    }
}
