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
 * Range slider published parameter. Minimum, maximum and precision are parsed from the option list
 * into a Long, a Double, or the raw String when neither parse works. Each stays null when not
 * given.
 */
@Marshal
// Put a description of the class in the rendering
@ApiModel (value = "Range Slider Parameter")
public class RangeSliderParameter extends BasicParameter
{
    // These are typed Object because each can hold a Long, a Double, an unparsed String, or null.
    private Object min_;
    private Object max_;
	private Object decimalPrecision_;
	// These use Boolean rather than boolean so that null means no bracket was given for that end
	// of the range.
	private Boolean minExclusive_;
	private Boolean maxExclusive_;

	// Keystrings for parsing the option values into component parts
	private final static String kRangePrefix = "RANGE:";
	private final static String kPrecisionPrefix = "PRECISION:";

	// Operator values parsing the option values into component parts
	private final static String kRangeMinOpLessThanOp = "(";
	private final static String kRangeMinOpLessThanEqualOp = "[";
	private final static String kRangeMaxOpLessThanOp = ")";
	private final static String kRangeMaxOpLessThanEqualOp = "]";

	// Option strings that are safe to ignore as the data model and RESTful API
	// is not interested in them.
	private final static String kOnOption = "ON";
	private final static String kOffOption = "OFF";
	private final static String kIncrOption = "INCR";
	private final static String kExclusiveMinOption = "EXCLUSIVE_MIN";
	private final static String kExclusiveMaxOption = "EXCLUSIVE_MAX";

	/**
	 * 
	 * Constructor 
	 * 
	 * @param original
	 *            - The original FMEParameter object from which to get Option
	 *            string for parsing the data model components
	 * @param type
	 *            - The parameter type enum
	 * @param optional
	 *            - Whether the parameter is optional or not
	 */
	public RangeSliderParameter(IFMEParameter original, ParameterFactory.Types type, Boolean optional)
	{
		super(original, type, optional);

		// Options are either prefixed, e.g. RANGE:[min,max) and PRECISION:n,
		// or a plain list of min,max,precision. Values given by the prefixed
		// options take precedence over the plain list.
		String sMinOp = null;
		String sMin = null;
		String sMaxOp = null;
		String sMax = null;
		String sDecimalPrecision = null;
		List<String> rangeSliderFirstSyntax = new ArrayList<String> ();
		
		for (String option : original.getOptionsList()) {
			if (option.startsWith(kRangePrefix)) {
				// Strip the range prefix
				option = option.substring(kRangePrefix.length());
				// Example: "RANGE:[0,100)" splits into "[0" and "100)", giving min 0 inclusive and
				// max 100 exclusive.
				List<String> rangeOptions = parseDelimValue(option, ",");
				for (String rangeOption : rangeOptions) {
					// Min brackets are tested first, so a piece counts as a max only when it
					// doesn't start with "(" or "[". A piece with no bracket at either end is
					// skipped.
					if (rangeOption.startsWith(kRangeMinOpLessThanOp)) {
						int opLen = kRangeMaxOpLessThanOp.length();
						// The operator may appear by itself or as the leading
						// portion of a string. If min given, then substring
						// out any operator prefix and use the string value.
						if ( rangeOption.length() > opLen ) {
							sMin = rangeOption.substring(opLen);
						}
						sMinOp = kRangeMinOpLessThanOp;
					} 
					else if (rangeOption.startsWith(kRangeMinOpLessThanEqualOp)) {
						int opLen = kRangeMinOpLessThanEqualOp.length();
						// The operator may appear by itself or as the leading
						// portion of a string. If min given, then substring
						// out any operator prefix and use the string value.
						if ( rangeOption.length() > opLen ) {
							sMin = rangeOption.substring(opLen);
						}
						sMinOp = kRangeMinOpLessThanEqualOp;
					}
					else if (rangeOption.endsWith(kRangeMaxOpLessThanOp)) {
						int opLen = kRangeMaxOpLessThanOp.length();
						if ( rangeOption.length() > opLen ) {
							sMax = rangeOption.substring(0, rangeOption.length() - opLen);
						}
						sMaxOp = kRangeMaxOpLessThanOp;
					}
					else if (rangeOption.endsWith(kRangeMaxOpLessThanEqualOp)) {
						int opLen = kRangeMaxOpLessThanEqualOp.length();
						if ( rangeOption.length() > opLen ) {
							sMax = rangeOption.substring(0, rangeOption.length() - opLen);
						}
						sMaxOp = kRangeMaxOpLessThanEqualOp;
					}
				}
			}
			else if (option.startsWith(kPrecisionPrefix)) {
				sDecimalPrecision = option.substring(kPrecisionPrefix.length());
			}
			else if (option.equalsIgnoreCase(kOnOption)) {
				; // Do nothing
			}
			else if (option.equalsIgnoreCase(kOffOption)) {
				; // Do nothing
			}
			else if (option.startsWith(kIncrOption)) {
				; // Do nothing
			}
			else if (option.equalsIgnoreCase(kExclusiveMinOption)) {
				; // Do nothing
			}
			else if (option.equalsIgnoreCase(kExclusiveMaxOption)) {
				; // Do nothing
			}
			else  {
				// Doesn't start with one of the ignorable options, so it must be
				// part of the plain min,max,precision list
				rangeSliderFirstSyntax.add(option);
			}
		}
		
		// Fall back to the plain min,max,precision list for any values not yet set
		int numOption = rangeSliderFirstSyntax.size();
		
		// The plain list is used only with one to three entries; with four or more, none of them
		// apply. Example: "0","10","2" gives min 0, max 10 and precision 2, each only where a
		// prefixed option didn't already set it.
		if ( numOption >= 1 && numOption <= 3 ) { 

			if ( sMin == null && numOption >= 1 ) {
				sMin = rangeSliderFirstSyntax.get(0);
			}
			if ( sMax == null && numOption >= 2 ) {
				sMax = rangeSliderFirstSyntax.get(1);
			}
			if ( sDecimalPrecision == null && numOption == 3 ) {
				sDecimalPrecision = rangeSliderFirstSyntax.get(2);
			}
		}

		// At this point, we have all the Strings parsed out.  Some of the values
		// may be in integer or double format.  Try and convert the values to
		// integer or double in that order.

		try {
			// Long is tried before Double so "5" stays integral. "2.5" becomes a Double and "abc"
			// stays a String. A null string is stored as null without parsing.
			min_ = (sMin != null) ? Long.parseLong(sMin) : sMin; 
		}
		catch (Exception e) {
			try {
				min_ = Double.parseDouble(sMin);
			}
			catch (Exception e1) {
				min_ = sMin;
			}
		}

		try {
			max_ = (sMax != null) ? Long.parseLong(sMax) : sMax;
		}
		catch (Exception e) {
			try {
				max_ = Double.parseDouble(sMax);
			}
			catch (Exception e1) {
				max_ = sMax;
			}
		}

		try {
			decimalPrecision_ = (sDecimalPrecision != null) ? Long.parseLong(sDecimalPrecision) : sDecimalPrecision;
		}
		catch (Exception e) {
			try {
				decimalPrecision_ = Double.parseDouble(sDecimalPrecision);
			}
			catch (Exception e1) {
				decimalPrecision_ = sDecimalPrecision;
			}
		}

		// Exclusivity needs both a value and its bracket. A min taken only from the plain list
		// leaves minExclusive_ null.
		if (sMin != null && sMinOp != null) {
			if ( sMinOp.equals(kRangeMinOpLessThanOp) ) {
				minExclusive_ = true;
			}
			else if ( sMinOp.equals(kRangeMinOpLessThanEqualOp) ) {
				minExclusive_ = false;
			}
		}
		
		if (sMax != null && sMaxOp != null) {
			if ( sMaxOp.equals(kRangeMaxOpLessThanOp) ) {
				maxExclusive_ = true;
			}
			else if ( sMaxOp.equals(kRangeMaxOpLessThanEqualOp) ) {
				maxExclusive_ = false;
			}
		}
		
	}
	
