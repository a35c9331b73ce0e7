package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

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

/**
 * Represents a multiple-file-selection published parameter
 */
@ApiModel(value="Multiple Files Parameter")
@Serialized
public class MultiFileParameter extends MultiOptionsParameter {

    /**
     * The base constructor calls decodeToList, so the override in this class decodes the default
     * value before this constructor body runs. It must therefore rely only on static state, such
     * as the patterns below.
     */
    protected MultiFileParameter(IFMEParameter original, ParameterFactory.Types type) {
        super(original, type);
    }


    /**
     * Returning false means isFeaturegrouping never calls getListOptions, which always throws
     * here.
     */
    @Override
    protected boolean isListOptionsSupported() {
        return false;
    }

    /**
     * Callers must check isListOptionsSupported before calling this.
     */
    @Hide
    @Override
    public Collection<IOption> getListOptions() {
        throw new UnsupportedOperationException("File-type published parameters do not support list options");
    }


    @Override
    @ApiModelProperty(
            value     = "Multiple-file published parameter type",
            allowableValues = @ApiAllowableValues(list={
                "MULTIDIR",
                "MULTIFILE",
                "FILE_OR_URL"}))
    public ParameterFactory.Types getType() {
        return super.getType();
    }


    /**
     * Decodes the given string value into the list of individual file names.
     * When there is no value, or when the value is <code>null</code>, then we return an empty list.
     * A value enclosed in a single pair of quotes yields one name; a value enclosed in doubled quotes
     * is split into names that are either quoted or separated by whitespace.  Any other value is
     * returned as a single name.
     */
    @Override
    public Collection<? extends CharSequence> decodeToList(String value) {

        // A null or blank value yields an empty, fixed-size list.
        if( /* "no value" */             value == null              ||
            /* "empty value" */          value.trim().length() == 0 )
            return Arrays.<CharSequence>asList();
        else {

            /** position index within value from which to parse the next list item */
            int     pos     = 0,
            /** position in the string of the last character to be parsed */
                    end     = value.length();

            final
                    ArrayList<CharSequence> list = new ArrayList<CharSequence>();

            // This test must come before the doubled-quote branch. Input "" matches here and gives
            // one empty name; in the next branch it would give an empty list (pos 1, end 0).
            if (kRegEx_DoubleQuotedOnce.matcher(value).matches()) { // Are we dealing with a quoted string?

                    list.add(value.subSequence(1, value.length() - 1));
                    return list;
            } else if(value.startsWith("\"\"") && value.endsWith("\"\"")) {
                // Only the first quote is skipped, so the second leading quote opens the first
                // quoted item. For ""A" "B"" (length 9), pos is 1 and end is 7, and the result is
                // A, B.
                pos++;      // skip the double quotes = skip one character on each end
                end     -= 2;

                /* process the list one item at a time.
                        The items may be unquoted and separated with any whitespace (space, tab, newline).
                        OR they may be quoted, in which case they may contain any character except quote.*/
                while(value != null && pos < end) {
                    // Assigned exactly once on every path that reaches the add below.
                    final int   delim;

                    switch (value.charAt(pos)) {

                        case '"':
                            // An unterminated quote ends parsing and keeps only the names found so
                            // far.
                            if ((delim = value.indexOf('"', pos + 1)) == -1)
                                return list;
                            else {
                                // A quoted item may contain whitespace. For ""A B"" the result is
                                // the single name A B.
                                list.add(value.subSequence(pos + 1, delim));
                                pos = delim + 1;
                            }
                            break;

                        // An unquoted item ends at the nearest space, tab, CR or LF, or at end
                        // when there is none.
                        default:
                            int     iSpace  = value.indexOf(' ', pos),
                                    iTab    = value.indexOf('\t', pos),
                                    iCR     = value.indexOf('\r', pos),
                                    iLF     = value.indexOf('\n', pos);

                            // A missing delimiter becomes end, so it never wins the comparisons
                            // below.
                            if(iSpace == -1)
                                iSpace = end;
                            if(iTab == -1)
                                iTab = end;
                            if(iCR == -1)
                                iCR = end;
                            if(iLF == -1)
                                iLF = end;

                            // These nested comparisons pick the smallest of the four positions.
                            if(iSpace < iTab) {
                                if(iSpace < iCR) {
                                    if(iSpace < iLF) {
                                        delim = iSpace;
                                    } else {
                                        delim = iLF;
                                    }
                                } else {
                                    if(iCR < iLF) {
                                        delim = iCR;
                                    } else {
                                        delim = iLF;
                                    }
                                }
                            } else {
                                if(iTab < iCR) {
                                    if(iTab < iLF) {
                                        delim = iTab;
                                    } else {
                                        delim = iLF;
                                    }
                                } else {
                                    if(iCR < iLF) {
                                        delim = iCR;
                                    } else {
                                        delim = iLF;
                                    }
                                }
                            }

                            list.add(value.subSequence(pos, delim));
                            // pos stays on the delimiter; the whitespace skip below moves past it.
                            pos = delim;
                    }

                    // skip past any trailing whitespace
                    while (pos < end) {
                        // After this skip, each item starts on a non-whitespace character, so
                        // every pass of the loop advances pos.
                        if (value.charAt(pos) == ' ' || value.charAt(pos) == '\t' || value.charAt(pos) == '\r' || value.charAt(pos) == '\n')
                            pos++;
                        else
                            break;
                    }
                }
            } // if value.startsWith("\"\"")
            else { // not quoted
                // Any other value, including one with an unbalanced quote, is kept whole as one
                // name.
                list.add(value);
            }

            return list;
        }

    } // decodeToList

