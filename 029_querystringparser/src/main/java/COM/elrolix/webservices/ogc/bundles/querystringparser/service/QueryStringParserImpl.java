/*
 * Turns a GET query string into an FMEServerOGCRequest by splitting it into key/value pairs,
 * URL-decoding each part and adding each value as either a string or a list. Each value is checked
 * in a fixed order: bracket array, then comma array, then plain string. Bracket arrays are parsed
 * recursively. Each level rebuilds the shared bracketSplitter pattern for its own count of leading
 * brackets. That rebuild and the split that uses it sit in one synchronized block, so one instance
 * can serve concurrent calls.
 */
package COM.elrolix.webservices.ogc.bundles.querystringparser.service;

import COM.elrolix.webservices.ogc.communication.impl.FMEServerOGCRequest;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCRequest;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCParameterParsingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The default parser for http get query strings.
 * Values starting with "(" are parsed as (nested) arrays,
 * values containing an unescaped "," are parsed as comma arrays,
 * everything else is kept as a single value.
 * "(", ")", "," and "\" can be escaped with a "\".
 */
public class QueryStringParserImpl implements IFMEServerOGCParameterParsingService, IFMEServerOGCConstants {
    /**
     * The form-urlencoded MIME type, used both as the service name and as the argument to the
     * description message.
     */
    private String name = "application/x-www-form-urlencoded";

    /**
     * Finds a run of lowercase letters, digits or backslash-escaped "(", ")", "\" or "," that
     * holds at least one comma not preceded by a backslash.
     */
    private Pattern commaArrayExists = Pattern.compile("(([a-z0-9]|\\\\\\)|\\\\\\(|\\\\\\\\|\\\\,)*((?<!\\\\),)([a-z0-9]|\\\\\\)|\\\\\\(|\\\\\\\\|\\\\,)*)+");
    private Pattern commaSplitter = Pattern.compile("(?<!\\\\)(,)");
    /**rebuilt for the nesting depth of each bracket array**/
    private Pattern bracketSplitter;
    
    private Pattern queryStringSplitter = Pattern.compile("\\&");
    private Pattern keyValueSplitter = Pattern.compile("=");

