/*
 * Incoming form of an app suite link, marshalled as serverAppSuiteLink. It matches
 * ServerAppSuiteLink without hasLinkImage, and has public mutable fields and no constructor.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "serverAppSuiteLink")
public class UpdateServerAppSuiteLink {

	@ApiModelProperty(value = "Server App Suite link ID.")
	public String id;

	@ApiModelProperty(value = "Server App Suite link tooltip.")
	public String tooltip;

	@ApiModelProperty(value = "Server App Suite link label.")
	public String label;

	@ApiModelProperty(value = "Server App Suite link.", required = true)
	public String link;

	@ApiModelProperty(value = "Server App Suite link type.", required = true)
	public ServerAppSuiteLinkType type;

}
