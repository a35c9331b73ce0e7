// Stands in for the core server client API interface IFMEItemSummary, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.Date;

public interface IFMEItemSummary {
	String getDescription();
	Long getFileCount();
	Date getLastPublishDate();
	String getLastSaveDate();
	String getName();
	String getRepositoryName();
	String getTitle();
	Long getTotalFileSize();
	IFMEItem.ItemType getType();
	String getUserName();
}
