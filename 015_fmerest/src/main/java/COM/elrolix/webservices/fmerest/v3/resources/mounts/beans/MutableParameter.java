/*
 * Plain settable implementation of IParameter that carries the name, type, default value,
 * description, model and optional flag of a parameter for marshalling. Its encode, decode and
 * validate do no work: the first two return null and validate adds no problems. createParameter
 * fills every field in one call.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IParameter;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ModelType;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal
public class MutableParameter implements IParameter
{
    private ParameterFactory.Types type_;
    private String defaultValue_;
    private String description_;
    private String name_;
    private ModelType model_;
    /**
     * Boxed so the value stays null until setOptional is called. createParameter always sets it.
     */
    private Boolean optional_=null;

    @Override
    @ApiModelProperty(value="Parameter type", required=true)	
    public ParameterFactory.Types getType() {
        return type_;
    }

    public void setType(ParameterFactory.Types type) {
        this.type_ = type;
    }

    @Override
    @ApiModelProperty(value="Default value of the parameter", required=true, dataType=String.class)	
    public Object getDefaultValue() {
        // Stored as a String but exposed as Object to match the interface. The annotation tells
        // the API model that the value is a string.
        return defaultValue_;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue_ = defaultValue;
    }

    @Override
    @ApiModelProperty(value="Description of the parameter", required=true)	
    public String getDescription() {
        return description_;
    }

    public void setDescription(String description) {
        this.description_ = description;
    }

    @Override
    @ApiModelProperty(value="Name of the parameter", required=true)	
    public String getName() {
        return name_;
    }

    public void setName(String name) {
        this.name_ = name;
    }

    @Override
    @ApiModelProperty(value="Whether the parameter is optional or not. If not specified, then the parameter is optional.", required=false)	
    public Boolean getOptional() {
        return optional_;
    }

    public void setOptional(boolean optional) {
        this.optional_ = optional;
    }

    @Override
    @ApiModelProperty(value="Data type", required=true)	
    public ModelType getModel() {
        return model_;
    }

    public void setModel(ModelType model) {
        this.model_ = model;
    }

    /**
     * Returns null for any input, and decode below does the same.
     */
    @Override
    public String encode(Object object) {
        // NOP
        return null;
    }

    @Override
    public Object decode(String value) {
        // NOP
        return null;
    }

    @Override
    public void validate(Object value, List<Problem> results, String sFieldName) {
        // NOP
        
    }
    
    /**
     * Sets each field through its setter. optional arrives as a primitive, so the result never has
     * a null optional flag.
     */
    public static MutableParameter createParameter(String name, ParameterFactory.Types type, String defaultValue, String description, ModelType model, boolean optional)
    {
        MutableParameter param = new MutableParameter();
        param.setName(name);
        param.setType(type);
        param.setDefaultValue(defaultValue);
        param.setDescription(description);
        param.setModel(model);
        param.setOptional(optional);
        return param;
    }
}
