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

@ApiModel(value="Multiple Files Parameter")
@Serialized
public class MultiFileParameter extends MultiOptionsParameter {
	
	private static final Pattern kRegEx_DoubleQuotedOnce = Pattern.compile("^\"[^\"]*\"$");
	private static final Pattern kRegEx_Whitespace = Pattern.compile("\\s");
	
	protected MultiFileParameter(IFMEParameter original, ParameterFactory.Types type, Boolean optional) {
		super(original, type, optional);
	}
	
	/**
	 * Always returns false: file-type parameters have no list options.
	 */
	protected boolean isListOptionsSupported() {
		// This also keeps isFeaturegrouping from calling getListOptions, which throws here.
		return false;
	}
	
	/**
	 * See isListOptionsSupported() for details of why this is hidden.
	 */
	@Hide
	@Override
	public Collection<OptionsParameter.IOption> getListOptions() {
		throw new UnsupportedOperationException("File-type published parameters do not support list options");
	}

    @ApiModelProperty(
            value = "Multiple-file published parameter type",
            required = true,
            allowableValues = @ApiAllowableValues(list={
            		"MULTIDIR",
            		"MULTIFILE",
            		"FILE_OR_URL"
            		}) )
	public ParameterFactory.Types getType() {
		return super.getType();
	}
	
	@Override
	public Collection<? extends CharSequence> decodeToList(String value) {
		if (value == null || value.trim().length() == 0) {
			return Arrays.asList();
		}
		
		int n = 0;
		int j;
		int nLen = value.length();
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();

		/*
		 * Special optimization case #1:
		 * Match only if string looks like "filename" or "f i l e n a m e" (note quotes).
		 * This is designed to capture files with spaces in them.
		 * If not matched, continue on...
		 */
		if (kRegEx_DoubleQuotedOnce.matcher(value).matches()) {
			list.add(value.subSequence(1, value.length() - 1));
			return list;
		}
		
		// Not in the quoted list form, so the value is a single entry
		if (!value.startsWith("\"\"") || !value.endsWith("\"\"")) {
			list.add(value);
			return list;
		}
		
		// skip the outer opening quote; the outer closing quotes are excluded from the scan
		n++;
		nLen -= 2;

		if (value != null) {

			while (n < nLen) {

				switch (value.charAt(n)) {
				case '"':
					/*
					 * Take the text between this double quote and the next one as a
					 * single entry, so that a quoted "a b b" stays one entry.
					 */
					j = value.indexOf('"', n+1);
					if (j == -1) {
						// A sign of a corrupted parameter, return what's been processed
						return list;
					}
					list.add( value.subSequence(n + 1/*inclusive*/, j/*exclusive*/) );
					j++;
					break;
					
				default:
					/*
					 * Unquoted entry: it ends at the nearest delimiter.
					 * 
					 * Delimiters are: space, tab, carriage return and line feed
					 * 
					 */
					int a = value.indexOf(' ', n);
					int b = value.indexOf('\t', n);
					int c = value.indexOf('\r', n);
					int d = value.indexOf('\n', n);

					if (a == -1) { a = nLen; }
					if (b == -1) { b = nLen; }
					if (c == -1) { c = nLen; }
					if (d == -1) { d = nLen; }

					// j becomes the smallest of the four delimiter positions, capped at nLen, so a
					// final unquoted entry stops before the closing quotes.
					if (a < b) {
						if (a < c) {
							if (a < d) { j = a; }
							else { j = d; }
						}
						else {
							if (c < d) { j = c; }
							else { j = d; }
						}
					}
					else {
						if (b < c) {
							if (b < d) { j = b; }
							else { j = d; }
						}
						else {
							if (c < d) { j = c; }
							else { j = d; }
						}
					}
						
					list.add( value.subSequence(n/*inclusive*/, j/*exclusive*/) );
					break;
				}

				// Skip all contiguous whitespace sequences
				for (n = j; n < nLen; n++) {
					switch (value.charAt(n)) {
					case ' ':
					case '\t':
					case '\r':
					case '\n':
						continue;
					default:
						break;
					}
					break;
				}
			}
		}
		
		return list;
	}

	@Override
	protected String encodeCharSeqList(Collection<? extends CharSequence> col) {
		if (col == null || col.isEmpty()) {
			return "";
		}
		else if (col.size() <= 1 && !kRegEx_Whitespace.matcher(col.iterator().next().toString()).find()) {
			return col.iterator().next().toString();
		}
		else {
			// Each file name is enclosed in quotes, and the whole list in an outer pair
			StringBuffer sb = new StringBuffer();
			sb.append('"');
			for (CharSequence s : col) {
				sb. append('"');
				sb.append(s);
				sb.append("\" ");
			}
			// Replaces the trailing space after the last entry with the outer closing quote.
			sb.setCharAt(sb.length()-1, '"');
			return sb.toString();
		}
	}
}
