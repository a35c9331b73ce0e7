// Stands in for the core server client API class FMEServerAppStyling: colours, title and footer of a server app page.
package COM.elrolix.fmeserver.api.apps;

/** Styling as a caller gives it: the images are uploaded separately, so a new styling holds none. */
public class FMEServerAppStyling implements IFMEServerAppStyling {
	private final String backgroundColor_;
	private final String browserTitle_;
	private final String footerText_;

	public FMEServerAppStyling(String backgroundColor, String browserTitle, String footerText) {
		backgroundColor_ = backgroundColor;
		browserTitle_ = browserTitle;
		footerText_ = footerText;
	}

	public String getBackgroundColor() {
		return backgroundColor_;
	}

	public String getBrowserTitle() {
		return browserTitle_;
	}

	public String getFooterText() {
		return footerText_;
	}

	public boolean hasBannerImage() {
		return false;
	}

	public boolean hasFooterBannerImage() {
		return false;
	}

	public boolean hasFooterImage() {
		return false;
	}

	public boolean hasHeadingImage() {
		return false;
	}

	public boolean hasIcon() {
		return false;
	}
}
