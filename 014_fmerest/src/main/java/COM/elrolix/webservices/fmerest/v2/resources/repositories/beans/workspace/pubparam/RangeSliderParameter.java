package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * RANGE_SLIDER published parameters can describe their allowable range (min, max) and possibly
 * a decimal precision in two syntaxes, and this implementation parses both:
 * <p>
 * (1) Legacy syntax:   "&lt;min&gt;,&lt;max&gt;[,&lt;decimalPrecision&gt;]"
 * (2) "RANGE:" syntax, optionally with "PRECISION:&lt;decimalPrecision&gt;":
 *     <ul>
 *     <li> "RANGE:(&lt;exclusiveMin&gt;,&lt;max&gt;)" </li>
 *     <li> "RANGE:[&lt;inclusiveMin&gt;,&lt;max&gt;)" </li>
 *     <li> "RANGE:(&lt;exclusiveMin&gt;,&lt;max&gt;]" </li>
 *     <li> "RANGE:[&lt;inclusiveMin&gt;,&lt;max&gt;]" </li>
 *     </ul>
 *
 * <p>Values found in the "RANGE:" and "PRECISION:" options take priority over the legacy ones.
 */
@Marshal
@ApiModel("Range Slider Parameter")
public class RangeSliderParameter extends BasicParameter
{   private Object     min_, max_, decimalPrecision_;

    private final String kRangePrefix = "RANGE:";

    private final String kPrecisionPrefix = "PRECISION:";

    private final String kRangeMinOpLessThanOp  = "(";

    private final String kRangeMinOpLessThanEqualOp  = "[";

    private final String kRangeMaxOpLessThanOp  = ")";

    private final String kRangeMaxOpLessThanEqualOp  = "]";

    // Option keywords that are skipped when collecting legacy syntax values
    private final String kOnOption  = "ON";

    private final String kOffOption  = "OFF";

    private final String kIncrOption  = "INCR";

    private final String kExclusiveMinOption  = "EXCLUSIVE_MIN";

    private final String kExclusiveMaxOption  = "EXCLUSIVE_MAX";

