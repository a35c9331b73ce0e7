// Stands in for the core server client API interface IFMEServerAppSuiteLink, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

import java.util.UUID;

public interface IFMEServerAppSuiteLink {
	UUID getID();
	String getLabel();
	String getLink();
	IFMEServerAppSuiteLink.LinkType getLinkType();
	String getTooltip();
	boolean hasLinkImage();
	public static enum FileType {
		IMAGE
	}
	public static enum LinkType {
		URL, APP
	}
}
