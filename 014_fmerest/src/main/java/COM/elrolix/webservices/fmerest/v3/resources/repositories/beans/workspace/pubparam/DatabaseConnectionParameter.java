package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.StringTokenizer;

/**
 * The connection type comes from the FAMILY option, for example FAMILY:x gives x.
 */
@Marshal
@ApiModel("Database Connection Parameter")
public class DatabaseConnectionParameter extends BasicParameter
{
    private String connectionType_ = null;

	/**
	 * Construct a database connection parameter.
	 * @param original is the original published parameter.
	 * @param type is the converted published parameter type.
	 */
	public DatabaseConnectionParameter(
        IFMEParameter original,
	    ParameterFactory.Types type)
	{
	    super(original, type);

        // Parse the parameter options to get the connection type.
        for (String optionPart : original.getOptionsList()) {
            // Only the text between the first and second colon is kept, so FAMILY:a:b gives a. An
            // empty option, or FAMILY with nothing after the colon, makes nextToken throw
            // NoSuchElementException.
            StringTokenizer tokenizer = new StringTokenizer(optionPart, ":");
            String label = tokenizer.nextToken();  // ignore unknown options ([more:[options:])
            if (label.equals("FAMILY")) {
                this.connectionType_ = tokenizer.nextToken();
                // The first FAMILY option wins; later ones are ignored.
                break;
            }
        }

        if (this.connectionType_ == null)
        {
            this.connectionType_ = "";  // assume no parts of the connection type are needed so default to an empty string
        }
	}

	@Override
	@ApiModelProperty(value="Database connection published parameter type", required=true, allowableValues=@ApiAllowableValues(list={"NAMED_DB_CONNECTION"}))
	public ParameterFactory.Types getType()
	{
		return super.getType();
	}

	@ApiModelProperty(value="Connection type of this published parameter", required=true)
    public String getConnectionType()
    {
        return this.connectionType_;
    }
}
