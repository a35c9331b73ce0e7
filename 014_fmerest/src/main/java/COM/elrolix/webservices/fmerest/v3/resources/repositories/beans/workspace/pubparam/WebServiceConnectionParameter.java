/*
 * Builds the REST bean for a web connection published parameter by sorting the wrapped parameter's
 * option list into two collections. An option that starts with the exclude prefix adds each
 * comma-separated name after that prefix as an excluded connection type. Every other option is
 * kept whole as an allowed connection type. Both collections are filled once in the constructor,
 * and the getters return them directly.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

@Marshal
@ApiModel(value = "Web Connection Parameter")
public class WebServiceConnectionParameter extends BasicParameter
{
	private Collection<String> connectionTypes_;
	private Collection<String> excludeConnectionTypes_;
	
	/**
	 * The match is case-sensitive and must sit at the very start of the option, so an option such
	 * as " EXCLUDE_SERVICES:X" with a leading space counts as an allowed connection type.
	 */
	private static final String excludeServicesPrefix = "EXCLUDE_SERVICES:";
	
	public WebServiceConnectionParameter(IFMEParameter original, ParameterFactory.Types type)
	{
		super(original, type);
		this.connectionTypes_ = new ArrayList<String>();
		this.excludeConnectionTypes_ = new ArrayList<String>();
		
		for (String optionPart : original.getOptionsList()) 
		{
			if(optionPart.startsWith(excludeServicesPrefix))
			{
				// Example: "EXCLUDE_SERVICES:A,B" leaves "A,B", and the tokenizer adds "A" and
				// "B". The tokenizer skips empty tokens, so "A,,B" still gives two entries, and an
				// option that is only the prefix adds nothing.
				String excludeServices = optionPart.substring(excludeServicesPrefix.length());
				StringTokenizer tokenizer = new StringTokenizer(excludeServices,",");
				while(tokenizer.hasMoreTokens())
					this.excludeConnectionTypes_.add(tokenizer.nextToken());
			}
			else
			{
				this.connectionTypes_.add(optionPart);
			}
		}
	}
	
    /**
     * Overridden only so the documentation annotation can narrow the allowed type; the value still
     * comes from the base class.
     */
    @Override
    @ApiModelProperty(value = "Web connection published parameter type", 
    				  required = true,
    				  allowableValues = @ApiAllowableValues(list = "NAMED_CONNECTION" ))
	public ParameterFactory.Types getType()
	{
		return super.getType();
	}
	
	@ApiModelProperty(value = "Connection types of this published parameter", required = true)
	public Collection<String> getConnectionTypes()
	{
		// Returns the field itself, so a caller that changes this collection changes the bean.
		return connectionTypes_;
	}
	
	@ApiModelProperty(value = "Connection types to exclude for this published parameter", required = true)
    public Collection<String> getExcludeConnectionTypes()
	{
		return excludeConnectionTypes_;
	}
}
