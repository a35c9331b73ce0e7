/*
 * A validation failure for a value outside a range, holding the lower and upper bounds beside the
 * value. Its range message quotes the value alone; other reasons go to ValuedProblem.
 */
package COM.elrolix.webservices.fmerest.v3.library.validation;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;

@Marshal
public class RangeValuedProblem extends ValuedProblem {
    
    @ApiModelProperty(value = "The lower-bound of the range")
    public final Object	lower;
    
    @ApiModelProperty(value = "The upper-bound of the range")
    public final Object	upper;
    
    RangeValuedProblem(String sFieldName, Object oValue, Reason enReason, Object oLower, Object oUpper)
    {
        super( sFieldName, oValue, enReason );
        
        this.lower = oLower;
        this.upper = oUpper;
    }

    protected void applyMessage( StringBuffer sb )
    {
        // Enum constants are unique, so == is enough to compare the reason.
        if ( reason == Reason.range ) {
            sb.append( MessageFormat.format(  "The value \"{0}\" is outside the allowed range", value) );        
        }
        else {
            super.applyMessage( sb );
        }
    }
}
