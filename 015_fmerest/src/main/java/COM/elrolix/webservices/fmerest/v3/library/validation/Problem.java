package COM.elrolix.webservices.fmerest.v3.library.validation;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

/**
 * Represents an individual problem with some property.
 * 
 **/
@Marshal(name="problem")
public class Problem {

	/**
	 * Package-private, so code outside this package builds problems through the static of()
	 * factories, which choose the subclass by how many values are passed.
	 */
	Problem(String sFieldName, Reason enReason) {
		this.field = sFieldName;
    	this.reason = enReason;
	}
	
	@ApiModelProperty("The type of validation failure that occurred")
	public final Reason reason;
	
	@ApiModelProperty("The name of the field that failed validation")
	public final String field;

	/**
	 * Only required, pattern, datatype and password have text here. Dependency, immutable and
	 * range throw IllegalArgumentException, so their messages must come from an override.
	 */
	protected void applyMessage(StringBuffer sb) {
		switch ( this.reason ) {
		case required: 
			sb.append("The field or property is required, but was missing or empty"); break;
		case pattern:
			sb.append("The field or property must not contain invalid characters"); break;
		case datatype:
			sb.append("Invalid data type specified for the field"); break;
		case password:
			sb.append("Password mismatch"); break;
		case dependency:
		case immutable:
		case range:
		default:
			// A null reason never gets here, because switching on a null enum throws
			// NullPointerException first.
			throw new IllegalArgumentException( MessageFormat.format("Unknown reason {0}", this.reason).trim() );
		}
	}
	
	/**
	 * Returns the error message associated with this problem.  
	 * @return
	 */
	public final String getMessage() {
		
		// The field prefix goes in first and applyMessage appends after it. For example, field
		// "name" with required gives: Illegal field "name": The field or property is required, but
		// was missing or empty.
		StringBuffer sb = new StringBuffer( MessageFormat.format("Illegal field \"{0}\": ", this.field) );
		this.applyMessage(sb);
		
		return sb.toString();
	}
	
	/*
	 * factories shortcuts 
	 */
	
	/**
	 * Construct a named problem with the given reason.
	 * @param sFieldName
	 * @param enReason
	 * @return
	 */
	public static Problem of( String sFieldName, Reason enReason ) {
		return new Problem(sFieldName, enReason);
	}
	
	/**
	 * Construct a named problem with the given reason with the field's value.
	 * @param sFieldName
	 * @param enReason
	 * @param oValue
	 * @return
	 */
	public static Problem of( String sFieldName, Reason enReason, Object oValue ) {
		// The subclass constructors take the value before the reason, which is the reverse of this
		// factory's parameter order.
		return new ValuedProblem( sFieldName, oValue, enReason );
	}
	
	/**
	 * Constructs a named problem with the given reason with the field's previous and current value.
	 * @param sFieldName
	 * @param enReason
	 * @param oOldValue
	 * @param oNewValue
	 * @return
	 */
	public static Problem of( String sFieldName, Reason enReason, Object oOldValue, Object oNewValue ) {
		return new OldNewValuedProblem( sFieldName, oOldValue, oNewValue, enReason );
	}
	
	/**
	 * Constructs a named problem with the given reason with the field's current value and min/max.
	 * @param sFieldName
	 * @param enReason
	 * @param oValue
	 * @param oLower
	 * @param oUpper
	 * @return
	 */
	public static Problem of( String sFieldName, Reason enReason, Object oValue, Object oLower, Object oUpper )
	{
		return new RangeValuedProblem( sFieldName, oValue, enReason, oLower, oUpper );
	}

}
