// Stands in for the core server client API interface IFMEServerAutomationApp, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface IFMEServerAutomationApp {
	List<String> getAuthorizedRoles();
	String getAutomation();
	boolean getAutomationEnabled();
	UUID getAutomationID();
	String getDescription();
	boolean getEnabled();
	Date getExpirationDate();
	UUID getID();
	Date getLastSaveDate();
	String getLastSaveUser();
	String getName();
	String getOwner();
	List<IFMEServerAutomationAppParameter> getParameters();
	boolean getRunImmediately();
	IFMEServerAppStyling getStyling();
	String getToken();
	UUID getTokenID();
	String getTokenValue();
	boolean isShareable();
	public static enum FileType {
		BANNER, FOOTER, FOOTERBANNER, HEADINGIMAGE, ICON
	}
}
