/*
 * Reports a job that ran but failed, always as an internal error, so it answers with status 500
 * whatever the message says.
 */
package COM.elrolix.webservices.utility;

/**
 * A job that ran but did not succeed. Its message is the job's status message.
 */
public class FMETransformationFailureException extends FMEWebServiceException {
	private static final long serialVersionUID = 3215512934702046411L;

	public FMETransformationFailureException(String message) {
		super(FMEWebServiceExceptionType.INTERNAL_ERROR, message);
	}
}
