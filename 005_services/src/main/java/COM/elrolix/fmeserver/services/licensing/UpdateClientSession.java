/*
 * Immutable request carrying what a checkout needs. ClientSessionService uses id to choose between
 * insert and update, validates sessionType against expirySecondsFromNow, and then calls
 * fromService to build the row it persists. The row's id is passed to fromService separately,
 * because the service may swap an expired id for a new random one.
 */
package COM.elrolix.fmeserver.services.licensing;

import COM.elrolix.fmeserver.dataaccess.licensing.models.ClientSessionJdbc;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * Parameters required to insert or update a ClientSession.
 * @see ClientSession.
 */
public class UpdateClientSession {
    /** Unique id of client session. If <code>null</code>, we assume we are inserting a new client session. */
    public final UUID id;

    /**
     * Selects which expiry limit validation applies, and is converted to the stored type in
     * fromService.
     */
    public final ClientSessionType sessionType;

    /**  Human-readable name to assign to ClientSession. */
    public final String name;

    /**  Number of seconds from now action takes place. */
    public final int expirySecondsFromNow;

    /**  Client build string. */
    public final String clientBuildString;

    /**  Client build number. */
    public final int clientBuildNumber;

    /**  Client platform. */
    public final String clientPlatform;

    /**  Client build type. */
    public final ClientSessionClientType clientType;

    /**  the username of the last user who performed the latest action on this client session. */
    public final String lastUpdatedUser;

    /**
     * Stores the arguments as given, with no null checks; a null sessionType or clientType fails
     * only later, inside fromService.
     */
    public UpdateClientSession(final UUID id, final ClientSessionType sessionType,
            final String name, final int expirySecondsFromNow, final String clientBuildString, final int clientBuildNumber,
            final String clientPlatform, final ClientSessionClientType clientType,
            final String lastUpdatedUser) {
        this.id = id;
        this.sessionType = sessionType;
        this.name = name;
        this.expirySecondsFromNow = expirySecondsFromNow;
        this.clientBuildString = clientBuildString;
        this.clientBuildNumber = clientBuildNumber;
        this.clientPlatform = clientPlatform;
        this.clientType = clientType;
        this.lastUpdatedUser = lastUpdatedUser;
    }

    /**
     * A null or empty name falls back to the id's string form. The expiry is lastUpdated plus
     * expirySecondsFromNow, so 600 gives lastUpdated + 10 minutes. The duration itself is also
     * stored so status checks can extend it, and clientNum comes from the caller.
     */
    public ClientSessionJdbc fromService(final UUID id, final Date lastUpdated, final int clientNum) {
        return new ClientSessionJdbc(id,
                sessionType.fromService(),
                StringUtils.isEmpty(name) ? id.toString() : name,
                ClientSessionService.convertExpirySecondsFromNow(lastUpdated, expirySecondsFromNow),
                expirySecondsFromNow,
                clientBuildString,
                clientBuildNumber,
                clientPlatform,
                clientType.fromService(),
                clientNum,
                lastUpdated,
                lastUpdatedUser);
    }
}
