/*
 * Binds one string to its parameter metadata in meta: the field holds the decoded form,
 * getRawValue encodes it through meta on each call, and validation is delegated to meta.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Hide
@ApiModel(parent = IInstance.class, value = "Primitive Form")
public class ScalarBoundInstance extends AbstractBoundInstance
{
    private String value = null;

    ScalarBoundInstance(IParameter meta) { super(meta); }

    @Marshal
    @ApiModelProperty(value = "Primitive value (text, number, true/false, etc.) of the published parameter", required = true)
    public String getValue()
    {  return value;
    }

    public void setValue(String value)
    { this.value = value;
    }


    @Override
    public String getRawValue()
    { return meta.encode(value);
    }

    /**
     * The cast requires meta.decode to return a String for this parameter; any other result throws
     * ClassCastException.
     */
    @Override
    public void setRawValue(String raw)
    { value = (String)meta.decode(raw);
    }


    /**
     * Clears to null, so a later getRawValue passes null to meta.encode.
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
    {   return "SCALAR( " + this.getName() + '=' + value + " )";
    }
}
