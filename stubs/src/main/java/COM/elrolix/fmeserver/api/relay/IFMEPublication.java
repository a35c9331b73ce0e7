// Stands in for the core server client API interface IFMEPublication, as the web tier calls it.
package COM.elrolix.fmeserver.api.relay;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import java.util.ArrayList;
import java.util.List;

public interface IFMEPublication {
	List<String> getAssignedTopics();
	String getName();
	String getOwner();
	IFMEPropertyAccessor getPropertyAccessor();
	String getPublisherName();
	List<String> getTopicsToNotifyOnFailure();
	List<String> getTopicsToNotifyOnSuccess();
	boolean isShareable();
	void setAssignedTopics(ArrayList<String> topics) throws FMEServerException;
	void setTopicsToNotifyOnFailure(ArrayList<String> topics) throws FMEServerException;
	void setTopicsToNotifyOnSuccess(ArrayList<String> topics) throws FMEServerException;
}
