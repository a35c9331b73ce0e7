/*
 * Wraps a published parameter from the server and converts values between the API's form and the
 * string the server stores. Whether WWJD encoding applies is fixed once at construction by
 * ParameterFactory.isParamEncoded. encode then skips it for LISTBOX parameters and for passwords
 * already in fme_decrypt(...) form, while decode applies it whenever the flag is set.
 * getDefaultValue routes the stored default through decode, so subclasses that override decode
 * also change the reported default. validate checks only the value's Java type.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.WWJDParser;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal
@ApiModel(value="Basic Parameter")
public class BasicParameter implements IParameter {
	
	protected final IFMEParameter original;
	protected final ParameterFactory.Types type;
	/**
	 * Computed once from the wrapped parameter; both encode and decode branch on it.
	 */
	protected final boolean encoded;
	protected Boolean optional = null;
	
	
	
	protected BasicParameter (IFMEParameter original, ParameterFactory.Types type, Boolean optional) {
		this.original = original;
		this.type = type;
		this.optional = optional;
		this.encoded = ParameterFactory.isParamEncoded(original);
	}

	@ApiModelProperty(
            value = "Published parameter type",
            required = true,
            allowableValues = @ApiAllowableValues(list={
            		"TEXT", 
            		"TEXT_EDIT",
            		"INTEGER",
            		"INT",
            		"FLOAT",
            		"STRING",
            		"COORDSYS",
            		"PASSWORD",
            		"FONT",
            		"FILENAME",
            		"DIRNAME",
            		"DIRNAME_SRC",
            		"NOVALUE",
            		"FILENAME_MUSTEXIST",
            		"SOURCE_GEODATABASE",
            		"DEST_GEODATABASE",
            		"COLOR_PICK",
            		"FILEMUSTEXIST",
            		"FILE",
            		"URL",
            		"DIR_OR_FILE"
            		}) )
    @Override
    public ParameterFactory.Types getType() {
        return this.type;
    }

    @ApiModelProperty(
            value = "Default value of the published parameter",
            required = true,
            dataType = "String"
    )
    @Override
    public Object getDefaultValue() {
        return decode(this.original.getDefaultValue());
    }

    @ApiModelProperty(
            value = "A human-readable description of the published parameter",
            required = true
    )
    @Override
    public String getDescription() {
        return this.original.getDescription();
    }

    @ApiModelProperty(
            value = "Unique name of the published parameter",
            required = true
    )
    @Override
    public String getName() {
        return this.original.getName();
    }

	@ApiModelProperty(
            value = "Whether the parameter is optional or not. If not specified, then the parameter is optional.",
            required = false
    )
	@Override
	public Boolean getOptional() {
		return this.optional;
	}

	@ApiModelProperty(
            value = "Data type, always 'string'",
            required = true
    )
	@Override
	public ModelType getModel() { return ModelType.string; }

	
	/*
	 * Password Parameter type's special behavior:
	 * 
	 * A 'password'-type parameter whose value looks like an
	 * "fme_decrypt(.........)" expression is not wwjd-encoded.
	 */
	private static final String kPasswordStartTag = "fme_decrypt(";
	private static final String kPasswordEndTag = ")";
	
	/**
	 * A password counts as encrypted when it begins with fme_decrypt( and ends with ), for example
	 * fme_decrypt(xyz); the text between the two is not checked.
	 */
	private static boolean isEncrypted(String password) {
		return (password.startsWith(kPasswordStartTag) && password.endsWith(kPasswordEndTag));
	}
	
	private static boolean isEncryptedPassword(ParameterFactory.Types type, Object object) {
		return (object != null && (type == ParameterFactory.Types.PASSWORD && isEncrypted(object.toString())));
	}

	public String encode(Object object) {
		// Example: with encoded set and type TEXT, the value abc goes to WWJDParser.wwjdEncode,
		// while with type LISTBOX the same value comes back as abc. A null object yields an empty
		// string on either branch, never null.
		if ( (encoded == true) && (type != ParameterFactory.Types.LISTBOX) && !isEncryptedPassword(type, object) ) {
			return (object == null) ? "" : WWJDParser.wwjdEncode(object.toString());
		}
		else {
			// LISTBOX values and encrypted passwords are passed through unencoded
			return (object == null) ? "" : object.toString();
		}
	}
	
	public Object decode(String value) {
		if (encoded == true) {
			return (value == null) ? null : WWJDParser.wwjdDecode(value);
		}
		else {
			return value;
		}
	}

	@Override
	public void validate(Object value, List<Problem> results, String sFieldName) {
		// Null passes. Any other value that is not a Number or CharSequence, such as a Boolean or
		// a List, adds one datatype Problem naming this parameter. Problems are appended to
		// results, never thrown.
		if (value != null) {
			Class<?> cValue = value.getClass();
			if ( !(cValue.isPrimitive() || (value instanceof Number) || (value instanceof CharSequence) )) {
				results.add( Problem.of(sFieldName, Reason.datatype, getName()) );
			}
		}
	}
}
