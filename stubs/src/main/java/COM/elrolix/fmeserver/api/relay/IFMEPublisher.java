// Stands in for the core server client API interface IFMEPublisher, as the web tier calls it.
package COM.elrolix.fmeserver.api.relay;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

public interface IFMEPublisher {
	String getDisplayName();
	String getName();
	IFMEPropertyAccessor getPropertyAccessor();
}
