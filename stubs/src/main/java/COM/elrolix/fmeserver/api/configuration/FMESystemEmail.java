// Stands in for the core server client API class FMESystemEmail: the server's outgoing e-mail settings.
package COM.elrolix.fmeserver.api.configuration;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

public class FMESystemEmail implements IFMESystemEmail {
	private final IFMEPropertyAccessor properties_;

	public FMESystemEmail(IFMEPropertyAccessor properties) {
		properties_ = properties;
	}

	public IFMEPropertyAccessor getProperties() {
		return properties_;
	}
}
