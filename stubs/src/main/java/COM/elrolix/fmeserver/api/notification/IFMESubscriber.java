// Stands in for the core server client API interface IFMESubscriber, as the web tier calls it.
package COM.elrolix.fmeserver.api.notification;

import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

public interface IFMESubscriber {
	String getDisplayName();
	String getName();
	IFMEPropertyAccessor getPropertyAccessor();
}
