/*
 * Bean marshalled under the name uiconfig that wraps one UI configuration string, built either
 * directly or through create.
 */
package COM.elrolix.webservices.fmerest.v3.resources.user.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "uiconfig")
public class UIConfig {
	
	@ApiModelProperty(value = "User UI config", required = true)
	public String uiConfig;
	
	public static UIConfig create(String uiconfig) {
		UIConfig query = new UIConfig();
		query.uiConfig = uiconfig;
		return query;
	}

}