	/**
	 * 
	 * Parse out a delimited string list into parts
	 * 
	 * @param value
	 *            - Value of the delimited string
	 * @param delims
	 *            - The regular expression to split the string on
	 * @returns A split up list of the delimited string
	 */
	private List<String> parseDelimValue(String value, String delims) {

		// delims is a regular expression for String.split. Trailing empty strings are dropped, and
		// the returned list has a fixed size.
		List<String> options = Arrays.asList(value.split(delims));

		return options;
	}
	
	@Override
	@ApiModelProperty (value = "Range-slider published parameter type", required = true, allowableValues = @ApiAllowableValues (list = "RANGE_SLIDER"))
	public ParameterFactory.Types getType() { return super.getType(); }
	@Override
	@ApiModelProperty (value = "Default value of the published parameter", required = true, dataType = Long.class)
	public Object getDefaultValue() {
		// The default is reported as a Long, else a Double, else unchanged. The casts assume the
		// base default is a String.
		try {
			return Long.parseLong((String) super.getDefaultValue());
		}
		catch (NumberFormatException ignored) {
			try {
				return Double.parseDouble((String) super.getDefaultValue());
			}
			catch (NumberFormatException ignored1) {
				return super.getDefaultValue();
			} }
	}
	@SuppressWarnings("unused")
	@ApiModelProperty (value = "Minimum permitted value of this published parameter", required = false)
	public Object getMinimum() { return min_; }
	@SuppressWarnings("unused")
	@ApiModelProperty (value = "Maximum permitted value of this published parameter", required = false)
	public Object getMaximum() { return max_; }
	@SuppressWarnings("unused")
	@ApiModelProperty (value = "The number of decimals allowed", required = false)
	public Object getDecimalPrecision() { return decimalPrecision_; }
	@SuppressWarnings("unused")
	@ApiModelProperty (value = "Whether the input value must be strictly greater than the minimum value or not", required = false)
	public Boolean getMinimumExclusive() { return minExclusive_; }
	@SuppressWarnings("unused")
	@ApiModelProperty (value = "Whether the input value must be strictly less than the maximum value or not", required = false)
	public Boolean getMaximumExclusive() { return maxExclusive_; }
}
