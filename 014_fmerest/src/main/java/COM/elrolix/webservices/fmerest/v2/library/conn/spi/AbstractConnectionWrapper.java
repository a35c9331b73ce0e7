package COM.elrolix.webservices.fmerest.v2.library.conn.spi;

import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractGenericConnection;

import java.text.MessageFormat;

/**
 * This class is instantiated per request, and will help manage carrying 
 * a connection throughout the length of a request. This is key to prevent 
 * duplicate connections from being created per request. In other words, a 
 * request can only have one connection per type of connection endpoint.
 *
 */
class AbstractConnectionWrapper<T extends AbstractGenericConnection<?>> {

    /**
     * Null means nothing is loaded yet for this request.
     */
    protected T conn = null;

    final boolean isLoaded() {
        return conn != null;
    }

    /**
     * This may run only once per wrapper. A second load throws rather than replacing, which would
     * leave the first connection orphaned.
     */
    final T load(T conn) {
        if (this.conn == null)
            return this.conn = conn;
        throw new IllegalArgumentException(MessageFormat.format(
                "Connection singleton for type ''{0}'' is already loaded for this scope", this.conn.getClass()));
    }

    /**
     * Callers check isLoaded first; calling get before load throws.
     */
    final T get() {
        if (this.conn != null)
            return this.conn;
        throw new IllegalArgumentException("Connection singleton not set on this scope yet");
    }
}
