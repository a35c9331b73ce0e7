/*
 * A marshalled bean that implements IParameter by holding type, default value, description, name
 * and model in plain fields. The fields are set one at a time through the setters, or all at once
 * by createParameter, and the getters expose them to the marshaller and to the Swagger model
 * annotations. ResourceTypeInfo collects instances of this class as its per-type property list.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.IParameter;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.ModelType;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.ParameterFactory;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal
public class MutableParameter implements IParameter {

    private ParameterFactory.Types type_;
    private String defaultValue_;
    private String description_;
    private String name_;
    private ModelType model_;

    @Override
    @ApiModelProperty(value="Parameter type", required=true)
    public ParameterFactory.Types getType() {
        return type_;
    }

    public void setType(ParameterFactory.Types type) {
        type_ = type;
    }

    @Override
    @ApiModelProperty(value="Default value of the parameter", required=true, dataType=String.class)
    public Object getDefaultValue() {
        return defaultValue_;
    }

    /**
     * Only a String can be stored, so getDefaultValue always yields a String or null.
     */
    public void setDefaultValue(String defaultValue) {
        defaultValue_ = defaultValue;
    }

    @Override
    @ApiModelProperty(value="Description of the parameter", required=true)
    public String getDescription() {
        return description_;
    }

    public void setDescription(String description) {
        description_ = description;
    }

    @Override
    @ApiModelProperty(value="Name of the parameter", required=true)
    public String getName() {
        return name_;
    }

    public void setName(String name) {
        name_ = name;
    }

    @Override
    @ApiModelProperty(value="Data type", required=true)
    public ModelType getModel() {
        return model_;
    }

    public void setModel(ModelType model) {
        model_ = model;
    }

    @Override
    public String encode(Object object) {
        return null;
    }

    @Override
    public Object decode(String value) {
        return null;
    }

    @Override
    public void validate(Object value, List<Problem> results, String sFieldName) {

    }

    /**
     * Builds a fully populated instance in one call by running each setter in turn; no argument is
     * checked, so a null passes straight through to the matching getter.
     */
    public static MutableParameter createParameter(String name, ParameterFactory.Types type, String defaultValue, String description, ModelType model) {

        MutableParameter param = new MutableParameter();
        param.setName(name);
        param.setType(type);
        param.setDefaultValue(defaultValue);
        param.setDescription(description);
        param.setModel(model);

        return param;
    }
}
