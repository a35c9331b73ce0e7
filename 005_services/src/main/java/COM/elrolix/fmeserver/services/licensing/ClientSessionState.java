/*
 * Outcome of a status check: live, absent, or past expiry.
 */
package COM.elrolix.fmeserver.services.licensing;

/**
 * Current state of a client session.
 */
public enum ClientSessionState {
    VALID,
    NOTFOUND,
    EXPIRED,
}
