// Stands in for the core server client API interface IFMEWorkspace, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.Date;

public interface IFMEWorkspace extends IFMEItem {
	long getBuildNumber();
	String getCategory();
	String getDescription();
	ArrayList<IFMEDataset> getDestinationDatasets();
	long getFileSize();
	String getHistory();
	boolean getIsEnabled();
	Date getLastPublishDate();
	String getLastSaveBuild();
	String getLastSaveDate();
	String getLegalTermsConditions();
	String getName();
	ArrayList<IFMEParameter> getParameters();
	IFMEPropertyAccessor getPropertyAccessor();
	String getRequirements();
	String getRequirementsKeyword();
	ArrayList<IFMEResource> getResources();
	ArrayList<IFMEDataset> getSourceDatasets();
	ArrayList<IFMEFeatureType> getSourceFeatureTypes();
	String getTitle();
	String getUsage();
	String getUserName();
	void updatePropertyAccessor(IFMEPropertyAccessor propAccessor) throws FMEServerException;
}
