/*
 * Validation problem that keeps the rejected value so messages for unresolved dependencies, bad
 * data types and out-of-range values can quote it.
 */
package COM.elrolix.webservices.fmerest.v2.library.validation;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

@Marshal
public class ValuedProblem extends Problem {	
		
	@ApiModelProperty("The value of the entry that failed validation")
	public final Object value;
	
	ValuedProblem (final String sFieldName, final Object oValue, final Reason enReason) {
		super(sFieldName, enReason);
		value = oValue;
	}

	@Override
	protected void applyMessage (final StringBuffer sb) {
		// datatype is caught here before Problem's value-free text; MessageFormat renders numeric
		// values with locale grouping, e.g. 12345 as 12,345 in an English locale.
		switch (reason) {
			case dependency:
				sb.append(MessageFormat.format("The dependency \"{0}\" was unresolvable", value)); 
				break;
			case datatype:
				sb.append(MessageFormat.format("The value \"{0}\" has an unprocessable data-type", value));
				break;
			case range:
				sb.append(MessageFormat.format("The value \"{0}\" is outside the allowed range", value));
				break;
			default:
				super.applyMessage(sb);
		}
	}
	
}
