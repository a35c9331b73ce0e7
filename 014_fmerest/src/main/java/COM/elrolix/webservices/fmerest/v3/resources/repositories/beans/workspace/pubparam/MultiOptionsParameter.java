/*
 * Represents a published parameter whose value is a list of strings, built on OptionsParameter.
 * The list travels as one string: encode checks for a Collection, joins it with
 * QuoteDelimitedFormat and then applies the parent's encode. decode reverses this with the
 * parent's decode followed by QuoteDelimitedFormat.decodeList. The constructor decodes the default
 * once, getDefaultValue returns that collection, and validate checks only that a value is a
 * collection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.string.QuoteDelimitedFormat;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Parameters that can return multiple values.
 */

@Marshal
@ApiModel(value = "Multiple Options Parameter")
public class MultiOptionsParameter extends OptionsParameter {

    /**
     * Holds an empty list when the stored default is null or blank; otherwise it holds the decoded
     * list.
     */
    private Collection<? extends CharSequence> defaults_;

    protected MultiOptionsParameter(IFMEParameter original, ParameterFactory.Types type) {
        super(original, type);
        String sDefaultValue = original.getDefaultValue();
        // Trimming makes a default of only whitespace, such as "   ", yield an empty list instead
        // of being decoded.
        if (sDefaultValue == null || sDefaultValue.trim().length() == 0) {
            defaults_ = Arrays.asList(new CharSequence[0]);
        } else {
            // Uses the same path as decode: the parent decode is applied first, then the string is
            // split into list items.
            defaults_ = decodeToList(sDefaultValue);
        }
    }


    @Override
    @ApiModelProperty(required = true, dataType = List.class, value="List of values that make up the default value of the published parameter")
    @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
    public Object getDefaultValue() {
        return defaults_;
    }

    
    @Override
    @ApiModelProperty(required = true, allowableValues = @ApiAllowableValues(list = {"LISTBOX",
            "LOOKUP_LISTBOX", "MULTICHOICE", "SINGLE_SELECT"}), value="Multiple-valued option published parameter type")
    public ParameterFactory.Types getType() {
        return super.getType();
    }

    
    @Override
    @ApiModelProperty(required = true, value="The list of values supported by this published parameter.  This could potentially contain feature groups (option values that are themselves lists of values)")
    public Collection<IOption> getListOptions() {
        return super.getListOptions();
    }

    
    @Override
    public Object decode(String value) {
        // Returns a collection rather than a single string, which replaces the parent's scalar
        // decoding.
        return decodeToList(value);
    }


    protected Collection<? extends CharSequence> decodeToList(String value) {
    	// The order reverses encodeCharSeqList: the parent's decoding is undone first, then the
    	// quote-delimited text is split; the cast expects the parent's decode to return text.
    	return QuoteDelimitedFormat.decodeList((CharSequence)super.decode(value));
    }
    

    protected boolean isListOptionsSupported() {
        try {
            // If getListOptions throws UnsupportedOperationException, this returns false instead
            // of propagating the exception.
            return getListOptions() != null;
        } catch (java.lang.UnsupportedOperationException cause) {
            return false;
        }
    }

    
    @ApiModelProperty(value="Determines whether this published parameter uses feature grouping (each list option value yields a list of values instead of a single string value).")
    public boolean isFeaturegrouping() {
        // The short-circuit order matters: with an empty option list, iterator().next() is never
        // reached. Only the first option is checked, so grouping is true when that option is an
        // OptionSet.
        return isListOptionsSupported() && !getListOptions().isEmpty() && getListOptions().iterator().next() instanceof OptionSet;
    }

    
    @Override
    @ApiModelProperty(required = true, value="Data type, always 'list'")
    public ModelType getModel() {
        return ModelType.list;
    }


    @Override
    public String encode(Object object) {
        // Null also fails this test, so a null value throws here instead of encoding to an empty
        // string.
        if (!(object instanceof Collection<?>)) {
            throw new IllegalArgumentException(MessageFormat.format("Parameter \"{0}\" expects a list of values, \"{1}\" was invalid because it is not a list", super.getName(), object));
        }

        try {
            // The cast does not check element types; a non-CharSequence element only surfaces as a
            // ClassCastException while the list is being encoded.
            @SuppressWarnings("unchecked")
            Collection<? extends CharSequence> c = (Collection<? extends CharSequence>)object;
            return encodeCharSeqList(c);
        } catch (ClassCastException cause) {
            throw new IllegalArgumentException(MessageFormat.format("Parameter \"{0}\" expects a list of string values, \"{1}\" was invalid because it contained at least one non-string", super.getName(), object));
        }
    }


    protected String encodeCharSeqList(Collection<? extends CharSequence> col) {
        // Joins the items first, then applies the parent's encoding to the joined string,
        // mirroring decodeToList.
        return super.encode(QuoteDelimitedFormat.encode(col));
    }


    @Override
    public void validate(Object value, List<Problem> results, String sFieldName) {
        // Null counts as not a collection and is reported; the types of the elements are not
        // checked here.
        if (!(value instanceof Collection)) {
            results.add(Problem.of(sFieldName, Reason.datatype, getName()));
        }
    }
}
