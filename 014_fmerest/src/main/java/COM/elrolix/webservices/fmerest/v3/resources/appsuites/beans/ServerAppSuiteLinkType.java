package COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans;

import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuiteLink;

public enum ServerAppSuiteLinkType {

	url, //
	appName, //

	;

	/**
	 * This method and toRestModelType are inverses. A new constant needs a case in both, or it
	 * throws IllegalArgumentException. A null type throws NullPointerException at the switch.
	 */
	public static IFMEServerAppSuiteLink.LinkType toJavaApiType(ServerAppSuiteLinkType type) {

		switch (type) {

		case url:
			return IFMEServerAppSuiteLink.LinkType.URL;
		case appName:
			return IFMEServerAppSuiteLink.LinkType.APP; // app name aligns to server REST api app
									// definition uses "app" not "appName"

		default:
			throw new IllegalArgumentException(String.valueOf(type));
		}
	}

	public static ServerAppSuiteLinkType toRestModelType(IFMEServerAppSuiteLink.LinkType type) {

		switch (type) {

		case URL:
			return ServerAppSuiteLinkType.url;
		case APP:
			return ServerAppSuiteLinkType.appName; // app name aligns to server
													// REST api app definition
													// uses "app" not "appName"

		default:
			throw new IllegalArgumentException(String.valueOf(type));
		}
	}
}
