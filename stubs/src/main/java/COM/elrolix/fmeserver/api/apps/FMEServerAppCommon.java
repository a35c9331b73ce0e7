// Stands in for the core server client API: what FMEServerApp, FMEServerAppSuite and FMEServerAutomationApp share as a caller gives them.
package COM.elrolix.fmeserver.api.apps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The name, description, roles and styling a caller gives; owner and last save are set by the server when it stores one. */
abstract class FMEServerAppCommon {
	private final String name_;
	private final String description_;
	private final List<String> authorizedRoles_;
	private final IFMEServerAppStyling styling_;

	FMEServerAppCommon(String name, String description, List<String> authorizedRoles, IFMEServerAppStyling styling) {
		name_ = name;
		description_ = description;
		authorizedRoles_ = authorizedRoles == null ? new ArrayList<String>() : new ArrayList<String>(authorizedRoles);
		styling_ = styling;
	}

	public String getName() {
		return name_;
	}

	public String getDescription() {
		return description_;
	}

	public List<String> getAuthorizedRoles() {
		return new ArrayList<String>(authorizedRoles_);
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
