// Stands in for the core server client API interface IFMEServerAppStyling, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

public interface IFMEServerAppStyling {
	String getBackgroundColor();
	String getBrowserTitle();
	String getFooterText();
	boolean hasBannerImage();
	boolean hasFooterBannerImage();
	boolean hasFooterImage();
	boolean hasHeadingImage();
	boolean hasIcon();
}
