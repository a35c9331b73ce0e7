package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.string.QuoteDelimitedFormat;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Represents a multiple-selection choice published parameter.
 */
@Marshal
@ApiModel("Multiple Options Parameter")
public class MultiOptionsParameter extends OptionsParameter {
    /**
     * The default value is decoded through the overridable decodeToList, which runs before any
     * subclass constructor body.
     */
    protected MultiOptionsParameter(IFMEParameter original, ParameterFactory.Types type) {

        super(original, type);

        final String    sDefaultValue   = original.getDefaultValue();
        // A blank default becomes an empty list without decoding.
        if(sDefaultValue == null || sDefaultValue.trim().length() == 0)
            defaults    =   Arrays.<CharSequence>asList();
        else
            defaults    =   decodeToList(sDefaultValue);
    }

    /**
     * Returns the decoded list rather than the raw default string.
     */
    @Override
    @ApiModelProperty(
            value           = "List of values that make-up the default value of the published parameter",
            required        = true,
            dataType        = List.class)
    @Wrapped (
            child           = "item",
            dialect         = SyntaxDialect.CollectionWrapped)
    public Object getDefaultValue() {
        return defaults;
    }

    @Override
    @ApiModelProperty(
            value           = "Multiple-valued option published parameter type",
            allowableValues = @ApiAllowableValues(list={
                "LISTBOX",
                "LOOKUP_LISTBOX",
                "MULTICHOICE",
                "FLOAT_OR_CHOICE",
                "INT_OR_CHOICE",
                "STRING_OR_CHOICE"}))
    public ParameterFactory.Types getType() {
        return super.getType();
    }



    @Override
    @ApiModelProperty(
            value           = "The list of values supported by this published parameter.  This could potentially containing feature " +
                    "groups (option values that are themselves lists of values)",
            required        = true)
    public Collection<IOption> getListOptions() {
        return super.getListOptions();
    }


    /** The decoded value is a list of individual values */
    @Override
    public Object decode(String value) {
        return decodeToList(value);
    }

    /**
     * Decodes a string value into a collection of individual values.  The individual values
     * should not be confused with {@link #getListOptions()}.
     *
     * @param value The quoted string value to decode
     * @return
     * A list of individual (non-quoted) string values.
     */
    protected Collection<? extends CharSequence> decodeToList(final String value) {

        // super.decode must return a CharSequence, or this cast throws. Its result is then split
        // by QuoteDelimitedFormat.
        return QuoteDelimitedFormat.decodeList((CharSequence)super.decode(value));
    }


    /**
     * Subclasses may throw UnsupportedOperationException from getListOptions instead of overriding
     * this; that exception is treated as "not supported".
     */
    protected boolean isListOptionsSupported() {
        try {
            return getListOptions() != null;
        } catch(UnsupportedOperationException e) {
            return false;
        }
    }

    /**
     * Returns whether this multi-option choice is associated with multiple feature groups (choices are
     * {@link OptionsParameter.OptionSet}s instead of simple string values).
     *
     * @return {@code true} if this multi-options parameter is associated with multiple feature groups, {@code false} otherwise.
     */
    @ApiModelProperty(
            value           = "Determines whether this published parameter uses feature grouping " +
                    "(each list option value yields a list of values instead of a single string value).")
    public boolean isFeaturegrouping() {
        // The order matters. The support check avoids calling a throwing getListOptions, and the
        // empty check avoids NoSuchElementException from next(). Only the first option decides
        // whether grouping applies.
        return  isListOptionsSupported() &&
                !getListOptions().isEmpty() &&
                getListOptions().iterator().next() instanceof OptionSet;
    }

    @Override
    @ApiModelProperty(
            value           = "Data type, always 'list'",
            required        = true)
    public ModelType getModel() {
        return ModelType.list;
    }

    /**
     * Encodes the object value into a string representation.<bR>
     * The <code>object</code> must be a {@link java.util.Collection} of strings and it will be encoded as
     * a quoted-separated list of tokens.  The following code snippets describe the contract for a file parameter:
     * <pre>
     *     assert   new MultiFileParameter().encode(Arrays.&lt;String&gt;asList())
     *              .equals("")
     * </pre>
     * And also ...
     * <pre>
     *     assert   new MultiFileParameter().encode(Arrays.asList("A_B"))
     *              .equals("A_B")
     * </pre>
     * And also ...
     * <pre>
     *     assert   new MultiFileParameter().encode(Arrays.asList("A B"))
     *              .equals("\"\"A B\"\"")
     * </pre>
     * And also ...
     * <pre>
     *     assert   new MultiFileParameter().encode(Arrays.asList("A", "B"))
     *              .equals("\"\"A\" \"B\"\"")
     * </pre>
     *
     * @param object An object to be encoded as a string.
     * @return The string encoding representation.
     */
    @Override
    public String encode(final Object object) {

        // Any non-collection value, including null, is rejected.
        if(!(object instanceof Collection))
            throw new IllegalArgumentException(
                    MessageFormat.format(
                            "Parameter \"{0}\" expects a list of values, \"{1}\" was invalid because it is not a list",
                            super.getName(),
                            object));

        // The cast is unchecked, so a non-CharSequence element fails only when encodeCharSeqList
        // reads it; that ClassCastException becomes an IllegalArgumentException.
        try {
            final
            @SuppressWarnings("unchecked")
            Collection<? extends CharSequence> c = (Collection<? extends CharSequence>)object;

            return encodeCharSeqList(c);

        } catch(ClassCastException e) {

            throw new IllegalArgumentException(
                    MessageFormat.format(
                            "Parameter \"{0}\" expects a list of string values, \"{1}\" was invalid because it contained at least one non-string",
                            super.getName(),
                            object));
        }

    }


    /**
     * Encodes the <code>Collection</code> of <code>String</code>s as a single quote-delimited string.
     *
     * @param col A collection of character sequences to be encoded.
     * @return
     * The encoded string value of the collection.
     */
    protected String encodeCharSeqList(final Collection<? extends CharSequence> col) {

        // The list is first quote-delimited, then passed through the parent's encode.
        return super.encode(QuoteDelimitedFormat.encode(col));
    }


    @Override
    public void validate(Object value, List<Problem> results, String sFieldName) {

        // Only the container type is checked; elements are not inspected here.
        if(!(value instanceof Collection))
            results.add(
                    Problem.of(
                            sFieldName,
                            Reason.datatype,
                            getName()));
    }

    /**
     * Set once in the constructor. It may be a fixed-size list, so it must not be modified in
     * place.
     */
    private Collection<? extends CharSequence>
            defaults;
}
