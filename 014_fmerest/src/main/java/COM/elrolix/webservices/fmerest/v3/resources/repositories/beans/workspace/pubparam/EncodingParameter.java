/*
 * Parameter whose value is stored as given: encode returns an empty string for null and toString
 * otherwise, decode returns its input, and validate accepts any value.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import java.util.List;

@Marshal
public class EncodingParameter extends BasicParameter
{
    protected EncodingParameter(
        IFMEParameter original,
        ParameterFactory.Types type)
    {
        super(original, type);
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
    
    /**
     * The encoding is the wrapped parameter's whole options string, returned without parsing.
     */
    public String getEncoding()
    {
        return original.getOptions();
    }
}
