package COM.elrolix.webservices.fmerest.v2.library.except.response;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Specialization of the {@link ParameterResponseNode}, to include a list of permitted values
 * from among which the passed parameter should have been specified.
 */
@Marshal
public class EnumParameterResponseNode
    extends ParameterResponseNode
{
    @ApiModelProperty("Permitted values for the parameter")
    @Wrapped(child = "value", dialect = SyntaxDialect.CollectionWrapped)
    public final Object[] permitted;

    public EnumParameterResponseNode(String sMessage, String sName, Object oValue, Object[] possibles)
    {
        super(sMessage, sName, oValue);
        // The array is kept by reference, not copied, so later writes to possibles show in the
        // response. Element types are not checked.
        permitted = possibles;
    }
}
