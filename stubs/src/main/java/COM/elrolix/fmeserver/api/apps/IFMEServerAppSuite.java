// Stands in for the core server client API interface IFMEServerAppSuite, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

import java.util.Date;
import java.util.List;

public interface IFMEServerAppSuite {
	List<String> getAuthorizedRoles();
	String getDescription();
	Date getLastSaveDate();
	String getLastSaveUser();
	List<IFMEServerAppSuiteLink> getLinks();
	String getName();
	String getOwner();
	IFMEServerAppStyling getStyling();
	boolean isShareable();
	boolean requireAuthentication();
	public static enum FileType {
		BANNER, FOOTER, FOOTERBANNER, HEADINGIMAGE, ICON
	}
}
