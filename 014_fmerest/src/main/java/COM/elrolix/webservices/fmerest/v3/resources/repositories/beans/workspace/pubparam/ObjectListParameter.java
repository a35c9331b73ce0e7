/*
 * Bean for a published parameter typed PUB_PARAMS, reported with the objectList model. When the
 * inherited encoded flag is set, encode and decode use FMEParsableTextUtil, replacing the
 * inherited encoding. Otherwise values pass as toString text or unchanged. validate never adds a
 * problem, so any value is accepted.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.FMEParsableTextUtil;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal
@ApiModel(value = "Object List Parameter")
public class ObjectListParameter extends BasicParameter {

	protected ObjectListParameter(IFMEParameter original, ParameterFactory.Types type) {
		super(original, type);
	}

	
    @ApiModelProperty(required = true, allowableValues = @ApiAllowableValues(list = "PUB_PARAMS"), value="Published parameter type")
	@Override
	public ParameterFactory.Types getType() {
		return type;
	}

	
	@ApiModelProperty(required = true, value="Data type, always 'objectList'")
	@Override
	public ModelType getModel() {
		return ModelType.objectList;
	}


	@Override
	public String encode(Object object) {
        // Null becomes an empty string in both branches; only the inherited encoded flag decides
        // whether FMEParsableText encoding is applied.
        if (encoded) {
            return object == null ? "" : FMEParsableTextUtil.FMEParsableTextEncode(object.toString());
        }
        return object == null ? "" : object.toString();
	}

	
	@Override
    public Object decode(String value) {
        if (encoded) {
            // A null value stays null; without the encoded flag, text is returned unchanged.
            return value == null ? null : FMEParsableTextUtil.FMEParsableTextDecode(value);
        }
        
        return value;
    }

	
	@Override
	public void validate(Object value, List<Problem> results, String sFieldName) {
	}

}
