// Stands in for the core server client API class FMEServerAppSuite: a page of links to server apps.
package COM.elrolix.fmeserver.api.apps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** An app suite as a caller gives it; owner and last save are set by the server when it stores one. */
public class FMEServerAppSuite implements IFMEServerAppSuite {
	private final String name_;
	private final String description_;
	private final boolean requireAuthentication_;
	private final List<String> authorizedRoles_;
	private final List<IFMEServerAppSuiteLink> links_;
	private final IFMEServerAppStyling styling_;

	public FMEServerAppSuite(String name, String description, boolean requireAuthentication, List<String> authorizedRoles, List<IFMEServerAppSuiteLink> links, FMEServerAppStyling styling) {
		name_ = name;
		description_ = description;
		requireAuthentication_ = requireAuthentication;
		authorizedRoles_ = authorizedRoles == null ? new ArrayList<String>() : new ArrayList<String>(authorizedRoles);
		links_ = links == null ? new ArrayList<IFMEServerAppSuiteLink>() : new ArrayList<IFMEServerAppSuiteLink>(links);
		styling_ = styling;
	}

	public String getName() {
		return name_;
	}

	public String getDescription() {
		return description_;
	}

	public boolean requireAuthentication() {
		return requireAuthentication_;
	}

	public List<String> getAuthorizedRoles() {
		return new ArrayList<String>(authorizedRoles_);
	}

	public List<IFMEServerAppSuiteLink> getLinks() {
		return new ArrayList<IFMEServerAppSuiteLink>(links_);
	}

	public IFMEServerAppStyling getStyling() {
		return styling_;
	}

	public String getOwner() {
		return null;
	}

	public String getLastSaveUser() {
		return null;
	}

	public Date getLastSaveDate() {
		return null;
	}

	public boolean isShareable() {
		return false;
	}
}
