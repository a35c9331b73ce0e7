// Stands in for the core server client API interface IFMEFileInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.sharedresource;

import java.util.Date;

public interface IFMEFileInfo {
	Date getDate();
	FMEFileType getFileType();
	IFMEPath getPath();
	long getSize();
}
