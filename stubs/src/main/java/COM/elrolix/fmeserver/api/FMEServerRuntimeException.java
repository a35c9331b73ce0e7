// Stands in for the core server client API class FMEServerRuntimeException: an FMEServerException carried unchecked.
package COM.elrolix.fmeserver.api;

public class FMEServerRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final FMEServerException cause_;

	public FMEServerRuntimeException(FMEServerException cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		cause_ = cause == null ? new FMEServerException((String) null) : cause;
	}

	/** Carries a new FMEServerException of the given type and message. */
	public FMEServerRuntimeException(FMEServerException.FMEServerExceptionType type, String message) {
		this(new FMEServerException(type, message));
	}

	public FMEServerException.FMEServerExceptionType getExceptionType() {
		return cause_.getExceptionType();
	}

	/** The checked exception this one carries. */
	@Override
	public synchronized FMEServerException getCause() {
		return cause_;
	}
}
