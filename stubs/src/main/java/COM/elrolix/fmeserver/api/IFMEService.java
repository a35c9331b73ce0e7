// Stands in for the core server client API interface IFMEService, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.Map;

public interface IFMEService {
	void deregisterItem(String repositoryName, String itemName) throws FMEServerException;
	String getDescription();
	String getDisplayName();
	boolean getIsEnabled();
	boolean getIsItemRegistrationAllowed(IFMEItem.ItemType itemType);
	String getName();
	IFMEPropertyAccessor getPropertyAccessor();
	ArrayList<IFMEItem> getRegisteredItems(Map<String,String> directives) throws FMEServerException;
	String getURLPattern();
	void registerItem(String repositoryName, String itemName) throws FMEServerException;
	void setDescription(String description);
	void setDisplayName(String displayName);
	void setIsEnabled(boolean isEnabled);
	void setIsItemRegistrationAllowed(IFMEItem.ItemType itemType, boolean allowed);
	void setIsWorkspaceRegistrationAllowed(boolean isAllowed);
	void setName(String name);
	void setURLPattern(String urlPattern);
	void updatePropertyAccessor(IFMEPropertyAccessor propAccessor) throws FMEServerException;
}
