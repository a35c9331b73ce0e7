/*
 * Outgoing styling block of an app suite, marshalled as serverAppSuiteStyling. It holds three text
 * settings and five flags telling whether each image or icon is present. The constructor assigns
 * all eight arguments directly.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "serverAppSuiteStyling")
public class ServerAppSuiteStyling {

	@ApiModelProperty(value = "Background color of the FME Server App Suite.")
	public final String backgroundColor;

	@ApiModelProperty(value = "Browser title of the FME Server App Suite.")
	public final String browserTitle;

	/**
	 * Unlike the other fields, this one is not final, so it can be replaced after construction.
	 */
	@ApiModelProperty(value = "Footer text of the FME Server App Suite.")
	public String footerText;

	/**
	 * The five has-flags exist only on this output model. UpdateServerAppSuiteStyling carries just
	 * the three text fields, so incoming requests cannot set them through that bean.
	 */
	@ApiModelProperty(value = "Whether the FME Server App Suite has a heading image.", required = true)
	public final boolean hasHeadingImage;

	@ApiModelProperty(value = "Whether the FME Server App Suite has an icon.", required = true)
	public final boolean hasIcon;

	@ApiModelProperty(value = "Whether the FME Server App Suite has a banner image.", required = true)
	public final boolean hasBannerImage;

	@ApiModelProperty(value = "Whether the FME Server App Suite has a footer image.", required = true)
	public final boolean hasFooterImage;

	@ApiModelProperty(value = "Whether the FME Server App Suite has a footer banner image.", required = true)
	public final boolean hasFooterBannerImage;

	public ServerAppSuiteStyling(String backgroundColor, String browserTitle, String footerText, boolean hasHeadingImage, boolean hasIcon,
			boolean hasBannerImage, boolean hasFooterImage, boolean hasFooterBannerImage) {
		this.backgroundColor = backgroundColor;
		this.browserTitle = browserTitle;
		this.footerText = footerText;
		this.hasHeadingImage = hasHeadingImage;
		this.hasIcon = hasIcon;
		this.hasBannerImage = hasBannerImage;
		this.hasFooterImage = hasFooterImage;
		this.hasFooterBannerImage = hasFooterBannerImage;
	}

}
