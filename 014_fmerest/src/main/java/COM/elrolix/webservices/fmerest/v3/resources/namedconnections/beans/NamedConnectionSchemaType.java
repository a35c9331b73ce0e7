/*
 * Wraps one named connection type string so it can be marshalled as an object with a single type
 * property; create is the public entry point because the constructor is protected.
 */
package COM.elrolix.webservices.fmerest.v3.resources.namedconnections.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Simple structure to hold named connection type
 */
@Marshal(name = "namedConnectionSchema")
public class NamedConnectionSchemaType {
	private final String type_;

	protected NamedConnectionSchemaType(String original) {
		type_ = original;
	}

	@ApiModelProperty(value = "Named connection type", required = true)
	public String getType() {
		return type_;
	}

	public static NamedConnectionSchemaType create(String original) {
		return original == null ? null : new NamedConnectionSchemaType(original);
	}
}
