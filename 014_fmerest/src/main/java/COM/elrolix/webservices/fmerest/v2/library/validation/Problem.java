/*
 * Describes one field-level validation failure as a marshallable object and builds its readable
 * message. The of overloads pick the class by argument count: two give a plain Problem, three add
 * the rejected value, four add a prior value, five add range bounds. getMessage writes the
 * field-name prefix, then applyMessage, overridden down the hierarchy, appends reason-specific
 * text.
 */
package COM.elrolix.webservices.fmerest.v2.library.validation;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

@Marshal(name="problem")
public class Problem {
		
	@ApiModelProperty("The type of validation failure that occured")
	public final Reason reason;
	
	@ApiModelProperty("The name of the field that failed validation")
	public final String field;
		
	Problem (final String sFieldName, final Reason enReason) {
		field = sFieldName;
		reason = enReason;
	}
	
	/**
	 * Handles only reasons that need no value; dependency, immutable and range reach the default
	 * and throw IllegalArgumentException when this base class is used directly.
	 */
	protected void applyMessage (final StringBuffer sb) {
		switch (reason) {
			case required: sb.append("The field or property is required, but was missing or empty"); break;
			case pattern: sb.append("The field or property must not contain invalid characters"); break;
			case datatype: sb.append("Invalid data type specified for the field"); break;
			case password: sb.append("Password mismatch"); break;
			case length: sb.append("The field or property cannot exceed 255 characters in length"); break;
			default:
				throw new IllegalArgumentException(MessageFormat.format("Unknown reason {0}", reason).trim());
		}
	}
	
	public final String getMessage () {
		// Example: field "name" with reason required yields Illegal field "name": The field or
		// property is required, but was missing or empty.
		StringBuffer sb = new StringBuffer(MessageFormat.format("Illegal field \"{0}\": ", field));
		applyMessage(sb);
		return sb.toString();
	}

	public static Problem of (final String sFieldName, final Reason enProblemReason) {
		return new Problem(sFieldName, enProblemReason);
	}
	
	public static Problem of (final String sFieldName, final Reason enProblemReason, final Object oValue) {
		return new ValuedProblem(sFieldName, oValue, enProblemReason);
	}
	
	public static Problem of (final String sFieldName, final Reason enProblemReason, final Object oOldValue, final Object oValue) {
		return new OldNewValuedProblem(sFieldName, oOldValue, oValue, enProblemReason);
	}
			
	public static Problem of (final String sFieldName, final Reason enProblemReason, final Object oValue, final Object oLower, final Object oUpper) {
		return new RangeValuedProblem(sFieldName, oValue, enProblemReason, oLower, oUpper);
	}
	
}
