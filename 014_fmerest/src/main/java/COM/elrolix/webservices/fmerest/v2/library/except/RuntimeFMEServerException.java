/*
 * Wraps an FMEServerException as the cause of a WebApplicationException; getFMEServerException
 * casts that cause back, which holds because the only constructor sets it.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.fmeserver.api.FMEServerException;

import javax.ws.rs.WebApplicationException;

@SuppressWarnings ("serial")
public class RuntimeFMEServerException extends WebApplicationException {
	
	public RuntimeFMEServerException(FMEServerException cause) {
		super(cause);
	}
	
	public FMEServerException getFMEServerException() { 
		return (FMEServerException) getCause();
	}
}
