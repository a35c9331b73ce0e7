/*
 * Incoming styling block, marshalled as serverAppSuiteStyling. It carries only the three text
 * settings of ServerAppSuiteStyling and none of its image flags.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "serverAppSuiteStyling")
public class UpdateServerAppSuiteStyling {

	@ApiModelProperty(value = "Background color of the FME Server App Suite.")
	public String backgroundColor;

	@ApiModelProperty(value = "Browser title of the FME Server App Suite.")
	public String browserTitle;

	@ApiModelProperty(value = "Footer text of the FME Server App Suite.")
	public String footerText;

}
