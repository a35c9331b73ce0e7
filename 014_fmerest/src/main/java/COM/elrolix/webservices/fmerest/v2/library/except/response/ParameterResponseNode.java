package COM.elrolix.webservices.fmerest.v2.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Specialization of the {@link BaseResponseNode}, aimed at parts of the API where there's an
 * issue with a parameter.  Uses the provided name and value to provide instance-specific data
 * where applicable.
 */
@Marshal
public class ParameterResponseNode
        extends BaseResponseNode
{
    @ApiModelProperty("The name of the appropriate parameter relevant to the problem")
    public final String name;
    @ApiModelProperty("The value of the appropriate parameter relevant to the problem")
    public final Object value;

    public ParameterResponseNode(String sMessage, String sName, Object oValue)
    {
        super(sMessage);
        name = sName;
        // Neither name nor value is checked, so null stays null. value is an Object so that a
        // parameter of any type can be reported.
        value = oValue;
    }
}
