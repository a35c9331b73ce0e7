// Stands in for the core server client API class FMEServerAppSuiteLink: one link (a URL or an app) on an app suite.
package COM.elrolix.fmeserver.api.apps;

import java.util.UUID;

public class FMEServerAppSuiteLink implements IFMEServerAppSuiteLink {
	private final UUID id_;
	private final String tooltip_;
	private final String label_;
	private final String link_;
	private final LinkType linkType_;

	public FMEServerAppSuiteLink(UUID id, String tooltip, String label, String link, LinkType linkType, int position) {
		id_ = id;
		tooltip_ = tooltip;
		label_ = label;
		link_ = link;
		linkType_ = linkType;
	}

	public UUID getID() {
		return id_;
	}

	public String getTooltip() {
		return tooltip_;
	}

	public String getLabel() {
		return label_;
	}

	public String getLink() {
		return link_;
	}

	public LinkType getLinkType() {
		return linkType_;
	}

	/** A link as a caller gives it has no image; images are uploaded separately. */
	public boolean hasLinkImage() {
		return false;
	}
}
