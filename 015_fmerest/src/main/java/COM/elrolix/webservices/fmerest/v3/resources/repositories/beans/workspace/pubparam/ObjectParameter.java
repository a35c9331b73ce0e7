/*
 * Wraps an original published parameter of object type, here TM_DIRECTIVES, and exposes its name,
 * description, default value and optional flag for the REST model. Whether values pass through
 * WWJD encoding is fixed once at construction by ParameterFactory.isParamEncoded, and encode,
 * decode and getDefaultValue all follow that flag.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.WWJDParser;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal
@ApiModel("Object Parameter")
public class ObjectParameter implements IParameter
{
    protected final IFMEParameter original;
    protected final ParameterFactory.Types type;
    protected final boolean encoded;
    /**
     * Null means the flag was not specified; getOptional returns it unchanged, and the API model
     * reads null as optional.
     */
    protected Boolean optional = null;

    protected ObjectParameter(IFMEParameter original, ParameterFactory.Types type, Boolean optional)
    {
        this.original = original;
        this.type = type;
        this.optional = optional;
        // Computed once here, so encode and decode check a stored flag instead of inspecting the
        // type string on every call.
        this.encoded = ParameterFactory.isParamEncoded(original);
    }

    @Override
    @ApiModelProperty(value = "Published parameter type",
                      required = true,
                      allowableValues = @ApiAllowableValues(list = "TM_DIRECTIVES"))
    public ParameterFactory.Types getType()
    {
        return this.type;
    }

    @Override
    @ApiModelProperty(value = "Default value of the published parameter",
                      required = true,
                      dataType = String.class)
    public Object getDefaultValue()
    {
        // The stored default goes through decode, so an encoded default comes back as plain text
        // and a null default stays null.
        return this.decode(this.original.getDefaultValue());
    }

    @Override
    @ApiModelProperty(value = "A human-readable description of the published parameter",
                      required = true)
    public String getDescription()
    {
        return this.original.getDescription();
    }

    @Override
    @ApiModelProperty(value = "Unique name of the published parameter",
                      required = true)
    public String getName()
    {
        return this.original.getName();
    }

    @Override
    @ApiModelProperty(value = "Whether the parameter is optional or not. If not specified, then the parameter is optional.",
                      required = false)
    public Boolean getOptional()
    {
        return this.optional;
    }

    @Override
    @ApiModelProperty(value = "Data type, always 'object'",
                      required = true)
    public ModelType getModel()
    {
        return ModelType.object;
    }

    @Override
    public String encode(Object object)
    {
        if (this.encoded)
        {
            // A null object becomes an empty string in both branches, so encode never returns
            // null.
            return object == null ? "" : WWJDParser.wwjdEncode(object.toString());
        }
        else
        {
            return object == null ? "" : object.toString();
        }
    }

    @Override
    public Object decode(String value)
    {
        if (this.encoded)
        {
            // Null passes through as null, unlike encode, which turns null into an empty string.
            return value == null ? null : WWJDParser.wwjdDecode(value);
        }
        else
        {
            return value;
        }
    }

    /**
     * Adds no problems to results, so every value passes validation for this type.
     */
    @Override
    public void validate(Object value, List<Problem> results, String sFieldName)
    {
    }
}
