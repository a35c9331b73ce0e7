/*
 * Published parameter of type DATETIME that reads two display flags from a JSON object in its
 * first option string and reports them for marshalling.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

import org.json.JSONObject;

@Marshal
@ApiModel("Date time Parameter")
public class DateTimeParameter extends BasicParameter
{
    private boolean milliseconds_;
    private boolean saveInUTC_;

    public DateTimeParameter(
        IFMEParameter original,
        ParameterFactory.Types type)
	{
		super(original, type);
		
        // Parse the parameter options
        List<String> options = original.getOptionsList();
        // With no options, both flags keep the field default of false, whereas a JSON object that
        // lacks save_in_UTC yields true.
        if (options.isEmpty())
        {
        	return;
        }
        String jsonOption = options.get(0);
		// Only the first option is read, and it must parse as a JSON object or the JSONObject
		// constructor throws.
		JSONObject jsonObject = new JSONObject(jsonOption);
		this.milliseconds_ = jsonObject.optBoolean("milliseconds", false);
		// For example, {"milliseconds":true} gives milliseconds true and saveInUTC true.
		this.saveInUTC_ = jsonObject.optBoolean("save_in_UTC", true);
	}

    @Override
    @ApiModelProperty(value="Date time published parameter type. The datetime is in yyyymmddhhmmss.x(+/-)z format.", required=true, allowableValues=@ApiAllowableValues(list={"DATETIME"}))
    public ParameterFactory.Types getType()
    {
    	return super.getType();
    }

    @ApiModelProperty(value="Display the date time with millisecond granularity", required=true)
    public boolean getMilliseconds()
    {
        return milliseconds_;
    }

    @ApiModelProperty(value="Save the date time in utc if true, or in the user's local time zone if false", required=true)
    public boolean getSaveInUTC()
    {
        return saveInUTC_;
    }
}
