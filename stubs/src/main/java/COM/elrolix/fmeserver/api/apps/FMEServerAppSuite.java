// Stands in for the core server client API class FMEServerAppSuite: a page of links to server apps.
package COM.elrolix.fmeserver.api.apps;

import java.util.ArrayList;
import java.util.List;

/** An app suite as a caller gives it; owner and last save are set by the server when it stores one. */
public class FMEServerAppSuite extends FMEServerAppCommon implements IFMEServerAppSuite {
	private final boolean requireAuthentication_;
	private final List<IFMEServerAppSuiteLink> links_;

	public FMEServerAppSuite(String name, String description, boolean requireAuthentication, List<String> authorizedRoles, List<IFMEServerAppSuiteLink> links, FMEServerAppStyling styling) {
		super(name, description, authorizedRoles, styling);
		requireAuthentication_ = requireAuthentication;
		links_ = links == null ? new ArrayList<IFMEServerAppSuiteLink>() : new ArrayList<IFMEServerAppSuiteLink>(links);
	}

	public boolean requireAuthentication() {
		return requireAuthentication_;
	}

	public List<IFMEServerAppSuiteLink> getLinks() {
		return new ArrayList<IFMEServerAppSuiteLink>(links_);
	}
}
