/*
 * The published-parameter metadata that every parameter class implements. It gives the type,
 * default, description, name and optional flag. encode and decode convert between the API value
 * and its stored string, getModel gives the value's shape, and validate reports problems with a
 * supplied value.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;

import com.wordnik.swagger.annotations.ApiModel;

import java.util.List;

/**
 * The subtype list feeds the API model documentation, so a new parameter class should be added
 * here.
 */
@Marshal(name="parameter")
@ApiModel(
	subTypes = {
	    BasicParameter.class, OptionsParameter.class, MultiOptionsParameter.class,
        MultiFileParameter.class, RangeSliderParameter.class
	})
public interface IParameter
{
    // The factory type this parameter was made as.
    ParameterFactory.Types getType();

    // Declared as Object, because list-valued parameters return a collection here.
    Object getDefaultValue();
    
    String getDescription();

    String getName();
    
    // Whether the parameter may be left without a value.
    boolean getOptional();

    // Turns an API value into the stored string form; decode does the reverse.
    String encode(Object object);

    // The inverse of encode. Its result has the shape getModel names.
    Object decode(String value);

    // Tells the client whether the value is a list, string, object or object list.
    ModelType getModel();

    /**
     * Adds any problems encountered for this parameter with the provided value to the results list.
     * @param value is the provided value of this published parameter.
     * @param results contains the list to which the validation problem will be added, if any found.
     * @param sFieldName is the name of the Field that is being validated.
     */
    void validate(Object value, List<Problem> results, String sFieldName);

}
