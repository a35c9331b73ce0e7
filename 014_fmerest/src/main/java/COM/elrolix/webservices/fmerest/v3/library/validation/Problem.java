/*
 * Describes one validation failure as a field name plus a Reason and builds a readable message for
 * it. getMessage writes the Illegal field prefix and then calls the overridable applyMessage,
 * which each subclass extends by handling some reasons and passing the rest up. The of overloads
 * choose the subclass from the arguments given, and the package-private constructors make them the
 * only way to create instances outside this package.
 */
package COM.elrolix.webservices.fmerest.v3.library.validation;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

@Marshal(name="problem")
public class Problem
{
    
    @ApiModelProperty(value = "The type of validation failure that occurred")
    public final Reason reason;
    
    @ApiModelProperty(value = "The name of the field that failed validation")
    public final String field;
    
    Problem(String sFieldName, Reason enReason)
    {
        this.field = sFieldName;
        this.reason = enReason;
    }
    
    /**
     * Handles required, pattern, datatype, password and length only; dependency, immutable and
     * range reach the default and throw IllegalArgumentException, so they must come through an of
     * overload whose subclass handles them.
     */
    protected void applyMessage( StringBuffer sb )
    {
        switch ( reason ) {
        case required:
            sb.append( "The field or property is required, but was missing or empty" );
            break;
        case pattern:
            sb.append( "The field or property must not contain invalid characters" );
            break;
        case datatype:
            sb.append( "Invalid data type specified for the field" );
            break;
        case password:
            sb.append( "Password mismatch" );
            break;
        case length:
            sb.append( "The field or property cannot exceed 255 characters in length" );
            break;
        default:
            throw new IllegalArgumentException( MessageFormat.format( "Unknown reason {0}", reason ).trim() );
        }
    }
    
    /**
     * Final, so subclasses change only the text after the prefix. Field name with reason required
     * yields Illegal field "name": The field or property is required, but was missing or empty.
     */
    public final String getMessage()
    {
        StringBuffer sb = new StringBuffer( MessageFormat.format( "Illegal field \"{0}\": ", field ) );
        
        applyMessage(sb);
        
        return sb.toString();
    }
    
    public static Problem of( String sFieldName, Reason enReason)
    {
        return new Problem( sFieldName, enReason );
    }
    
    /**
     * The argument count picks the subclass: one value gives ValuedProblem, old and new values
     * OldNewValuedProblem, a value with lower and upper bounds RangeValuedProblem. The reason is
     * not checked against that choice.
     */
    public static Problem of( String sFieldName, Reason enReason, Object oValue )
    {
        return new ValuedProblem( sFieldName, oValue, enReason );
    }
    
    public static Problem of( String sFieldName, Reason enReason, Object oOldValue, Object oNewValue)
    {
        return new OldNewValuedProblem( sFieldName, oOldValue, oNewValue, enReason );
    }
    
    public static Problem of( String sFieldName, Reason enReason, Object oValue, Object oLower, Object oUpper )
    {
        return new RangeValuedProblem( sFieldName, oValue, enReason, oLower, oUpper );
    }
}
