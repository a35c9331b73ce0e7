/*
 * Published parameter of type DATE that keeps all of BasicParameter's value handling and overrides
 * getType only so the API model lists DATE as the allowed value and documents the yyyymmdd format.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
@ApiModel("Date Parameter")
public class DateParameter extends BasicParameter
{
    public DateParameter(
        IFMEParameter original,
        ParameterFactory.Types type) {
        super(original, type);
    }
    
    @Override
    @ApiModelProperty(value="Date published parameter type. The date is in yyyymmdd format.", required=true, allowableValues=@ApiAllowableValues(list={"DATE"}))
    public ParameterFactory.Types getType() {
        return super.getType();
    }
}