    /**
     * Parses bounds and precision from the option list. "RANGE:" and "PRECISION:" values win over
     * legacy positional values.
     */
    public RangeSliderParameter(IFMEParameter original, ParameterFactory.Types type)
    {   super(original, type);

        // Any value may be omitted; the min may be marked by ( or [ and the max by ) or ]
        String sMinOp = null, sMin = null;
        String sMaxOp = null, sMax = null;
        String sDecimalPrecision = null;

        List<String> rangeSliderFirstSyntax = new ArrayList<String>();
        for ( String option: original.getOptionsList() )
        {
           if (option.startsWith(kRangePrefix))
           {
              // Strip the prefix and parse the bracketed bounds
              option = option.substring(kRangePrefix.length());

              // "RANGE:[0,100)" splits into "[0" and "100)", giving min "0" with "[" and max "100"
              // with ")". A lone "(" sets only the operator.
              List<String> rangeOptions = parseDelimValue(option, ",");
              for (String rangeOption : rangeOptions)
              {
                 if (rangeOption.startsWith(kRangeMinOpLessThanOp))
                 {
                    int opLen = kRangeMaxOpLessThanOp.length();
                    if (rangeOption.length() > opLen) sMin = rangeOption.substring(opLen);
                    sMinOp = kRangeMinOpLessThanOp;
                 }
                 else if (rangeOption.startsWith(kRangeMinOpLessThanEqualOp))
                 {
                    int opLen = kRangeMinOpLessThanEqualOp.length();
                    if (rangeOption.length() > opLen) sMin = rangeOption.substring(opLen);
                    sMinOp = kRangeMinOpLessThanEqualOp;
                 }
                 else if (rangeOption.endsWith(kRangeMaxOpLessThanOp))
                 {
                    int opLen = kRangeMaxOpLessThanOp.length();
                    if (rangeOption.length() > opLen) sMax = rangeOption.substring(0, rangeOption.length() - opLen);
                    sMaxOp = kRangeMaxOpLessThanOp;
                 }
                 else if (rangeOption.endsWith(kRangeMaxOpLessThanEqualOp))
                 {
                    int opLen = kRangeMaxOpLessThanEqualOp.length();
                    if (rangeOption.length() > opLen) sMax = rangeOption.substring(0, rangeOption.length() - opLen);
                    sMaxOp = kRangeMaxOpLessThanEqualOp;
                 }
              }
           }
           else
           {
              if (option.startsWith(kPrecisionPrefix))
              {
                 sDecimalPrecision = option.substring(kPrecisionPrefix.length());
              }
              else
              {
                 // Only numeric options that are not keywords count as legacy values.
                 if (!(option.equalsIgnoreCase(kOnOption) ||
                       option.equalsIgnoreCase(kOffOption) ||
                       option.startsWith(kIncrOption) ||
                       option.equalsIgnoreCase(kExclusiveMinOption) ||
                       option.equalsIgnoreCase(kExclusiveMaxOption)) && NumberUtils.isNumber(option))
                 {
                    // if the option is not one of the well known terms, then we may be parsing the legacy syntax ...
                    rangeSliderFirstSyntax.add(option);
                 }
              }
           }
        }

        // Legacy values are taken by position: min, max, decimalPrecision
        int numOption = rangeSliderFirstSyntax.size();
        // Legacy values are used only when there are one to three of them. With four or more, none
        // are used.
        if (numOption >= 1 && numOption <= 3)
        {
            // The null checks let values from "RANGE:" and "PRECISION:" override these.
            if ( sMin == null && numOption >= 1) sMin = rangeSliderFirstSyntax.get(0);
            if ( sMax == null && numOption >= 2) sMax = rangeSliderFirstSyntax.get(1);
            if ( sDecimalPrecision == null && numOption == 3) sDecimalPrecision = rangeSliderFirstSyntax.get(2);
        }

        // Heuristics to decide if it is to be an integer or floating point algorithmic
        // will take preference to integer first
        try { min_ = (sMin != null) ? Long.valueOf(Long.parseLong(sMin))  :  sMin; }
        catch (Exception e)
        {  // Try floating. Perhaps it succeeds at creating a double
           try { min_ = Double.parseDouble(sMin); }
           catch (Exception ee)
           {  // Perhaps it is not just a number (like "+Inf")
              min_ = sMin;
           }
        }

        try { max_ = (sMax != null) ? Long.valueOf(Long.parseLong(sMax))  :  sMax; }
        catch (Exception e)
        {  // Try floating. Perhaps it succeeds at creating a double
           try { max_ = Double.parseDouble(sMax); }
           catch (Exception ee)
           {  // Perhaps it is not just a number (like "+Inf")
              max_ = sMax;
           }
        }

        try { decimalPrecision_ = (sDecimalPrecision != null) ? Long.valueOf(Long.parseLong(sDecimalPrecision))  :  sDecimalPrecision; }
        catch (Exception e)
        {  // Try floating. Perhaps it succeeds at creating a double
           try { decimalPrecision_ = Double.parseDouble(sDecimalPrecision); }
           catch (Exception ee)
           {  // Perhaps it is not just a number (like "+Inf")
              decimalPrecision_ = sDecimalPrecision;
           }
        }
    }

    /**
     * split treats delims as a regular expression and drops trailing empty strings, so "[0,"
     * yields only "[0".
     */
    private List<String> parseDelimValue(String value, String delims)
    {
       return Arrays.asList(value.split(delims));
    }


    // ------------------------------------------------------------------------------------------
    // MARSHALING

    @Override
    @ApiModelProperty(value = "Range-slider published parameter type", allowableValues = @ApiAllowableValues(list = "RANGE_SLIDER"))
    public ParameterFactory.Types getType() { return super.getType(); }

    /**
     * Returns the default as a Long if it parses as one, else as a Double, else unchanged.
     */
    @Override
    @ApiModelProperty(value = "Default value of the published parameter", required = true, dataType = Long.class)
    public Object getDefaultValue()
    {
       try { return Long.parseLong((String)super.getDefaultValue()); }
       catch (NumberFormatException nfe)
       {
          try { return Double.parseDouble((String)super.getDefaultValue()); }
          catch (RuntimeException nfee)
          {
             // Perhaps it is not just a number (like "+Inf")
             return super.getDefaultValue();
          }
       }
    }

    @ApiModelProperty(value = "Minimum permitted value of this published parameter", required = true)
    public Object getMinimum()
    {
       return min_;
    }

    @ApiModelProperty(value = "Maximum permitted value of this published parameter", required = true)
    public Object getMaximum()
    {
       return max_;
    }
}
