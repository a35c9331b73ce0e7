// Stands in for the core server client API class FMEServerException: the checked error every call reports, with its type.
package COM.elrolix.fmeserver.api;

public class FMEServerException extends Exception {
	private static final long serialVersionUID = 1L;

	private final FMEServerExceptionType type_;

	public FMEServerException(String message) {
		this(FMEServerExceptionType.GENERAL, message);
	}

	public FMEServerException(Exception cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		type_ = cause instanceof FMEServerException ? ((FMEServerException) cause).getExceptionType() : FMEServerExceptionType.GENERAL;
	}

	public FMEServerException(FMEServerExceptionType type, String message) {
		super(message);
		type_ = type == null ? FMEServerExceptionType.GENERAL : type;
	}

	/** An error of the given type caused by another one, whose message it takes. */
	public FMEServerException(FMEServerExceptionType type, Exception cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		type_ = type == null ? FMEServerExceptionType.GENERAL : type;
	}

	public FMEServerExceptionType getExceptionType() {
		return type_;
	}

	public static enum FMEServerExceptionType {
		CONFLICT, UNPROCESSABLE_REQUEST, NOT_FOUND, AUTHENTICATION, COMMUNICATION, AUTHORIZATION, GENERAL
	}
}
