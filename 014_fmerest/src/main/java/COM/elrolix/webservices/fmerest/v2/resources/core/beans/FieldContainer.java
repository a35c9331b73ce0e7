/*
 * Wraps a single value as a marshaled "field" object, so that a bare value is returned with a
 * named node around it.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "field")
public class FieldContainer {

	@ApiModelProperty(value = "Contains the relevant data")
	public Object value;

	public FieldContainer (Object value) {
		this.value = value;
	}

	// ---------------------------------------------------------------------------------------------
	// Factory methods
	// ---------------------------------------------------------------------------------------------

	public static FieldContainer of (Object value) {
		// Only this factory turns null into no container; the public constructor still accepts
		// null.
		return (value == null) ? null : new FieldContainer(value);
	} /* of */

} /* class FieldContainer */
