/*
 * Unchecked wrapper that carries an FMEServerException as its cause and unwraps it for mapping.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.fmeserver.api.FMEServerException;

import javax.ws.rs.WebApplicationException;

public class RuntimeFMEServerException extends WebApplicationException {
    public RuntimeFMEServerException(final FMEServerException cause) {
        super(cause);
    }

    /**
     * The cast holds because the only constructor sets an FMEServerException as the cause.
     */
    public FMEServerException getFMEServerException() {
        return (FMEServerException) this.getCause();
    }
}
