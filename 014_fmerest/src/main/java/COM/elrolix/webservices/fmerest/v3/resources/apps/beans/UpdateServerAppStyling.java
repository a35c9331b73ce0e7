/*
 * Carries the three styling strings of a Server App that can be updated, marshaled as
 * "serverAppStyling". An instance is either created empty for the reader to fill through the
 * setters, or copied field by field from an existing server styling object.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps.beans;

import COM.elrolix.fmeserver.api.apps.IFMEServerAppStyling;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Java Bean class that represents FME Server App Styling properties that can be updated.
 */
@Marshal(name = "serverAppStyling")
public class UpdateServerAppStyling {

	/**
	 * ###############################
	 * INSTANCE FIELDS
	 * ###############################
	 */

	private String backgroundColor_;

	private String browserTitle_;

	private String footerText_;


	/**
	 * ###############################
	 * CONSTRUCTORS
	 * ###############################
	 */
	public UpdateServerAppStyling() { }

	/**
	 * Copies the current values once, so later changes to the source do not show here; a null
	 * argument fails with NullPointerException at the first getter call.
	 */
	public UpdateServerAppStyling(IFMEServerAppStyling styling) {
		this.backgroundColor_ = styling.getBackgroundColor();
		this.browserTitle_ = styling.getBrowserTitle();
		this.footerText_ = styling.getFooterText();
	}


	/**
	 * GetBackgroundColor
	 */

	@ApiModelProperty(value="Background color of the FME Server App.")
	public String getBackgroundColor() {
		return backgroundColor_;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor_ = backgroundColor;
	}


	/**
	 * GetBrowserTitle
	 */

	@ApiModelProperty(value="Browser title of the FME Server App.")
	public String getBrowserTitle() {
		return browserTitle_;
	}

	public void setBrowserTitle(String browserTitle) {
		this.browserTitle_ = browserTitle;
	}


	/**
	 * GetFooterText
	 */

	@ApiModelProperty(value="Footer text of the FME Server App.")
	public String getFooterText() {
		return footerText_;
	}

	public void setFooterText(String footerText) {
		this.footerText_ = footerText;
	}

}
