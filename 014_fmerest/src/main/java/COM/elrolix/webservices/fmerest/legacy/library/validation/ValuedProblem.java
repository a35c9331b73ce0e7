/*
 * Extends Problem with the offending value, so the message can quote it.
 */
package COM.elrolix.webservices.fmerest.legacy.library.validation;

import java.text.MessageFormat;

/**
 * 
 * validation problem for a specific field
 *
 */
public class ValuedProblem extends Problem {
		
	protected final Object value;
	
	ValuedProblem( final String sFieldName, final Object oValue, final Reason enReason ) {
		super(sFieldName,enReason);
		value  = oValue;
	}
	
	/**
	 * Only dependency is worded here: a value lib gives The dependency "lib" was unresolvable.
	 * Every other reason throws IllegalArgumentException rather than falling back to the parent's
	 * text.
	 */
	@Override
	protected void applyMessage(final StringBuffer sb) {
		switch(reason) {
		case dependency:
			sb.append( MessageFormat.format("The dependency \"{0}\" was unresolvable",value) );
			return;
		default:
			throw new IllegalArgumentException( MessageFormat.format("Unknown reason {0}",reason).trim() );
		}
	}
	
	/**
	 * Returns the field's value.
	 * @return field value
	 */
	public Object getValue() {
		return value;
	}

}
