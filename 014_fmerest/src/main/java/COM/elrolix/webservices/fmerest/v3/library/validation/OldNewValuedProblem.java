/*
 * A validation failure that also reports the field's previous value for edits that change it. Only
 * the immutable reason gets its own message; every other reason falls through to ValuedProblem and
 * then Problem.
 */
package COM.elrolix.webservices.fmerest.v3.library.validation;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

@Marshal
public class OldNewValuedProblem extends ValuedProblem {
    
    @ApiModelProperty(value = "The existing value of the field before revision")
    public final Object existing;

    OldNewValuedProblem( String sFieldName, Object oOldValue, Object oValue, Reason enReason )
    {
        super( sFieldName, oValue, enReason );
        
        this.existing = oOldValue;
    }

    protected void applyMessage( StringBuffer sb )
    {
        switch ( reason ) {
        case immutable:
            // Example: existing a and value b give Modification of the field from "a" to "b" is
            // forbidden, after getMessage's Illegal field prefix.
            sb.append( MessageFormat.format(  "Modification of the field from \"{0}\" to \"{1}\" is forbidden", existing, value) );
            break;
        default:
            super.applyMessage( sb );
            break;
        }
    }    
}
