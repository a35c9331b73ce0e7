/*
 * Validation problem for a value outside a range, carrying the lower and upper bounds alongside
 * the rejected value for clients to read.
 */
package COM.elrolix.webservices.fmerest.v2.library.validation;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

@Marshal
public class RangeValuedProblem extends ValuedProblem {

	@ApiModelProperty("The lower-bound of the range")
	public final Object lower;
	
	@ApiModelProperty("The upper-bound of the range")
	public final Object upper;
	
	RangeValuedProblem (final String sFieldName, final Object oValue, final Reason enReason, final Object oLower, final Object oUpper) {
		super(sFieldName, oValue, enReason);
		lower = oLower;
		upper = oUpper;
	}
	
	@Override
	protected void applyMessage (final StringBuffer sb) {
		// Bounds go only into the marshalled fields, not the text; with value 7 the message ends
		// The value "7" is outside the allowed range.
		if (reason==Reason.range)
			sb.append(MessageFormat.format("The value \"{0}\" is outside the allowed range", value));
		else 
			super.applyMessage(sb);
	}

}
