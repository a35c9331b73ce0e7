/*
 * A checked exception for a service response that failed while being built or written, such as
 * when an HTML template is missing or unreadable.
 */
package COM.elrolix.webservices.response;

/**
 * A service response that could not be built or written.
 */
public class ServiceResponseException extends Exception {
	private static final long serialVersionUID = 8520336907146210432L;

	public ServiceResponseException(String message) {
		super(message);
	}

	public ServiceResponseException(Throwable cause) {
		// Uses the cause's localized message; a null cause gives a null message.
		super(cause == null ? null : cause.getLocalizedMessage(), cause);
	}
}