	@Override
    public IFMEServerOGCRequest getRequest(String input, String repository, String workspace, String FMEserverName, int FMEServerPort, String userName, String password, Map<String, String> sessionConfigs, String httpServletURL)
            throws FMEServerOGCException {
        // Built before the null check, so a null input discards it.
        FMEServerOGCRequest request = new FMEServerOGCRequest(repository, workspace, FMEserverName, FMEServerPort, userName, password, sessionConfigs, httpServletURL);
        
        //Nothing to parse
        if(input == null) {
            // A null input gives null, not an empty request.
            return null;
        }
		//strip off anything before ?, unless the ? lies in a value
		int questionMark = input.indexOf('?');
		// Strips the prefix only if the "?" comes before the first "=" or there is no "=". For
		// example "wms?a=1" becomes "a=1", but "a=b?c" stays unchanged.
		if(questionMark >= 0 && (input.indexOf('=') < 0 || questionMark < input.indexOf('='))) {
			input = input.substring(questionMark + 1);
		}
		//split based on the &
		String[] paramAndValue = queryStringSplitter.split(input);

		for(String ele : paramAndValue) {
			//split based on the =
			String[] kvpArray = keyValueSplitter.split(ele);
			//defaults to an empty value
			String key;
			// String.split drops trailing empty strings, so "a=" yields one element and the key
			// gets this empty value.
			String value = "";
			//single item in the array i.e. just the key
			if(kvpArray.length == 1) {
				key = FMEServerOGCUtils.decodeURL(kvpArray[0]);
				
			} else if(kvpArray.length == 2) {
				key = FMEServerOGCUtils.decodeURL(kvpArray[0]);
				value = FMEServerOGCUtils.decodeURL(kvpArray[1]);
			} else {
				// More than one "=" in a pair, as in "a=b=c", splits into three parts and is
				// rejected.
				throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue, FMEServerOGCUtils.getResourceBundle().getMessage(kResInvalidKeyValuePair));
			}

			//value starts with a bracket array
			if(isBracketArray(value)) {
				ArrayList<Object> values = parseBracketArray(value);
				request.add(key, values);
				continue;
			}

			//see if its a comma delimited list, first deciding if a comma is there and then splitting it up
			if(isCommaArray(value)) {
				//add it as an array list
				ArrayList<Object> values = new ArrayList<Object>();
				for(String element : this.parseCommaArray(value)) {
					values.add(element);
				}
				request.add(key, values);
				continue;
			}
			//if not treat as a single value
			request.add(key, value);
		}
		return request;
    }

    /**
     * Splits the input on unescaped commas.
     * 
     * @param input a,b,f
     * @return {a,b,f} this is only on the outer dimension
     */
	private ArrayList<String> parseCommaArray(String input) {
		ArrayList<String> output = new ArrayList<String>();
		// Escape backslashes stay in the elements, and trailing empty elements are dropped by
		// split.
		String[] parts = commaSplitter.split(input);
		output.addAll(Arrays.asList(parts));
		return output;
	}

	/**
	 * Parses an array(s) and produces a list of strings or ArrayLists
	 * 
	 * @param input a value starting with one or more "("
	 * @return the parts of the array, nested arrays as lists
	 */
	private ArrayList<Object> parseBracketArray(String input) {
		ArrayList<Object> output = new ArrayList<Object>();
		//count how many leading '(' there are, if the input is '((1,2))' this is 2, ((1,2) is 2, (1,2)) is 1
		//this ensures that after the first "(" all outer () are consistently handled
		int arrayElements = countOpeningBrackets(input);
		String[] splitInput;
		// Holds the lock so that no other thread can replace bracketSplitter between compiling it
		// and splitting with it.
		synchronized(this) {
			generateBracketArrayRegEx(arrayElements);
			splitInput = bracketSplitter.split(input);
		}
		for(String part : splitInput) {
			//remove n "(" chars
			part = part.substring(Math.min(arrayElements, countOpeningBrackets(part)));
			if(this.isBracketArray(part)) {
				output.add(parseBracketArray(part));
			} else if(this.isCommaArray(part)) {
				output.add(parseCommaArray(part));
			} else { //not a list
				output.add(part);
			}
		}
		return output;
	}

	/**
	 * Computes a pattern that splits a string on a run of elementCount unescaped ")" chars.
	 */
	private void generateBracketArrayRegEx(int elementCount) {
		// Matches exactly elementCount consecutive ")" characters that are not preceded by a
		// backslash. A count of 2 splits on "))".
		this.bracketSplitter = Pattern.compile("(?<!\\\\)(\\){" + elementCount + "})");
	}

	private int countOpeningBrackets(String string) {
		//how many leading ( are there?
		int i = 0;
		for(; i < string.length(); i++) {
			// Counts leading "(" and stops at the first other character. An input starting with
			// "\(" therefore counts 0.
			if(string.charAt(i) != '(' || (i != 0 && string.charAt(i-1) == '\\')) {
				break;
			}
		}
		return i;
	}

	/* Methods that check for different types of array
	 */
	private boolean isBracketArray(String input) {
		return this.countOpeningBrackets(input) >= 1;
	}
	
	/**
	 * checks to see if the array has a , on its surface. returns true if the string has unescaped , 
	 */
	private boolean isCommaArray(String input) {
		//won't split a () array
		if(isBracketArray(input)){
			// A value with a leading "(" is never split on commas at this level.
			return false;
		}
		return commaArrayExists.matcher(input).find();
	}

    @Override
    public String getDescription() {
        // Looks up a localized message and passes the MIME type name as its argument.
        return FMEServerOGCUtils.getResourceBundle().getMessage(kResQueryStrServiceDesc, name);
    }

	@Override
	public String getName() {
		return name;
	}

}
