/*
 * Describes one failed validation check as a field name plus a Reason, and renders it as a
 * readable message. Problem.of picks the class: without a value it builds a Problem, and with a
 * value a ValuedProblem. getMessage always writes the "Illegal field <name>: " prefix first, then
 * lets the runtime class's applyMessage add the reason text.
 */
package COM.elrolix.webservices.fmerest.legacy.library.validation;

import java.text.MessageFormat;

/**
 * 
 * validation problem for a specific field
 *
 */
public class Problem {
	
	protected final Reason reason;
	protected final String field;
	
	Problem(final String sFieldName, final Reason enReason) {
		this.field = sFieldName;
		this.reason = enReason;
	}
	
	/**
	 * Handles only missing, pattern and immutable; any other reason, such as dependency or length,
	 * throws IllegalArgumentException when getMessage runs.
	 */
	protected void applyMessage(final StringBuffer sb) {
		switch(reason) {
		case missing:
			sb.append("The field was missing or empty");
			break;
		case pattern:
			sb.append("The field contains invalid characters");
			break;
		case immutable:
			sb.append("Modification of the field is forbidden");
			break;
		default:
			throw new IllegalArgumentException( MessageFormat.format("Unknown reason {0}",reason).trim() );
		}
	}
	
	public final String getMessage() {
		final StringBuffer sb = new StringBuffer( MessageFormat.format("Illegal field {0}: ",field) );
		applyMessage( sb );
		return sb.toString();
	}
	
	public static Problem of( final String sFieldName, final Reason enReason ) {
		return new Problem( sFieldName, enReason );
	}
	
	public static Problem of( final String sFieldName, final Object oValue, final Reason enReason ) {
		return new ValuedProblem( sFieldName, oValue, enReason );
	}
	
	/**
	 * Returns the field in error.
	 * @return field name
	 */
	public String getField() {
		return field;
	}
	
	/**
	 * Returns the reason.
	 * @return cause
	 */
	public Reason getReason() {
		return reason;
	}

}
