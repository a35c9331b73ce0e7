/*
 * List-valued counterpart of ScalarBoundInstance, which ParameterFactory.createInstance creates
 * for MultiOptionsParameter parameters. It stores the decoded collection, marshals it with one
 * "item" child per element, and encodes, decodes and validates through meta.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;
import java.util.List;

@Hide
@ApiModel(parent = IInstance.class, value = "List-like Form")
public class VectorBoundInstance extends AbstractBoundInstance
{
    private Collection<CharSequence> value = null;

    VectorBoundInstance(IParameter meta) { super(meta); }

   @Marshal @Wrapped(child = "item", dialect = SyntaxDialect.CollectionWrapped)
   @ApiModelProperty(value = "List of values for the published parameter", required = true)
    public Collection<CharSequence> getValue()
    {  return value;
    }

    /**
     * Stores the caller's collection itself, so later changes to it show through getValue and
     * getRawValue.
     */
    public void setValue(Collection<CharSequence> value)
    { this.value = value;
    }


    @Override
    public String getRawValue()
    { return meta.encode(value);
    }

    /**
     * Only the Collection part of the cast is checked at run time; elements that are not
     * CharSequence pass here and fail only when read as CharSequence.
     */
    @Override
    public void setRawValue(String raw)
    { value = (Collection<CharSequence>)meta.decode(raw);
    }

    /**
     * Clears to null rather than to an empty collection, so getValue may then return null.
     */
    @Override
    public void clearValue()
    {  value = null;
    }

    @Override
    public void validate(List<Problem> results, String sFieldName)
    {  meta.validate(value, results, sFieldName);
    }


    @Override
    public String toString()
    {   return "LIST( " + this.getName() + ": " + value + " )";
    }
}
