/*
 * Holds one directive's name and value as plain strings. They are either filled by the setters
 * after the no-argument constructor or set at once by the two-argument one, and nothing checks
 * them.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One notification manager directive given by name and value, such as "email_to".
 */
@ApiModel( value = "NMDirectiveOverride", description = "A notification manager directive" )
@Marshal( name = "directive" )
public class NMDirectiveOverride {

	private String name_;
	private String value_;

	public NMDirectiveOverride() {
	}

	public NMDirectiveOverride(String name, String value) {
		name_  = name;
		value_ = value;
	}

	@ApiModelProperty( value = "Name of the directive", required = true )
	public String getName() {
		return name_;
	}
	public void setName(String name) {
		name_ = name;
	}

	@ApiModelProperty( value = "Value of the directive", required = true )
	public String getValue() {
		return value_;
	}
	public void setValue(String value) {
		value_ = value;
	}

	@Override
	public String toString() {
		// Joins name and value with '=', e.g. name "email_to" and value "x" give "email_to=x"; an
		// unset field prints as "null".
		return name_ + '=' + value_;
	}
}