    /**
     * Encodes the <code>Collection</code> of <code>String</code>s as a single string, quoting if necessary
     * The following code snippet describes the contract of this operation:
     *
     * <pre>
     *     assert   MultiFileParameter.encodeCharSeqList(
     *                  Arrays.&lt;CharSequence&gt;asList("A_B"))
     *              .equals("A_B")
     * </pre>
     * And also ...
     * <pre>
     *     assert   MultiFileParameter.encodeCharSeqList(
     *                  Arrays.&lt;CharSequence&gt;asList("A B"))
     *              .equals("\"\"A B\"\"")
     * </pre>
     * And also ...
     * <pre>
     *     assert   MultiFileParameter.encodeCharSeqList(
     *                  Arrays.&lt;CharSequence&gt;asList("A", "B"))
     *              .equals("\"\"A\" \"B\"\"")
     * </pre>
     *
     * @param col A collection of character sequences to be encoded.
     * @return
     * The encoded string value of the collection.
     */
    @Override
    protected String encodeCharSeqList(final Collection<? extends CharSequence> col) {
        // Both a null and an empty collection encode to "".
        if(col != null)
            if(!col.isEmpty()) {
                // A single name is left unquoted only when it has no whitespace. Otherwise it
                // becomes ""A B"", which decodeToList reads back as one name.
                if(col.size() <= 1 && !kRegEx_Whitespace.matcher(col.iterator().next().toString()).find())
                    return col.iterator().next().toString();
                else {
                    // For (A, B), the loop builds "\"A\" \"B\" " and the trailing space then
                    // becomes a quote, giving ""A" "B"".
                    StringBuffer    sb  = new StringBuffer();
                    sb.append('"');

                    for(Object s : col) {
                        sb.append('"');
                        sb.append(s);
                        sb.append("\" ");
                    }
                    // The loop runs at least once, so the buffer always ends with the space
                    // written after the last item.
                    sb.setCharAt(sb.length() - 1, '"');
                    return sb.toString();
                }
            } else
                return "";
        else
            return "";
    }

    /**
     * Matches a whole value that begins and ends with a quote and has no quote in between,
     * including "".
     */
    private static final Pattern
            kRegEx_DoubleQuotedOnce = Pattern.compile("^\"[^\"]*\"$");
    /**
     * Matches any single whitespace character anywhere in the value.
     */
    private static final Pattern
            kRegEx_Whitespace       = Pattern.compile("\\s");

} // MultiFileParameter
