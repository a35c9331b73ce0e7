/*
 * Pairs a failure with the HTTP status it should answer with, so a handler can turn any thrown
 * exception into a response through setStatus. Each type enum constant holds its fixed status. The
 * constructors that take a cause derive the type from it through typeOf and take their message
 * from it.
 */
package COM.elrolix.webservices.utility;

import javax.servlet.http.HttpServletResponse;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.marshaling.writer.IServiceResponse;

/**
 * A failure of a web service request, typed by the HTTP status it answers with. An exception
 * made from a cause takes its type from the cause: a server failure by its kind (authentication
 * 401, authorization 403, not found 404, conflict 409, unprocessable request 422), a web service
 * failure by its own type, anything else 500.
 */
public class FMEWebServiceException extends Exception {
	private static final long serialVersionUID = -4629130931806125218L;

	public static enum FMEWebServiceExceptionType {
		BAD_REQUEST(HttpServletResponse.SC_BAD_REQUEST),
		UNAUTHORIZED(HttpServletResponse.SC_UNAUTHORIZED),
		FORBIDDEN(HttpServletResponse.SC_FORBIDDEN),
		NOT_FOUND(HttpServletResponse.SC_NOT_FOUND),
		CONFLICT(HttpServletResponse.SC_CONFLICT),
		/**
		 * The servlet status constants give no name for 422, so the number is written out.
		 */
		UNPROCESSABLE_ENTITY(422),
		INTERNAL_ERROR(HttpServletResponse.SC_INTERNAL_SERVER_ERROR),
		NOT_IMPLEMENTED(HttpServletResponse.SC_NOT_IMPLEMENTED);

		private final int status_;

		private FMEWebServiceExceptionType(int status) {
			status_ = status;
		}
	}

	private final FMEWebServiceExceptionType type_;

	public FMEWebServiceException(String message) {
		this(FMEWebServiceExceptionType.INTERNAL_ERROR, message);
	}

	public FMEWebServiceException(FMEWebServiceExceptionType type) {
		super();
		type_ = type;
	}

	public FMEWebServiceException(FMEWebServiceExceptionType type, String message) {
		super(message);
		type_ = type;
	}

	public FMEWebServiceException(Throwable cause) {
		// Type and message both come from the cause. For example, a server failure of kind
		// NOT_FOUND gives type NOT_FOUND, status 404, and the server's own message.
		this(typeOf(cause), cause);
	}

	public FMEWebServiceException(FMEWebServiceExceptionType type, Throwable cause) {
		// the cause's own message is what a client is shown
		super(cause == null ? null : cause.getLocalizedMessage(), cause);
		type_ = type;
	}

	private static FMEWebServiceExceptionType typeOf(Throwable cause) {
		// Rewrapping a web service failure keeps its type, so a 400 stays a 400 instead of
		// becoming 500.
		if (cause instanceof FMEWebServiceException) {
			return ((FMEWebServiceException) cause).getExceptionType();
		}
		// A server failure without a kind, or with a kind not listed below, falls through to
		// INTERNAL_ERROR, as does a null cause.
		if (cause instanceof FMEServerException && ((FMEServerException) cause).getExceptionType() != null) {
			switch (((FMEServerException) cause).getExceptionType()) {
			case AUTHENTICATION:
				return FMEWebServiceExceptionType.UNAUTHORIZED;
			case AUTHORIZATION:
				return FMEWebServiceExceptionType.FORBIDDEN;
			case NOT_FOUND:
				return FMEWebServiceExceptionType.NOT_FOUND;
			case CONFLICT:
				return FMEWebServiceExceptionType.CONFLICT;
			case UNPROCESSABLE_REQUEST:
				return FMEWebServiceExceptionType.UNPROCESSABLE_ENTITY;
			default:
				break;
			}
		}
		return FMEWebServiceExceptionType.INTERNAL_ERROR;
	}

	public FMEWebServiceExceptionType getExceptionType() {
		return type_;
	}

	/**
	 * The HTTP status this failure answers with.
	 */
	public int getExceptionCode() {
		// The status is read from the enum constant; for example, CONFLICT gives 409.
		return type_.status_;
	}

	public void setStatus(HttpServletResponse response) {
		response.setStatus(getExceptionCode());
	}

	public void setStatus(IServiceResponse response) {
		response.setStatus(getExceptionCode());
	}
}
