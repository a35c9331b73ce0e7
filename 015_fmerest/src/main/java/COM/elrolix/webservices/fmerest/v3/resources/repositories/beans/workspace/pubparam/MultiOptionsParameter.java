/*
 * Published parameter whose value is a list of strings. The stored default is decoded once in the
 * constructor and cached, and decode, encode and validate all work on Collections. The string form
 * is built with QuoteDelimitedFormat and then passed through the inherited encode or decode, so
 * the parent's encoding rules still wrap the list text. Subclasses change the list format by
 * overriding decodeToList and encodeCharSeqList.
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

@Marshal
@ApiModel(value="Multiple Options Parameter")
public class MultiOptionsParameter extends OptionsParameter {
	
	private Collection<? extends CharSequence> defaults_;
	
	protected MultiOptionsParameter(IFMEParameter original, ParameterFactory.Types type, Boolean optional) {
		super(original, type, optional);
		// decodeToList is overridable and runs here during construction, so a subclass override
		// executes before that subclass's own fields are set. A null or blank default becomes an
		// empty list without decoding.
		String sDefaultValue = original.getDefaultValue();
		if (sDefaultValue == null || sDefaultValue.trim().length() == 0) {
			defaults_ = Arrays.asList();
		}
		else {
			defaults_ = decodeToList(sDefaultValue);
		}
	}
	
    @ApiModelProperty(
            value = "List of values that make up the default value of the published parameter",
            required = true,
            dataType = "List"
    )
    @Wrapped(
    		child="item", 
    		dialect=SyntaxDialect.CollectionWrapped) 
	@Override
	public Object getDefaultValue() {
		return defaults_;
	}
	
    @ApiModelProperty(
            value = "Multiple-valued option published parameter type",
            required = true,
            allowableValues = @ApiAllowableValues(list={
            		"LISTBOX",
            		"LOOKUP_LISTBOX",
            		"MULTICHOICE"
            		}) )
	@Override
	public ParameterFactory.Types getType() {
		return super.getType();
	}
	
	@ApiModelProperty(
            value = "The list of values supported by this published parameter.  This could potentially contain feature groups (option values that are themselves lists of values)",
            required = true
    )
	@Override
	public Collection<OptionsParameter.IOption> getListOptions() {
		return super.getListOptions();
	}
	
	@Override
	public Object decode(String value) {
		return decodeToList(value);
	}

	protected Collection<? extends CharSequence> decodeToList(String value) {
		// The inherited decode is applied first, and its result, cast to CharSequence, is split
		// into entries by QuoteDelimitedFormat.
		return QuoteDelimitedFormat.decodeList( (CharSequence)super.decode(value) );
	}
	
	protected boolean isListOptionsSupported() {
		// getListOptions() may throw when list options are not supported
		try {
			return (getListOptions() != null);
		}
		catch (UnsupportedOperationException e) {
			return false;
		}
	}

	@ApiModelProperty(
            value = "Determines whether this published parameter uses feature grouping (each list option value yields a list of values instead of a single string value)."
    )
	public boolean isFeaturegrouping() {
		// True only if list options are supported, the list is non-empty and its first option is
		// an OptionSet; options after the first are not inspected.
		return ( isListOptionsSupported() && !getListOptions().isEmpty() && getListOptions().iterator().next() instanceof MultiOptionsParameter.OptionSet );
	}

	@ApiModelProperty(
            value = "Data type, always 'list'",
            required = true
    )
	@Override
	public ModelType getModel() { return ModelType.list; }

	@Override
	public String encode(Object object) {
		// Anything that is not a collection, including null, is rejected with
		// IllegalArgumentException instead of a Problem.
		if ( !(object instanceof Collection<?>) ) {
			throw new IllegalArgumentException( MessageFormat.format("Parameter \"{0}\" expects a list of values, \"{1}\" was invalid because it is not a list", super.getName(), object) );
		}
		// The cast is unchecked, so a non-string element surfaces as a ClassCastException only
		// once encoding uses the elements, and it is then reported as IllegalArgumentException.
		try {
			@SuppressWarnings("unchecked")
			Collection<? extends CharSequence> c = (Collection<? extends CharSequence>)object;
			return encodeCharSeqList(c);
		}
		catch (ClassCastException e) {
			throw new IllegalArgumentException( MessageFormat.format("Parameter \"{0}\" expects a list of string values, \"{1}\" was invalid because it contained at least one non-string", 
						super.getName(), 
						object) 
					);
		}

	}
	
	protected String encodeCharSeqList(Collection<? extends CharSequence> col) {
		return super.encode( QuoteDelimitedFormat.encode(col) );
	}

	@Override
	public void validate(Object value, List<Problem> results, String sFieldName) {
		// Only the container type is checked: null or a non-collection adds one datatype Problem,
		// and the elements are not inspected.
		if ( !(value instanceof Collection<?>) ) {
			results.add( Problem.of(sFieldName, Reason.datatype, getName()) );
		}
	}
}
