// Stands in for the core server client API interface IFMEAutomation, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface IFMEAutomation {
	Date getDateCreated();
	Date getDateUpdated();
	UUID getId();
	boolean getIsEnabled();
	String getName();
	String getOwner();
	List<String> getTags();
}
