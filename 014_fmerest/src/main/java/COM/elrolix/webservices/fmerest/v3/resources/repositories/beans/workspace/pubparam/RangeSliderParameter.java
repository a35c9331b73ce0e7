package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A smart meta-data descriptor for a published parameter input value.
 *
 * This type of parameter use the following option formats:
 *
 * If the options string starts with "RANGE:" to differentiate this from old-style
 * PRECISION/MINIMUM/MAXIMIM range slider, which used to just be an undistinguished three element list.
 *
 * Range spec is in the form:
 * "RANGE:" MIN_OPERATOR minimum "," maximum MAX_OPERATOR
 *
 * MIN_OPERATOR is "(" (exclusive) or "[" (inclusive), MAX_OPERATOR is ")" (exclusive) or "]" (inclusive).
 *
 * For example:
 * "RANGE:(0,10]" means the slider value must be > 0 but <= 10
 *
 * PRECISION specifies the number of significant digits the user should be able to see within the range. 
 * It is option and need not be included for inclusive ranges.
 *
 *
 */
@Marshal
@ApiModel( "Range Slider Parameter" )
public class RangeSliderParameter extends BasicParameter {

    /**
     * Reads both option syntaxes. RANGE: and PRECISION: values take priority; positional options
     * only fill slots still left null.
     */
    public RangeSliderParameter( IFMEParameter original, ParameterFactory.Types type ) {

        super( original, type );

        String sMinOp = null;
        String sMin = null;
        String sMaxOp = null;
        String sMax = null;
        String sDecimalPrecision = null;
        // Range slider options can be specified in two forms:
        List<String> rangeSliderFirstSyntax = new ArrayList<String>();

        // Each option is classified once: a RANGE: spec, a PRECISION: value, an ignored stepping
        // flag, or a positional value.
        for ( String option :  original.getOptionsList() ) {
            // Syntax 1: New options string - starts with "RANGE:..."
            if ( option.startsWith(kRangePrefix) ) {
                option = option.substring( kRangePrefix.length() );
                // Example: "RANGE:(0,10]" becomes "(0,10]", which splits into ["(0", "10]"],
                // giving sMinOp "(", sMin "0", sMax "10" and sMaxOp "]".
                final List<String> rangeOptions = parseDelimValue( option, "," );
                for ( String rangeOption : rangeOptions ) {
                    // Minimum operators are tested first, so a token that starts with "(" and ends
                    // with "]" counts only as a minimum.
                    if ( rangeOption.startsWith( kRangeMinOpLessThanOp ) ) {
                        final int opLen = kRangeMaxOpLessThanOp.length();
                        // A bare operator such as "(" records the operator but leaves the bound
                        // unset.
                        if ( rangeOption.length() > opLen )
                            sMin = rangeOption.substring( opLen );
                        sMinOp = kRangeMinOpLessThanOp;
                    } else if ( rangeOption.startsWith( kRangeMinOpLessThanEqualOp ) ) {
                        final int opLen = kRangeMinOpLessThanEqualOp.length();
                        if ( rangeOption.length() > opLen )
                            sMin = rangeOption.substring( opLen );
                        sMinOp = kRangeMinOpLessThanEqualOp;
                    } else if ( rangeOption.endsWith( kRangeMaxOpLessThanOp ) ) {
                        final int opLen = kRangeMaxOpLessThanOp.length();
                        if ( rangeOption.length() > opLen )
                            sMax = rangeOption.substring( 0, rangeOption.length()-opLen );
                        sMaxOp = kRangeMaxOpLessThanOp;
                    } else if ( rangeOption.endsWith( kRangeMaxOpLessThanEqualOp ) ) {
                        final int opLen = kRangeMaxOpLessThanEqualOp.length();
                        if ( rangeOption.length() > opLen )
                            sMax = rangeOption.substring( 0, rangeOption.length()-opLen );
                        sMaxOp = kRangeMaxOpLessThanEqualOp;
                    }
                }
            } else if ( option.startsWith( kPrecisionPrefix ) ) {
                sDecimalPrecision = option.substring( kPrecisionPrefix.length() );
            /* The range slider can change values in discrete steps or arbitrarily.
             * Since we can't replicate this, we'll just consume and ignore any of these options.
             */
            } else if ( !( option.equalsIgnoreCase( kOnOption )
                        || option.equalsIgnoreCase( kOffOption )
                        || option.startsWith( kIncrOption )
                        || option.equalsIgnoreCase( kExclusiveMinOption )
                        || option.equalsIgnoreCase( kExclusiveMaxOption ) ) )
            {
                // Unrecognised options are kept in order as positional minimum, maximum and
                // precision.
                rangeSliderFirstSyntax.add( option );
            }
        }

        // for old-style parameters, just look up min, max by index in option list
        final int numOption = rangeSliderFirstSyntax.size();
        // Positional values are used only when 1 to 3 are left over; with four or more, all are
        // ignored.
        if ( numOption >= 1 && numOption <= 3 ) {
            if ( sMin == null && numOption >= 1 ) {
                sMin = rangeSliderFirstSyntax.get( 0 );
            }
            if ( sMax == null && numOption >= 2 ) {
                sMax = rangeSliderFirstSyntax.get( 1 );
            }
            if ( sDecimalPrecision == null && numOption == 3 ) {
                sDecimalPrecision = rangeSliderFirstSyntax.get( 2 );
            }
        }

        // convert to long or double if possible
        try {
            // Each value becomes a Long if it is integer text, else a Double, else the raw string;
            // null stays null. Example: "10" gives 10L, "2.5" gives 2.5, "1e3" gives 1000.0, "abc"
            // stays "abc".
            this.min_ = sMin != null ? Long.valueOf( Long.parseLong( sMin ) ) : sMin;
        } catch (Exception e) {
            try {
                this.min_ = Double.parseDouble( sMin );
            } catch (Exception ee) {
                this.min_ = sMin;
            }
        }

        try {
            this.max_ = sMax != null ? Long.valueOf( Long.parseLong( sMax ) ) : sMax;
        } catch (Exception e) {
            try {
                this.max_ = Double.parseDouble( sMax );
            } catch (Exception ee) {
                this.max_ = sMax;
            }
        }

        try {
            this.decimalPrecision_ = sDecimalPrecision != null ? Long.valueOf( Long.parseLong( sDecimalPrecision ) ) : sDecimalPrecision;
        } catch (Exception e) {
            try {
                this.decimalPrecision_ = Double.parseDouble( sDecimalPrecision );
            } catch (Exception ee) {
                this.decimalPrecision_ = sDecimalPrecision;
            }
        }

        // noOp means minExclusive and maxExclusive will be null.
        if ( sMin != null && sMinOp != null ) {
            if ( sMinOp.equals( kRangeMinOpLessThanOp ) ) {
                this.minExclusive_ = true;
            } else if ( sMinOp.equals( kRangeMinOpLessThanEqualOp ) ) {
                this.minExclusive_ = false;
            }
        }
        if ( sMax != null && sMaxOp != null ) {
            if ( sMaxOp.equals( kRangeMaxOpLessThanOp ) ) {
                this.maxExclusive_ = true;
            } else if ( sMaxOp.equals( kRangeMaxOpLessThanEqualOp ) ) {
                this.maxExclusive_ = false;
            }
        }
    }
    
