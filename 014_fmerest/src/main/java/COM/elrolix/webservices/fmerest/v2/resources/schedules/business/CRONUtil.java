package COM.elrolix.webservices.fmerest.v2.resources.schedules.business;

import java.util.regex.Pattern;

/**
 * Utility methods concerning CRON trigger strings.
 * 
 */
public class CRONUtil
{
	/**
	 * Determines whether the given string represents a valid CRON expression.
	 * 
	 */
	public static boolean isValidCRON( String sCRON )
	{
		// A null string makes split throw NullPointerException, which is caught here and reported
		// as invalid instead of propagating.
		try 
		{
			// Fields are separated by runs of whitespace, and each field may be a comma-separated
			// list whose items are checked one by one; "0,15,30" gives three items.
			for( String sTimeSect: sCRON.split( "\\s+" ) )
				for( String sTimeField: sTimeSect.split( "," ) )
				{
					boolean bMask = false;
					for( Pattern patt: kRegEx_CRONField ) bMask |= patt.matcher( sTimeField ).matches();
					// A single rejected list item rejects the whole expression.
					if( !bMask ) return false;
				}
		}
		catch( NullPointerException except ) 
			{ return false; }
		// Reached only when no list item in any field was rejected.
		return true;
	}
	
//	====	CLASS CONSTANTS	====	
	
	/**
	 * Regular expressions mapping valid CRON fields.
	 * 
	 */
	public static final Pattern[] kRegEx_CRONField
		= new Pattern[]
		{
				/*
				 * any numeric value
				 */
				Pattern.compile(
						"[0-9]+L?W?#?(\\-?[1-9]+)?([\\-\\/][0-9]+L?W?#?(\\-?[1-9]+)?)?", 
						Pattern.CASE_INSENSITIVE 
				),
				/*
				 * ranged month specifications
				 */
				Pattern.compile( 
						"(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)(\\-(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))?", 
						Pattern.CASE_INSENSITIVE 
				),
				/*
				 * ranged day-of-week specifications
				 */
				Pattern.compile( 
						"(sun|mon|tue|wed|thu|fri|sat|L?#?(\\-?[1-9]+)?)(\\-(sun|mon|tue|wed|thu|fri|sat|L?#?(\\-?[1-9]+)?))?", 
						Pattern.CASE_INSENSITIVE 
				),
				/*
				 * wildcards
				 */
				Pattern.compile(
						"[\\*\\?]|\\*\\/[0-9]+"
				)
		};
}
