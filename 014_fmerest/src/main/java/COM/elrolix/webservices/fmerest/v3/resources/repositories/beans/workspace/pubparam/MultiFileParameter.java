/*
 * Published parameter that holds several files or directories in one string. A lone name without
 * whitespace is stored bare; any other non-empty list is stored as quoted names separated by
 * spaces and wrapped in one more pair of quotes, for example ""a b" "c"". decodeToList reverses
 * that form and also accepts bare or singly quoted values. List options are turned off for this
 * type.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Serialized;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

@ApiModel("Multiple Files Parameter")
@Serialized
public class MultiFileParameter extends MultiOptionsParameter
{
	/**
	 * Matches a value wrapped in one pair of quotes with no quote inside, such as "a b".
	 */
	private static final Pattern kRegEx_DoubleQuotedOnce = Pattern.compile("^\"[^\"]*\"$");
	/**
	 * Any whitespace in a single entry forces the quoted form when encoding.
	 */
	private static final Pattern kRegEx_Whitespace = Pattern.compile("\\s");
	
	

	protected MultiFileParameter(
        IFMEParameter original,
        ParameterFactory.Types type)
	{
		super(original, type);
	}
    
	@Override
	protected boolean isListOptionsSupported()
	{
		return false;
	}
    
    /**
     * Hidden from marshalling and always throws, in line with isListOptionsSupported returning
     * false.
     */
    @Override
    @Hide
    public Collection<OptionsParameter.IOption> getListOptions()
    {
    	throw new UnsupportedOperationException("File-type published parameters do not support list options");
    }

	@Override
	@ApiModelProperty(value="Multiple-file published parameter type", required=true, allowableValues=@ApiAllowableValues(list={"MULTIDIR",
			"MULTIFILE", "FILE_OR_URL"}))
	public ParameterFactory.Types getType()
	{
		return super.getType();
	}

    @Override
    public Collection<? extends CharSequence> decodeToList(String value)
    {
        // Null, empty or blank input decodes to an empty list.
        if (value == null || value.trim().length() == 0) {
            return Arrays.asList();
        }

        int pos = 0;
        int end = value.length();
        ArrayList<CharSequence> list = new ArrayList<>();

        // A singly quoted value yields its inside as one entry; a value that does not both start
        // and end with two quotes becomes one entry as given.
        if (kRegEx_DoubleQuotedOnce.matcher(value).matches()) {
            list.add(value.subSequence(1, value.length()-1));
            return list;
        } else if (!(value.startsWith("\"\"") && value.endsWith("\"\""))) {
            list.add(value);
            return list;
        }
        
        // Scanning starts after the outer opening quote and stops two characters before the end;
        // for ""a b" "c"" (length 11), pos starts at 1 and end is 9, which gives a b and then c.
        ++pos;
        end -= 2;   // Skip the enclosing quote characters
        // Extract the file list
        if (value != null) {
            while (pos < end) {
                int tokenEnd;
                switch (value.charAt(pos)) {
                    case '"' :
                        // A quoted entry runs to the next quote; if there is none, the entries
                        // found so far are returned.
                        tokenEnd = value.indexOf('"', pos+1);
                        if(tokenEnd == -1) {
                            return list;
                        }
                        list.add(value.subSequence(pos+1, tokenEnd));
                        // Moves past the closing quote so that whitespace skipping starts after
                        // it.
                        ++tokenEnd;
                        break;
                    default :
                        // The unquoted token ends at the nearest whitespace character
                        int spaceIndex = value.indexOf(' ', pos);
                        int tabIndex = value.indexOf('\t', pos);
                        int carriageReturnIndex = value.indexOf('\r', pos);
                        int newlineIndex = value.indexOf('\n', pos);
                        if (spaceIndex == -1) {
                            spaceIndex = end;
                        }
                        if (tabIndex == -1) {
                            tabIndex = end;
                        }
                        if (carriageReturnIndex == -1) {
                            carriageReturnIndex = end;
                        }
                        if (newlineIndex == -1) {
                            newlineIndex = end;
                        }

                        // The nested comparisons pick the smallest of the four indices, which is
                        // the first whitespace after pos.
                        if (spaceIndex < tabIndex) {
                            if (spaceIndex < carriageReturnIndex) {
                                if (spaceIndex < newlineIndex) {
                                    tokenEnd = spaceIndex;
                                } else {
                                    tokenEnd = newlineIndex;
                                }
                            } else {
                                if (carriageReturnIndex < newlineIndex) {
                                    tokenEnd = carriageReturnIndex;
                                } else {
                                    tokenEnd = newlineIndex;
                                }
                            }
                        } else {
                            if (tabIndex < carriageReturnIndex) {
                                if (tabIndex < newlineIndex) {
                                    tokenEnd = tabIndex;
                                } else {
                                    tokenEnd = newlineIndex;
                                }
                            } else {
                                if (carriageReturnIndex < newlineIndex) {
                                    tokenEnd = carriageReturnIndex;
                                } else {
                                    tokenEnd = newlineIndex;
                                }
                            }
                        }

                        list.add(value.subSequence(pos, tokenEnd));
                        break;
                }

                pos = tokenEnd;
                // Eat white space
                while (pos < end) {
                    // Skips runs of spaces, tabs and line breaks between entries so that the next
                    // pass of the loop starts on a quote or a token.
                    if (value.charAt(pos) == ' ' ||
                        value.charAt(pos) == '\t' ||
                        value.charAt(pos) == '\r' ||
                        value.charAt(pos) == '\n') {
                        ++pos;
                    } else {
                        break;
                    }
                }
            }
        }
        
        return list;
    }
    
	@Override
	protected String encodeCharSeqList(Collection<? extends CharSequence> col)
	{
		// Null or empty collections encode to an empty string.
		if(col == null || col.isEmpty()) {
			return "";
		} else if (col.size() <= 1 && !kRegEx_Whitespace.matcher(col.iterator().next().toString()).find()) {
			return col.iterator().next().toString();
		} else {
            // Writes an opening outer quote, then each entry as quote, entry, quote and space.
            StringBuffer sb = new StringBuffer();
            sb.append('"');
            for(Object s : col) {
            	sb.append('"');
                sb.append(s);
                sb.append("\" ");
            }
            // The trailing space is replaced with the outer closing quote, so [a b, c] becomes ""a
            // b" "c"".
            sb.setCharAt(sb.length() -1, '"');
            return sb.toString();
		}
	}
}
