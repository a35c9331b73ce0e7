/*
 * A checked exception carrying the message of the reading error it wraps, so callers must handle
 * unreadable input.
 */
package COM.elrolix.webservices.request;

/**
 * A request whose input cannot be read as asked.
 */
public class ServiceRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
