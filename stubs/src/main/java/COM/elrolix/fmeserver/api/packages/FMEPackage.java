// Stands in for the core server client API class FMEPackage: an uploaded package to register with the server.
package COM.elrolix.fmeserver.api.packages;

import COM.elrolix.utility.packages.ParsedPackage;

public class FMEPackage implements IFMEPackage {
	private final ParsedPackage parsedPackage_;
	private final String name_;

	public FMEPackage(ParsedPackage parsedPackage, String name, long size) {
		parsedPackage_ = parsedPackage;
		name_ = name;
	}

	/** What the package file holds, as read from it. */
	public ParsedPackage getParsedPackage() {
		return parsedPackage_;
	}

	/** The package file's name in the engine shared resource. */
	public String getName() {
		return name_;
	}
}