    /**
     * Returns a list of items in the given value string delimited by the given delimiters (interpretd as a regex)
     * @param value   the string value
     * @param delims  the regex of delimiters
     */
    private List<String> parseDelimValue( String value, String delims ) {
        // String.split drops trailing empty strings, so "(0," yields ["(0"] and no maximum.
        return Arrays.asList( value.split( delims ) );
    }

    @Override
    @ApiModelProperty( value = "Range-slider published parameter type",
                       required = true,
                       allowableValues = @ApiAllowableValues( list = "RANGE_SLIDER") )
    public ParameterFactory.Types getType() {
        return super.getType();
    }

    @Override
    @ApiModelProperty( value = "Default value of the published parameter",
                       required = true,
                       dataType = Long.class )
    public Object getDefaultValue() {
        // return a long or double if possible, otherwise the value as is.
        try {
            // Uses the same fallback as the bounds: Long, then Double, then the value unchanged.
            // The cast expects the inherited default to be a String.
            return Long.parseLong( (String) super.getDefaultValue() );
        } catch (final NumberFormatException nfe) {
            try {
                return Double.parseDouble( (String) super.getDefaultValue() );
            } catch (final RuntimeException nfee) {
                return super.getDefaultValue();
            }
        }
    }
    @ApiModelProperty( value = "Minimum permitted value of this published parameter",
                       required = false )
    public Object getMinimum() {
        return min_;
    }

    @ApiModelProperty( value = "Maximum permitted value of this published parameter",
                       required = false )
    public Object getMaximum() {
        return max_;
    }

    @ApiModelProperty( value = "The number of decimals allowed",
                       required = false )
    public Object getDecimalPrecision() {
        return decimalPrecision_;
    }

    @ApiModelProperty( value = "Whether the input value must be strictly greater than the minimum value or not",
                       required = false )
    public Boolean getMinimumExclusive() {
        return minExclusive_;
    }

    @ApiModelProperty( value = "Whether the input value must be strictly less than the maximum value or not",
                       required = false )
    public Boolean getMaximumExclusive() {
        return maxExclusive_;
    }

    private Object min_;
    private Object max_;
    private Object decimalPrecision_;
    private Boolean minExclusive_;
    private Boolean maxExclusive_;

    //====- C O N S T A N T S -===========/////////////////////////////////////////

    private static final String kRangePrefix                 = "RANGE:";
    private static final String kPrecisionPrefix             = "PRECISION:";

    /**
     * The operators are single characters, which the startsWith and endsWith tests and the
     * substring lengths depend on.
     */
    private static final String kRangeMinOpLessThanOp        = "(";
    private static final String kRangeMinOpLessThanEqualOp   = "[";
    private static final String kRangeMaxOpLessThanOp        = ")";
    private static final String kRangeMaxOpLessThanEqualOp   = "]";

    private static final String kOnOption                    = "ON";
    private static final String kOffOption                   = "OFF";
    private static final String kIncrOption                  = "INCR";
    private static final String kExclusiveMinOption          = "EXCLUSIVE_MIN";
    private static final String kExclusiveMaxOption          = "EXCLUSIVE_MAX";

}
