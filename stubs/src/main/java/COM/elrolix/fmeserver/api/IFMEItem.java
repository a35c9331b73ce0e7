// Stands in for the core server client API interface IFMEItem, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEItem {
	long getBuildNumber();
	String getCategory();
	String getDescription();
	long getFileSize();
	String getGUID();
	String getHistory();
	boolean getIsDeprecated();
	String getLastSaveBuild();
	String getLastSaveDate();
	String getLegalTermsConditions();
	String getName();
	String getPriorGUIDs();
	IFMEPropertyAccessor getPropertyAccessor();
	String getRepositoryName();
	String getRequirements();
	String getRequirementsKeyword();
	String getTitle();
	IFMEItem.ItemType getType();
	String getUsage();
	String getVersion();
	public static enum ItemType {
		WORKSPACE, CUSTOMFORMAT, CUSTOMTRANSFORM, TEMPLATE, UNKNOWN
	}
}
