// Stands in for the core server's apps as it hands them out: the stored app with what the server fills in.
package COM.elrolix.fmeserver.standin.apps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppParameter;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppStyling;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuiteLink;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationAppParameter;

/** Read-only snapshots of the stored apps. */
final class AppViews {
	private AppViews() {
	}

	/** The token an app runs with, as the security manager has it; null fields when there is none. */
	static class Token {
		final String name_;
		final UUID id_;
		final Date expiry_;
		final boolean usable_;

		Token(String name, UUID id, Date expiry, boolean usable) {
			name_ = name;
			id_ = id;
			expiry_ = expiry;
			usable_ = usable;
		}
	}

	static class Styling implements IFMEServerAppStyling {
		private final AppStore.Common common_;
		private final boolean[] images_;

		/** images: icon, heading image, banner, footer, footer banner. */
		Styling(AppStore.Common common, boolean[] images) {
			common_ = common;
			images_ = images;
		}

		public String getBackgroundColor() {
			return common_.backgroundColor_;
		}

		public String getBrowserTitle() {
			return common_.browserTitle_;
		}

		public String getFooterText() {
			return common_.footerText_;
		}

		public boolean hasIcon() {
			return images_[0];
		}

		public boolean hasHeadingImage() {
			return images_[1];
		}

		public boolean hasBannerImage() {
			return images_[2];
		}

		public boolean hasFooterImage() {
			return images_[3];
		}

		public boolean hasFooterBannerImage() {
			return images_[4];
		}
	}

	/** What an app, a suite and an automation app hand out alike. */
	abstract static class Stored {
		private final AppStore.Common common_;
		private final Styling styling_;

		Stored(AppStore.Common common, Styling styling) {
			common_ = common;
			styling_ = styling;
		}

		public List<String> getAuthorizedRoles() {
			return new ArrayList<String>(common_.roles_);
		}

		public String getDescription() {
			return common_.description_;
		}

		public Date getLastSaveDate() {
			return common_.lastSaveDate_;
		}

		public String getLastSaveUser() {
			return common_.lastSaveUser_;
		}

		public String getName() {
			return common_.name_;
		}

		public String getOwner() {
			return common_.owner_;
		}

		public IFMEServerAppStyling getStyling() {
			return styling_;
		}

		public boolean isShareable() {
			return true;
		}
	}

	static class App extends Stored implements IFMEServerApp {
		private final AppStore.App app_;
		private final Token token_;
		private final boolean withTokenValue_;

		App(AppStore.App app, Styling styling, Token token, boolean withTokenValue) {
			super(app, styling);
			app_ = app;
			token_ = token;
			withTokenValue_ = withTokenValue;
		}

		public Date getExpirationDate() {
			return token_.expiry_;
		}

		public UUID getId() {
			return app_.id_;
		}

		/** An app runs while its token is usable. */
		public boolean getIsEnabled() {
			return token_.usable_;
		}

		public List<IFMEServerAppParameter> getParameters() {
			return new ArrayList<IFMEServerAppParameter>(app_.parameters_);
		}

		public String getRepository() {
			return app_.repository_;
		}

		public String getService() {
			return app_.service_;
		}

		public String getToken() {
			return token_.name_;
		}

		public String getTokenValue() {
			return withTokenValue_ ? app_.tokenValue_ : null;
		}

		public String getWorkspace() {
			return app_.workspace_;
		}

		public boolean requireAuthentication() {
			return app_.requireAuthentication_;
		}

		public boolean runImmediately() {
			return app_.runImmediately_;
		}
	}

	static class Suite extends Stored implements IFMEServerAppSuite {
		private final AppStore.Suite suite_;
		private final List<IFMEServerAppSuiteLink> links_;

		Suite(AppStore.Suite suite, Styling styling, List<IFMEServerAppSuiteLink> links) {
			super(suite, styling);
			suite_ = suite;
			links_ = links;
		}

		public List<IFMEServerAppSuiteLink> getLinks() {
			return new ArrayList<IFMEServerAppSuiteLink>(links_);
		}

		public boolean requireAuthentication() {
			return suite_.requireAuthentication_;
		}
	}

	static class Link implements IFMEServerAppSuiteLink {
		private final IFMEServerAppSuiteLink link_;
		private final boolean image_;

		Link(IFMEServerAppSuiteLink link, boolean image) {
			link_ = link;
			image_ = image;
		}

		public UUID getID() {
			return link_.getID();
		}

		public String getLabel() {
			return link_.getLabel();
		}

		public String getLink() {
			return link_.getLink();
		}

		public LinkType getLinkType() {
			return link_.getLinkType();
		}

		public String getTooltip() {
			return link_.getTooltip();
		}

		public boolean hasLinkImage() {
			return image_;
		}
	}

	static class AutomationApp extends Stored implements IFMEServerAutomationApp {
		private final AppStore.AutomationApp app_;
		private final Token token_;
		private final String automation_;
		private final boolean automationEnabled_;
		private final boolean withTokenValue_;

		AutomationApp(AppStore.AutomationApp app, Styling styling, Token token, String automation, boolean automationEnabled, boolean withTokenValue) {
			super(app, styling);
			app_ = app;
			token_ = token;
			automation_ = automation;
			automationEnabled_ = automationEnabled;
			withTokenValue_ = withTokenValue;
		}

		public String getAutomation() {
			return automation_;
		}

		public boolean getAutomationEnabled() {
			return automationEnabled_;
		}

		public UUID getAutomationID() {
			return app_.automationId_;
		}

		/** An automation app runs while its token is usable. */
		public boolean getEnabled() {
			return token_.usable_;
		}

		public Date getExpirationDate() {
			return token_.expiry_;
		}

		public UUID getID() {
			return app_.id_;
		}

		public List<IFMEServerAutomationAppParameter> getParameters() {
			return new ArrayList<IFMEServerAutomationAppParameter>(app_.parameters_);
		}

		public boolean getRunImmediately() {
			return app_.runImmediately_;
		}

		public String getToken() {
			return token_.name_ != null ? token_.name_ : app_.tokenName_;
		}

		public UUID getTokenID() {
			return token_.id_;
		}

		public String getTokenValue() {
			return withTokenValue_ ? app_.tokenValue_ : null;
		}
	}
}
