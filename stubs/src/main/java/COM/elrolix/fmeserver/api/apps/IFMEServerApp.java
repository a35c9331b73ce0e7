// Stands in for the core server client API interface IFMEServerApp, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface IFMEServerApp {
	List<String> getAuthorizedRoles();
	String getDescription();
	Date getExpirationDate();
	UUID getId() throws FMEServerException;
	boolean getIsEnabled();
	Date getLastSaveDate();
	String getLastSaveUser();
	String getName();
	String getOwner();
	List<IFMEServerAppParameter> getParameters();
	String getRepository();
	String getService();
	IFMEServerAppStyling getStyling();
	String getToken();
	String getTokenValue();
	String getWorkspace();
	boolean isShareable();
	boolean requireAuthentication();
	boolean runImmediately();
	public static enum FileType {
		ICON, HEADINGIMAGE, BANNER, FOOTER, FOOTERBANNER
	}
}
