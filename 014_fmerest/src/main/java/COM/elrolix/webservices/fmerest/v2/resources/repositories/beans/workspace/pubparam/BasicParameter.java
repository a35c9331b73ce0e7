/*
 * Wraps an IFMEParameter as a marshalled published-parameter bean that reports its type, name,
 * description and optionality, and converts values between the caller's form and the stored text
 * form. The constructor records once whether the parameter is encoded, and encode, decode and
 * getDefaultValue all read that flag. encode applies WWJD encoding only to encoded parameters that
 * are not LISTBOX and are not PASSWORD values already wrapped in the decrypt markers. validate
 * checks only the Java type of a supplied value.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.WWJDParser;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal
@ApiModel("Basic Parameter")
public class BasicParameter implements IParameter
{
	/**
	 * Source of the name, description and default value; each getter reads it on every call.
	 */
	protected final IFMEParameter original;
	protected final ParameterFactory.Types type;
    protected final boolean encoded;
    /**
     * Copied from the original at construction, so getOptional reports this field rather than
     * asking the original again.
     */
    protected boolean optional;
    /**
     * Together with the end tag, marks a password value that is already encrypted, so encode
     * leaves it unchanged.
     */
    private static final String kPasswordStartTag = "fme_decrypt(";
    private static final String kPasswordEndTag = ")";

	protected BasicParameter(
        IFMEParameter original,
	    ParameterFactory.Types type)
	{
	    this.original = original;
	    this.type = type;
        this.optional = original.isOptional();
        // Fixed for the object's lifetime; encode and decode branch on it.
        this.encoded = ParameterFactory.isParamEncoded(original);
	}

	@Override
	@ApiModelProperty(value="Published parameter type", required=true, allowableValues=@ApiAllowableValues(list={
			"TEXT", "TEXT_EDIT", "INTEGER", "INT", "FLOAT", "STRING",
			"COORDSYS", "PASSWORD", "FONT", "FILENAME", "DIRNAME",
			"DIRNAME_SRC", "NOVALUE", "FILENAME_MUSTEXIST", "SOURCE_GEODATABASE", "COLOR_PICK",
			"FILEMUSTEXIST"
        }))
	public ParameterFactory.Types getType()
	{
		return type;
	}

	@Override
	@ApiModelProperty(value="Default value of the published parameter", required=true, dataType=String.class)
	public Object getDefaultValue()
	{
        // The default goes through decode, so an encoded parameter returns WWJD-decoded text and a
        // null default stays null.
        return decode(original.getDefaultValue());
	}

	@Override
	@ApiModelProperty(value="A human-readable description of the published parameter", required=true)
	public String getDescription()
	{
		return original.getDescription();
	}

	@Override
	@ApiModelProperty(value="Unique name of the published parameter", required=true)
	public String getName()
	{
		return original.getName();
	}

    @Override
    @ApiModelProperty(value="Whether the parameter is optional or not", required=true)
    public boolean getOptional()
    {
        return this.optional;
    }

    @Override
    @ApiModelProperty(value="Data type, always 'string'", required=true)
    public ModelType getModel()
    {
        return ModelType.string;
    }

    private static boolean isEncrypted(String password)
    {
        // A value must have both markers to match: "fme_decrypt(x)" matches, while "fme_decrypt(x"
        // and plain "x" do not.
        return password.startsWith(kPasswordStartTag) && password.endsWith(kPasswordEndTag);
    }
    
    private static boolean isEncryptedPassword(ParameterFactory.Types type, Object object)
    {
        // The null check comes first so toString is never called on null, and only PASSWORD-typed
        // values can qualify.
        return
            object != null &&
            type == ParameterFactory.Types.PASSWORD &&
            isEncrypted(object.toString());
    }
    
	@Override
    public String encode(Object object)
    {
        // All three conditions must hold: for example, an encoded PASSWORD value "fme_decrypt(x)"
        // skips this branch and is returned as is, which keeps its markers intact.
        if (encoded && type != ParameterFactory.Types.LISTBOX && !isEncryptedPassword(type, object)) {
            return object == null
                ? ""
                : WWJDParser.wwjdEncode(object.toString());
        }

        // Null becomes an empty string here as well, so encode never returns null.
        return object == null
            ? ""
            : object.toString();
    }

    @Override
    public Object decode(String value)
    {
        // When the parameter is not encoded, the value is returned unchanged, including null.
        if (encoded)
        {
            return value == null
                ? null
                : WWJDParser.wwjdDecode(value);
        }
        else
        {
            return value;
        }
    }

	/**
	 * Adds any problems encountered for this parameter with the provided value to the results list.
	 * @param value is the provided value of this published parameter.
	 * @param results contains the list to which the validation problem will be added, if any found.
	 * @param sFieldName is the name of the Field that is being validated.
	 */
    @Override
	public void validate(Object value,  List<Problem> results, String sFieldName)
	{
        // A null value adds no problem; numbers and any CharSequence pass, while other types such
        // as a List or Boolean add one datatype problem under the field name.
        if (value != null) {
            Class<?> cValue = value.getClass();
            if (!(cValue.isPrimitive() || value instanceof Number || value instanceof CharSequence)) {
                results.add(Problem.of(sFieldName, Reason.datatype, getName()));
            }
        }
	}

}
