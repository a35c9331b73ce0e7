// Stands in for the core server's error answers: the typed FMEServerExceptions every area of the stand-in raises.
package COM.elrolix.fmeserver.standin.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;

/**
 * The errors of the stand-in: a missing object is NOT_FOUND, a duplicate CONFLICT, bad input
 * UNPROCESSABLE_REQUEST, a failed sign-in AUTHENTICATION, a refused permission AUTHORIZATION.
 */
public final class StandInErrors {
	private StandInErrors() {
	}

	public static FMEServerException notFound(String what, String name) {
		return new FMEServerException(FMEServerExceptionType.NOT_FOUND, what + " \"" + name + "\" does not exist");
	}

	public static FMEServerException conflict(String what, String name) {
		return new FMEServerException(FMEServerExceptionType.CONFLICT, what + " \"" + name + "\" already exists");
	}

	public static FMEServerException unprocessable(String message) {
		return new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST, message);
	}

	public static FMEServerException authentication(String message) {
		return new FMEServerException(FMEServerExceptionType.AUTHENTICATION, message);
	}

	public static FMEServerException authorization(String message) {
		return new FMEServerException(FMEServerExceptionType.AUTHORIZATION, message);
	}

	public static FMEServerException communication(String message) {
		return new FMEServerException(FMEServerExceptionType.COMMUNICATION, message);
	}

	/** A name must be given and be a legal name (see FMEServerUtils.isLegalName). */
	public static void requireName(String what, String name) throws FMEServerException {
		if (name == null || name.trim().isEmpty()) {
			throw unprocessable("The " + what + " name is missing");
		}
	}

	/** A value must be given. */
	public static <T> T require(String what, T value) throws FMEServerException {
		if (value == null) {
			throw unprocessable("The " + what + " is missing");
		}
		return value;
	}
}
