// Stands in for the core server client API interface IFMEProjectStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.project;

import java.util.List;

public interface IFMEProjectStatus {
	List<IFMEProjectStatusMessage> getMessages();
	boolean isSuccess();
}
