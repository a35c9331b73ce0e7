// Stands in for the core server client API interface IFMECustomTransformer, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.Date;

public interface IFMECustomTransformer extends IFMEItem {
	long getBuildNumber();
	String getCategory();
	String getDescription();
	long getFileSize();
	String getHistory();
	Date getLastPublishDate();
	String getLastSaveBuild();
	String getLastSaveDate();
	String getLegalTermsConditions();
	String getName();
	IFMEPropertyAccessor getPropertyAccessor();
	String getRequirements();
	String getRequirementsKeyword();
	ArrayList<IFMEResource> getResources();
	String getTitle();
	String getUsage();
	String getUserName();
}
