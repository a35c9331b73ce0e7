/*
 * Holds the name/value parameters for generating a file URL, both as the marshalled list and as a
 * map for lookups by name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Marshal(name = "fileUrlDefinition")
@ApiModel("FileUrlDefinition")
public class FileUrlDefinition
{
	private ArrayList<SimpleParameter> parameters_ = new ArrayList<>();

	@Wrapped(child = "parameter", dialect = SyntaxDialect.CollectionWrapped)
	@ApiModelProperty(value = "Parameters to generate URL", required = true)
	public Collection<SimpleParameter> getParameters()
	{
		return parameters_;
	}
	
	public void setParameters(Collection<SimpleParameter> parameters)
	{
		// Appends to the existing list instead of replacing it, so two calls keep both sets of
		// parameters.
		parameters_.addAll(parameters);
	}
	
	@Hide
	public Map<String, String> getParametersMap()
	{
		Map<String,String> parameters = new HashMap<>();
		
		for (SimpleParameter param : parameters_)
			parameters.put(param.getName(), param.getValue());
		
		return parameters;
	}
}
