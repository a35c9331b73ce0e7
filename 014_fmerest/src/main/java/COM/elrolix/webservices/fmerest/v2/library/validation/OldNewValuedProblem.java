/*
 * Validation problem that also records a field's previous value, so an immutable-field violation
 * can report both old and attempted values.
 */
package COM.elrolix.webservices.fmerest.v2.library.validation;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

@Marshal
public class OldNewValuedProblem extends ValuedProblem {
	
	@ApiModelProperty("The existing value of the field before revision")
	public final Object existing;
	
	OldNewValuedProblem (final String sFieldName, final Object oOldValue, final Object oValue, final Reason enReason) {
		super(sFieldName, oValue, enReason);
		existing = oOldValue;
	}

	@Override
	protected void applyMessage (final StringBuffer sb) {
		switch (reason) {
			case immutable:
				sb.append(MessageFormat.format("Modification of the field from \"{0}\" to \"{1}\" is forbidden", existing, value));
				break;
			default:
				super.applyMessage(sb);
		}
	}

}
