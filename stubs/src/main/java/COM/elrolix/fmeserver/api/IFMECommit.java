// Stands in for the core server client API interface IFMECommit, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.Date;

public interface IFMECommit {
	String getCommitterName();
	String getItemName();
	String getMessage();
	String getSHA();
	Date getTime();
}
