/*
 * Exposes a core named connection schema as a REST bean. The type is read from the wrapped schema
 * on each call, while the parameter list is converted once when the bean is built. create returns
 * null for a null schema. The protected constructor needs a non-null schema because it
 * dereferences it at once.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionSchema;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParametersList;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Named Connection Schema
 */
@Marshal(name = "namedConnectionSchema")
public class NamedConnectionSchema
{
    @Hide
    public final IFMENamedConnectionSchema original_;

    private final ParametersList parameters_;

    protected NamedConnectionSchema(IFMENamedConnectionSchema original)
    {
        original_ = original;
        // Must come after original_ is assigned, because it reads the parameters through that
        // field.
        parameters_ = ParametersList.create(original_.getParameters());
    }

    @ApiModelProperty(
            value = "Named connection type",
            required = true
    )
    public String getType()
    {
        return original_.getFamily();
    }

    @ApiModelProperty(
            value = "Named connection parameters",
            required = true
    )
    public ParametersList getParameters()
    {
        return parameters_;
    }

    public static NamedConnectionSchema create(IFMENamedConnectionSchema original)
    {
        return original == null ? null : new NamedConnectionSchema(original);
    }

}
