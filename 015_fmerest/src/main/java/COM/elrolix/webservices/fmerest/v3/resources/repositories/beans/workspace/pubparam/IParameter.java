/*
 * Common contract for published-parameter beans. It declares the descriptive fields used for
 * marshaling, plus encode and decode, which convert between API values and the server's stored
 * string. validate appends Problems to results instead of throwing. The ApiModel subTypes list
 * names the implementations documented for this model.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModel;

import java.util.List;

@Marshal(name="parameter")
@ApiModel(subTypes={
		BasicParameter.class,
		OptionsParameter.class,
		MultiOptionsParameter.class,
		MultiFileParameter.class,
		RangeSliderParameter.class,
		DatabaseConnectionParameter.class,
		WebServiceConnectionParameter.class,
		ObjectParameter.class,
		ObjectListParameter.class
	}) 
public interface IParameter {
	
	public ParameterFactory.Types getType();
	public Object getDefaultValue();
	public String getDescription();
	public String getName();
	public Boolean getOptional();
    public String encode(Object object);
    public Object decode(String value);
    public ModelType getModel();
    public void validate(Object value, List<Problem> results, String sFieldName);
}
