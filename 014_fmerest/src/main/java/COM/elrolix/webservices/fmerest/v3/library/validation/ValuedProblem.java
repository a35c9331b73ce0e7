/*
 * A validation failure that also carries the offending value, which its messages quote. It renders
 * dependency, datatype and range itself and passes other reasons to Problem; OldNewValuedProblem
 * and RangeValuedProblem extend it.
 */
package COM.elrolix.webservices.fmerest.v3.library.validation;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

@Marshal
public class ValuedProblem extends Problem {
    
    @ApiModelProperty(value = "The value of the entry that failed validation")
    public final Object value;

    ValuedProblem( String sFieldName, Object oValue, Reason enReason )
    {
        super( sFieldName, enReason );
        
        this.value = oValue;
    }

    protected void applyMessage( StringBuffer sb )
    {
        switch ( reason ) {
        case dependency:
            // MessageFormat formats numeric values with locale grouping, so a value of 1234 may be
            // quoted as 1,234.
            sb.append( MessageFormat.format(  "The dependency \"{0}\" was unresolvable", value) );
            break;
        case datatype:
            // Replaces Problem's datatype text with one naming the value, e.g. 12x gives The value
            // "12x" has an unprocessable data-type.
            sb.append( MessageFormat.format(  "The value \"{0}\" has an unprocessable data-type", value) );
            break;
        case range:
            sb.append( MessageFormat.format(  "The value \"{0}\" is outside the allowed range", value) );
            break;
        default:
            super.applyMessage( sb );
            break;
        }
    }
}
