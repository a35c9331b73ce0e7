/*
 * Parameter whose value passes through unchanged, like EncodingParameter: null encodes to an empty
 * string, decode returns its input and validate accepts any value.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import java.util.List;

@Marshal
public class GuiLineTableParameter extends BasicParameter
{

    protected GuiLineTableParameter(
        IFMEParameter original,
        ParameterFactory.Types type)
    {
        super(original, type);
    }
    

    /**
     * The table configuration is the wrapped parameter's raw options string, returned without
     * parsing.
     */
    public String getTableConfig()
    {
        return this.original.getOptions();
    }


    @Override
    public String encode(Object object)
    {
        return object == null
            ? ""
            : object.toString();
    }

    @Override
    public Object decode(String value)
    {
        return value;
    }
    
	@Override
	public void validate(Object value,  List<Problem> results, String sFieldName)
	{
		// Nothing to validate
	}
}
