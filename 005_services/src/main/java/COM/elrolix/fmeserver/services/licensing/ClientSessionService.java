/*
 * Manages licensed client sessions. Checkout inserts or refreshes a session row, checkin expires
 * it, and a status check reports its state and pushes back the expiry of a live session. Read
 * methods page through the stored rows. Capability data and the session limit come from encoded
 * properties, each decoded with its own UUID. New inserts are capped by comparing the number of
 * unexpired rows with that limit, and expiry lengths are validated per session type. Every expiry
 * is a wall-clock Date checked by isExpired, and updates record the authenticated user's name.
 */
package COM.elrolix.fmeserver.services.licensing;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.dataaccess.common.annotations.TransactionalWithCheckedExceptions;
import COM.elrolix.fmeserver.dataaccess.licensing.daos.ClientSessionDao;
import COM.elrolix.fmeserver.dataaccess.licensing.daos.ClientSessionPropDao;
import COM.elrolix.fmeserver.dataaccess.licensing.models.ClientSessionJdbc;
import COM.elrolix.fmeserver.dataaccess.licensing.models.ClientSessionPropJdbc;
import COM.elrolix.fmeserver.encryption.FMEStatUtils;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.utility.MessageLogger;

import java.time.Duration;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.springframework.stereotype.Service;

/**
* ClientSession service layer.
*
*/
@Service
@TransactionalWithCheckedExceptions
public class ClientSessionService {
    /**
     * Session rows: lookup by id, insert/update variants, counting unexpired rows, and paged
     * listing.
     */
    private final ClientSessionDao clientSessionDao_;

    /**
     * Encoded licensing properties (base capability, capabilities, maximum sessions), each stored
     * with the UUID needed to decode it.
     */
    private final ClientSessionPropDao clientSessionPropDao_;

    private final MessageLogger logger_;

    private final AuthenticatedUser authenticatedUser_;

    /**
     * Fallback when the max-sessions property is missing, fails to decode, or is not an integer.
     */
    private static final int kDefaultMaxAuthorSessions = 1;

    /**
     * 600 seconds; validation accepts exactly this value and rejects anything above it.
     */
    private static final long kMaxShortSessionExpiryInSeconds = Duration.ofMinutes(10).getSeconds();

    /**
     * 2,592,000 seconds, with the same inclusive bound as the short limit.
     */
    private static final long kMaxLongSessionExpiryInSeconds = Duration.ofDays(30).getSeconds();

    private static final String kBaseCapabilityKeyword = "BASECAPABILITY";

    /**
     * Prefix of the key a long session must present at checkin; the expected key is this prefix
     * followed by the session UUID's string form.
     */
    private static final String kKeySalt = "REPLACE_WITH_KEY_SALT:";

    public ClientSessionService(final ClientSessionDao clientSessionDao,
            final ClientSessionPropDao clientSessionPropDao, final MessageLogger logger,
            final AuthenticatedUser authenticatedUser) {
        clientSessionDao_ = clientSessionDao;
        clientSessionPropDao_ = clientSessionPropDao;
        logger_ = logger;
        authenticatedUser_ = authenticatedUser;
    }

