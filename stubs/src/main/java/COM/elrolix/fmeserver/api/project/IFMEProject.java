// Stands in for the core server client API interface IFMEProject, as the web tier calls it.
package COM.elrolix.fmeserver.api.project;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.Date;
import java.util.List;

public interface IFMEProject {
	void addItem(IFMEProjectItem.FMEProjectItemType projectItemType, String repositoryName, String name) throws FMEServerException;
	String getDescription();
	String getFmeHubPublisherUid();
	List<IFMEProjectItem> getItems();
	Date getLastSaveDate();
	String getName();
	String getOwner();
	String getReadme();
	String getUid();
	String getUserName();
	String getVersion();
	boolean hasIcon();
	boolean isShareable();
}
