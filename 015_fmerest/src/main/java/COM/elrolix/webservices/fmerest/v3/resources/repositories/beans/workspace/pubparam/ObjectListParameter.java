/*
 * Stand-alone published-parameter bean for object-list parameters that does not derive from
 * BasicParameter. It keeps the same fields and the same WWJD encoding flag, fixed at construction
 * by ParameterFactory.isParamEncoded. Its encode has no LISTBOX or password exemptions, and its
 * validate accepts any value. getDefaultValue decodes the stored default through decode.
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
@ApiModel(value="Object List Parameter")
public class ObjectListParameter implements IParameter {
    protected final IFMEParameter original;
	protected final ParameterFactory.Types type;
	/**
	 * Set once in the constructor; encode and decode both branch on it.
	 */
	protected final boolean encoded;
	protected Boolean optional = null;

	protected ObjectListParameter (IFMEParameter original, ParameterFactory.Types type, Boolean optional) {
		this.original = original;
		this.type = type;
		this.optional = optional;
		this.encoded = ParameterFactory.isParamEncoded(original);

	}

	@ApiModelProperty(
            value = "Published parameter type",
            required = true,
            allowableValues = @ApiAllowableValues(list = {"PUB_PARAMS"} ) )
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
            value = "Data type, always 'objectList'",
            required = true
    )
	@Override
	public ModelType getModel() { return ModelType.objectList; }


	public String encode(Object object) {
		// Any object is turned into text with toString before encoding, so a structured value is
		// stored in whatever form its toString produces; null becomes an empty string.
		if (encoded == true) {
			return (object == null) ? "" : WWJDParser.wwjdEncode(object.toString());
		}
		else {
			return (object == null) ? "" : object.toString();
		}
	}

	public Object decode(String value) {
		// Returns a String, or null when value is null, whichever way the flag is set.
		if (encoded == true) {
			return (value == null) ? null : WWJDParser.wwjdDecode(value);
		}
		else {
			return value;
		}
	}

	/**
	 * Adds no Problems, so every value, null included, passes validation here.
	 */
	@Override
	public void validate(Object value, List<Problem> results, String sFieldName) {
	}
}
