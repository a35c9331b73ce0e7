/*
 * Error response node that pairs the inherited message with the name of the parameter that is
 * required; both are set once at construction.
 */
package COM.elrolix.webservices.fmerest.v2.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Specialization of {@link BaseResponseNode}, to return a required parameter condition.
 */
@Marshal
public class RequiredParameterResponseNode
    extends BaseResponseNode
{
    @ApiModelProperty("The name of the parameter that is required")
    public final String name;

    public RequiredParameterResponseNode(String sMessage, String name)
    {
        super(sMessage);
        // The parameter shares the field's name, so the this qualifier is what targets the final
        // field.
        this.name = name;
    }
}
