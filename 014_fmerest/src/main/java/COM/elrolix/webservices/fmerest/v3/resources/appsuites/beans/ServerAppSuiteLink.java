/*
 * Outgoing model of one link in an app suite, marshalled as serverAppSuiteLink. It mirrors
 * UpdateServerAppSuiteLink field for field and adds hasLinkImage, which appears only on output.
 * Every field is final and set once by the constructor.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "serverAppSuiteLink")
public class ServerAppSuiteLink {

	@ApiModelProperty(value = "Server App Suite link ID.")
	public final String id;

	@ApiModelProperty(value = "Server App Suite link tooltip.")
	public final String tooltip;

	@ApiModelProperty(value = "Server App Suite link label.")
	public final String label;

	@ApiModelProperty(value = "Server App Suite link.", required = true)
	public final String link;

	/**
	 * Uses ServerAppSuiteLinkType, whose toJavaApiType and toRestModelType map url and appName to
	 * and from the API's URL and APP link types.
	 */
	@ApiModelProperty(value = "Server App Suite link type.", required = true)
	public final ServerAppSuiteLinkType type;

	@ApiModelProperty(value = "Whether the FME Server App Suite has a link image.", required = true)
	public final boolean hasLinkImage;

	public ServerAppSuiteLink(String id, String tooltip, String label, String link, ServerAppSuiteLinkType type, boolean hasLinkImage) {
		this.id = id;
		this.tooltip = tooltip;
		this.label = label;
		this.link = link;
		this.type = type;
		this.hasLinkImage = hasLinkImage;
	}

}
