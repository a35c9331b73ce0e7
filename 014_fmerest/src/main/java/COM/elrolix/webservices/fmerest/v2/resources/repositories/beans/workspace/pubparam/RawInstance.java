/*
 * Holds a parameter value as an unparsed string under its name, with no parameter metadata; the
 * value is stored and returned as given, and validate adds no problems.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Serialized;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Serialized
public class RawInstance implements IInstance
{
    public final String name;
    public String     value;

    public RawInstance(String sName) { name = sName; }
    public RawInstance(String sName, String sRawValue) { name = sName; value = sRawValue; }

    @Override
    public String getName()
    {
      return name;
    }

    @ApiModelProperty(value = "Raw unboxed value of the published parameter", required = true)
    public String getValue()
    {
      return value;
    }

    /**
     * Maps null to an empty string, whereas setRawValue stores null unchanged; getValue and
     * getRawValue both return this same field.
     */
    public void setValue(String value)
    {
      this.value = (value == null) ? "" : value;
    }

    @Override
    @Marshal(name = "raw")
    public String getRawValue()
    {
      return value;
    }

    @Override
    public void setRawValue(String raw)
    { value = raw;
    }

    /**
     * Clears to an empty string rather than null, so toString then shows "RAW( name= )".
     */
    @Override
    public void clearValue()
    { value = "";
    }

    @Override
    public void validate(List<Problem> results, String sFieldName)
    { // nothing to do
    }

    @Override
    public String toString()
    {
      return "RAW( " + name + '=' + value + " )";
    }
}