    /**
     * Returns the pair (BASECAPABILITY, decoded value); a missing property gives an empty value
     * rather than an error. A decode failure is logged and rethrown as an unprocessable-request
     * exception, so the original cause is not passed on.
     */
    public Map.Entry<String, String> getBaseCapability() throws FMEServerException {
        final Optional<ClientSessionPropJdbc> prop = clientSessionPropDao_.get(ClientSessionPropJdbc.ClientSessionPropType.BASECAPABILITY);
        if (prop.isPresent()) {
            final ClientSessionPropJdbc propJdbc = prop.get();
            try {
                return new AbstractMap.SimpleEntry<>(kBaseCapabilityKeyword,
                        FMEStatUtils.decodeStat(propJdbc.propStat, propJdbc.propUUID));
            } catch (FMEServerException e) {
                logger_.error(417153, new Object[0]);
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                        logger_.getMessage(417153, new Object[0]));
            }
        } else {
            return new AbstractMap.SimpleEntry<>(kBaseCapabilityKeyword, "");
        }
    }

    /**
     * Decodes the CAPABILITIES property as a JSON object and copies every entry into a new map
     * with keys trimmed by format. A missing property or an empty decoded string gives an empty
     * map.
     */
    public Map<String, String> getCapabilities() throws FMEServerException {
        final Map<String, String> capabilities = new HashMap<>();
        final Optional<ClientSessionPropJdbc> prop = clientSessionPropDao_.get(ClientSessionPropJdbc.ClientSessionPropType.CAPABILITIES);
        if (prop.isPresent()) {
            final ClientSessionPropJdbc propJdbc = prop.get();
            try {
                final String capabilitiesString = FMEStatUtils.decodeStat(propJdbc.propStat, propJdbc.propUUID);

                if (!capabilitiesString.isEmpty()) {
                    final JSONObject jsonProps = new JSONObject(capabilitiesString);
                    final Iterator it = jsonProps.keys();

                    while (it.hasNext()) {
                        final String key = it.next().toString();
                        final String val = jsonProps.getString(key);
                        // Keys that differ only in trailing whitespace or colon collapse into one
                        // entry, and the last one iterated wins.
                        capabilities.put(format(key), val);
                    }
                }
            } catch (FMEServerException e) {
                logger_.error(417151, new Object[0]);
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                        logger_.getMessage(417151, new Object[0]));
            }
        }
        return capabilities;
    }

    /**
     * Strip trailing whitespace, optionally followed by a colon, from a capability key.
     */
    private static String format(final String string) {
        // Requires at least one whitespace character: "Edition :" and "Edition  " both become
        // "Edition", but "Edition:" is returned unchanged.
        return string.replaceAll("\\s+:?$", "");
    }

    /**
     * Get the maximum limit of client sessions.
     *
     * Falls back to the default of a single session if the stored value is
     * missing or malformed.
     *
     * @return maximum client sessions
     */
    private int getMaxNumClientSessions() {
        int maxNumAuthors;
        final Optional<ClientSessionPropJdbc> prop = clientSessionPropDao_.get(ClientSessionPropJdbc.ClientSessionPropType.MAXNUMAUTHORS);
        if (prop.isPresent()) {
            final ClientSessionPropJdbc propJdbc = prop.get();
            try {
                maxNumAuthors = Integer.valueOf(FMEStatUtils.decodeStat(propJdbc.propStat, propJdbc.propUUID));
            } catch (NumberFormatException | FMEServerException e) {
                logger_.error(417154, new Object[]{kDefaultMaxAuthorSessions});
                maxNumAuthors = kDefaultMaxAuthorSessions;
            }
        } else {
            logger_.error(417155, new Object[]{kDefaultMaxAuthorSessions});
            maxNumAuthors = kDefaultMaxAuthorSessions;
        }
        return maxNumAuthors;
    }

    /**
     * Convert expiry seconds from now to a date object.
     *
     * @param now
     *            current time
     * @param expirySecondsFromNow
     *            number of seconds from now
     * @return date in future
     */
    public static Date convertExpirySecondsFromNow(final Date now, final int expirySecondsFromNow) {
        // Multiplying by 1000L widens to long before the product is formed. A 30-day expiry of
        // 2,592,000 s is 2,592,000,000 ms, which would overflow an int.
        return new Date(now.getTime() + expirySecondsFromNow * 1000L);
    }

    /**
     * Check out a specific client session based off some checkout parameters.
     *
     * @param clientSession
     *         the specific client session entry. If {@link UpdateClientSession#id} is present:
     *         <ul>
     *         <li>if the client session does not exist: inserts it with the given id
     *                 if room for new client session.</li>
     *         <li>if the client session is already expired: inserts a new client session
     *                 with a new id if room for new client session.</li>
     *         <li>if the client session exists and is not expired: updates it directly.</li>
     *         </ul>
     *         Else:
     *         <ul>
     *         <li>inserts a new ClientSession if room for new client session.</li>
     *         <li>throws a FMEServerException if no more room for new client session.</li>
     *         </ul>
     * @return UUID of the ClientSession inserted/updated.
     * @throws FMEServerException if a ClientSession cannot be checked out.
     */
    public UUID checkout(final UpdateClientSession clientSession) throws FMEServerException {
        UUID id;
        // Callers must use the returned UUID, because an expired id is replaced by a new random
        // one.
        if (clientSession.id == null) {
            // create new client session.
            id = UUID.randomUUID();
            insertClientSessionHelper(clientSession, id);
        } else {
            id = clientSession.id;
            Optional<ClientSessionJdbc> existingClientSession = clientSessionDao_.get(id);
            if (existingClientSession.isPresent()) {
                ClientSessionJdbc clientSessionJdbc = existingClientSession.get();

                if (isExpired(clientSessionJdbc.expiry)) {
                    // create new client session with new id.
                    id = UUID.randomUUID();
                    insertClientSessionHelper(clientSession, id);
                } else {
                    // client session is not expired so we update directly.
                    updateClientSessionHelper(clientSession, id);
                }
            } else {
                // client session id does not exist, so we insert directly.
                insertClientSessionHelper(clientSession, id);
            }
        }

        return id;
    }

    private void insertClientSessionHelper(final UpdateClientSession clientSession, final UUID id)
            throws FMEServerException {
        // Validation runs before the count check, so an over-long expiry is reported even when the
        // limit is also reached.
        validateClientSessionParams(clientSession.sessionType, clientSession.expirySecondsFromNow);

        // With a maximum of 1 and one unexpired row, 1 >= 1 and the insert is refused. Expired
        // rows are not counted, so they free a slot without being deleted.
        if (clientSessionDao_.numNotExpired() >= getMaxNumClientSessions()) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                    logger_.getMessage(417152, new Object[0]));
        }
        final Date now = new Date();
        // New rows always start with clientNum 1, and their expiry is computed from the same
        // instant stored as lastUpdated.
        clientSessionDao_.insertOnConflictDoUpdate(clientSession.fromService(id, now, 1));
    }

    private void updateClientSessionHelper(final UpdateClientSession clientSession, final UUID id) {
        final Date now = new Date();
        // This also writes clientNum 1 and recomputes the expiry from now using the request's
        // expirySecondsFromNow.
        clientSessionDao_.updateOnConflictDoInsert(clientSession.fromService(id, now, 1));
    }

    /**
     * Check in a specific client session based off some params.
     *
     * @param id
     *            id of the client session
     * @param force
     *            whether or not to force checkin the client session, resetting
     *            its clientNum instead of decrementing it
     * @param key
     *            the key required to check in a long session
     */
    public void checkin(final UUID id, final boolean force, final String key) {
        // Captured up front but used only on the non-force path.
        final String lastUpdatedUser = authenticatedUser_.getName();

        final Optional<ClientSessionJdbc> clientSession = clientSessionDao_.get(id);

        // if session doesn't exist or is expired, don't do anything.
        if (clientSession.isPresent()) {
            ClientSessionJdbc clientSessionJdbc = clientSession.get();
            // Short sessions check in with any key; long sessions only when the key equals the
            // prefix plus the id. Missing, expired or unmatched sessions are silently ignored,
            // with no exception.
            if (!isExpired(clientSessionJdbc.expiry) && (clientSessionJdbc.sessionType == ClientSessionJdbc.SessionType.SHORTSESSION
                    || (clientSessionJdbc.sessionType == ClientSessionJdbc.SessionType.LONGSESSION
                            && key.equals(kKeySalt + id)))) {
                // if "force", then we expire the session, and remove clientNum
                // Otherwise, only expire and decrement clientNum.
                if (force) {
                    // A single update expires the session and zeroes clientNum.
                    clientSessionDao_.updateClientSessionExpiryClientNumById(id, getDateExpired(), 0);
                } else {
                    // Decrements clientNum and then expires the session in a separate update,
                    // whatever clientNum remains.
                    clientSessionDao_.updateLicenseDecrementClientNumById(id, new Date(), lastUpdatedUser);
                    clientSessionDao_.updateClientSessionExpiryById(id, getDateExpired());
                }
            }
        }
    }

    /**
     * Return a date that has already expired.
     *
     * @return date that expired a millisecond before.
     */
    private Date getDateExpired() {
        // One millisecond in the past, so isExpired, which compares strictly, already returns
        // true.
        return new Date(new Date().getTime() - 1);
    }

    /**
     * Get the status of a client session.
     *
     * @param id
     *            the specific client session id
     * @return the specific client session state
     */
    public ClientSessionState getStatus(final UUID id) {
        final String lastUpdatedUser = authenticatedUser_.getName();

        final Optional<ClientSessionJdbc> clientSession = clientSessionDao_.get(id);

        if (clientSession.isPresent()) {
            ClientSessionJdbc clientSessionJdbc = clientSession.get();
            // Expired sessions are reported but not extended, so a status check cannot revive
            // them.
            if (isExpired(clientSessionJdbc.expiry)) {
                return ClientSessionState.EXPIRED;
            }

            // extend the session expiry if it is still valid.
            final Date now = new Date();
            // Sliding expiry: a session stored with 600 seconds and polled at time t becomes valid
            // until t + 600 s.
            clientSessionDao_.update(id,
                    ClientSessionService.convertExpirySecondsFromNow(now, clientSessionJdbc.expirySecondsFromNow), now,
                    lastUpdatedUser);

            return ClientSessionState.VALID;
        }

        return ClientSessionState.NOTFOUND;
    }

    public List<ClientSession> getSessions(final long limit, final long offset) {
        // Each row is converted by ClientSession.toService; limit and offset go straight to the
        // DAO.
        return clientSessionDao_.list(limit, offset).stream().map(ClientSession::toService).collect(Collectors.toList());
    }

    public long getNumSessions() {
        return clientSessionDao_.size();
    }

    public ClientSession getSession(final UUID id) {
        // A missing id throws a runtime not-found exception instead of returning null.
        return clientSessionDao_.get(id).map(ClientSession::toService)
                .orElseThrow(() -> new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                        logger_.getMessage(417150, new Object[0])));
    }

    /*
     * Update the expiry of an existing client session.
     *
     * @param id The client session id to update.
     *
     * @param expirySecondsFromNow The number of seconds from now action takes
     * place.
     */
    public void updateSession(final UUID id, final int expirySecondsFromNow) throws FMEServerException {
        final String lastUpdatedUser = authenticatedUser_.getName();

        final ClientSession clientSession = getSession(id);
        // Checked against the stored session type, not one supplied by the caller.
        validateClientSessionParams(clientSession.sessionType, expirySecondsFromNow);
        // A false return from the update becomes a checked not-found exception.
        if (!clientSessionDao_.update(id, expirySecondsFromNow, new Date(), lastUpdatedUser)) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(417150, new Object[0]));
        }
    }

    /**
     * Validate the client session parameters to check if they adhere to the current
     * limitations for them.
     *
     * @param sessionType
     *            the client session type
     * @param expirySecondsFromNow
     *            the number of seconds from now action takes place at
     * @throws FMEServerException
     *             if client session parameters are invalid.
     */
    private void validateClientSessionParams(final ClientSessionType sessionType, final int expirySecondsFromNow)
            throws FMEServerException {
        // Only values above the limit fail; zero or negative durations pass this check.
        if (sessionType == ClientSessionType.SHORTSESSION && expirySecondsFromNow > kMaxShortSessionExpiryInSeconds) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(
                    417156, new Object[]{expirySecondsFromNow, kMaxShortSessionExpiryInSeconds}));
        } else if (sessionType == ClientSessionType.LONGSESSION && expirySecondsFromNow > kMaxLongSessionExpiryInSeconds) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(
                    417156, new Object[]{expirySecondsFromNow, kMaxLongSessionExpiryInSeconds}));
        }
    }

    /**
     * Check if a client session is expired. A client session with {@code null}
     * expiry time is considered expired.
     *
     * @param expiryDate
     *            date of expiry
     * @return {@code true} if the client session is expired.
     *         {@code false} otherwise.
     */
    public static boolean isExpired(final Date expiryDate) {
        // null expiry dates are always expired.
        if (expiryDate == null) return true;
        // Strict greater-than: at the exact expiry millisecond the session still counts as valid.
        return new Date().getTime() > expiryDate.getTime();
    }
}
