/*
 * Holds a plain name-and-value pair, with setters so it can be filled in and marshaled as a
 * "parameter".
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "parameter")
@ApiModel("parameter")
public class SimpleParameter {
	
	private String name_;	
	private String value_;
	
	@ApiModelProperty(value = "name", required = true)
	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	@ApiModelProperty(value = "value", required = true)
	public String getValue() {
		return value_;
	}

	public void setValue(String value) {
		this.value_ = value;
	}
}
